/*
 * Builds framed command packets and hands each one to BaseApplication.sendUsbMessage. Every packet
 * is an 11-byte header followed by the payload. Bytes 0 to 2 hold a fixed marker, 3 and 4 a
 * sequence number from the shared writeIndex, and 5 and 6 the payload length. Byte 7 holds a type
 * that tells the commands apart, byte 8 a port byte of zero, and byte 9 the XOR of all payload
 * bytes. The public methods differ mostly in type and payload; the download, delete and
 * relay-upgrade ones copy the array before adding payload and check. changeHeart picks which
 * payload and type the video heartbeat uses.
 */
package com.valdelix.baselibrary.connect.usb;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Arrays;

public class UsbWriteCommands {

    /**
     * Bytes 0 to 9 are filled by the methods. Byte 10 is never written and stays zero, and the
     * payload starts here.
     */
    private final static int HEAD_LENGTH = 11;  // 数据包头长度

    /**
     * Sequence counter shared by every sender, including the heartbeat thread in MsgUsbConnection;
     * writeHeaderInfo advances it once per packet.
     */
    private static int writeIndex = 0;

    /**
     * A null msg throws at msg.length before writeIndex moves. An empty one sends an 11-byte
     * packet with check 0.
     */
    public static void writeUDPCmd(byte[] msg) {
        int length = msg.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, msg, length);

        byte dataType = 6;//写入数据类型：
        data[7] = dataType;
        String port = "00";//写入端口类型
        // Byte.parseByte("00") gives 0, so the port byte is always zero.
        data[8] = Byte.parseByte(port);
        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : msg) {
            // Example: payload {0x01, 0x02, 0x04} gives 0x01 ^ 0x02 ^ 0x04 = 0x07 in byte 9.
            check ^= msgByte;
        }
        data[9] = check;
        System.arraycopy(msg, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * Same layout as writeUDPCmd, with type 5 in place of 6.
     */
    public static void writeTCPCmd(byte[] msg) {
        int length = msg.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, msg, length);

        byte dataType = 5;//写入数据类型：
        data[7] = dataType;
        String port = "00";//写入端口类型
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : msg) {
            check ^= msgByte;
        }
        data[9] = check;
        System.arraycopy(msg, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 写通信心跳
     */
    public static void writeHeartbeat() {
        // HEARTBEAT_DATA XORs to 0x01 (0^1^...^9), so byte 9 is 1 and the packet is 21 bytes long.
        int length = HEARTBEAT_DATA.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, HEARTBEAT_DATA, length);

        byte dataType = 1;//写入数据类型：
        data[7] = dataType;
        String port = "00";//写入端口类型
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : HEARTBEAT_DATA) {
            check ^= msgByte;
        }
        data[9] = check;
        System.arraycopy(HEARTBEAT_DATA, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    private final static byte heartId28 = 3;
    private final static byte heartId30 = 10;
    private final static byte[] HEARTBEAT_DATA = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
    /**
     * These extend HEARTBEAT_DATA by two equal bytes, which cancel out in the XOR, so their check
     * is also 0x01.
     */
    private final static byte[] heart28 = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x28, 0x28};
    private final static byte[] heart30 = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x30, 0x30};

    /**
     * The current video heartbeat payload and type, swapped together by changeHeart. Types 3 and
     * 10 match the commands that MsgUsbConnection routes to its stream listener.
     */
    private static byte[] mHeartbeatData = heart28;
    private static byte mHeartbeatId = heartId28;

    /**
     * 写视频流心跳
     */
    public static void writeVideoHeartbeat() {
        // Reads the static selection on each call, so a changeHeart takes effect on the next
        // one-second heartbeat tick.
        int length = mHeartbeatData.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, mHeartbeatData, length);

        byte dataType = mHeartbeatId;//写入数据类型：
        data[7] = dataType;
        String port = "00";//写入端口类型
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : mHeartbeatData) {
            check ^= msgByte;
        }
        data[9] = check;
        System.arraycopy(mHeartbeatData, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * TCP心跳
     */
    public static void writeTcpHeartbeat() {
        // Sent with type 5, the same type as writeTCPCmd. The length is hard-coded to 12, which is
        // the size of TCP_PAIR.
        byte[] TCP_PAIR = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x25, 0x25};
        int length = 12;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, TCP_PAIR, length);

        byte dataType = 5;//写入数据类型：
        data[7] = dataType;
        String port = "00";//写入端口类型
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : TCP_PAIR) {
            check ^= msgByte;
        }
        data[9] = check;
        System.arraycopy(TCP_PAIR, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * One-byte zero payload. The XOR of a single byte is that byte, so the check is 0.
     */
    public static void requestRelayConnectStatus() {
        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];

        byte[] remote = new byte[]{0x00};

        /** 写入包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 7;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        check ^= remote[0];
        data[9] = check;

        System.arraycopy(remote, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    public static void photograph(boolean isCount) {

        // The payload comes from RemoteImageHelper.remote, and its length fills the length field.
        byte[] remote = RemoteImageHelper.remote(isCount);
        int length = remote.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 写入包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 4;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;


        /* 计算异或校验 */
        for (byte msgByte : remote) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 写入固定帧率
     */
    public static void writeFixedFrequency(int frequency) {
        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];

        // Keeps only the low 8 bits of frequency: 30 sends 0x1E with check 0x1E, while 300 sends
        // 0x2C.
        byte[] remote = new byte[]{(byte) frequency};

        /** 写入包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 9;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        check ^= remote[0];
        data[9] = check;
        System.arraycopy(remote, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }


    /**
     * 读取遥控器图片列表
     */
    public static void readRemotePictures() {

        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];
        byte[] remote_picture = new byte[]{(byte) 0x00};
        /** 包头 */
        writeHeaderInfo(data, remote_picture, length);

        //写入数据类型：
        byte dataType = 11;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : remote_picture) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote_picture, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 读取遥控器视频列表
     */
    public static void readRemoteVideo() {
        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];
        byte[] remote_picture = new byte[]{(byte) 0x00};
        /** 包头 */
        writeHeaderInfo(data, remote_picture, length);

        //写入数据类型：
        byte dataType = 14;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : remote_picture) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote_picture, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 下载遥控器视频
     */
    public static void downloadRemoteVideo(byte[] remote) {

        int length = remote.length;
        byte[] data = new byte[HEAD_LENGTH + length];
        /** 包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 15;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        // data is already HEAD_LENGTH + length long, so this copy has the same size. The payload
        // and check go into the copy, and the copy is what gets sent.
        byte[] resultData = Arrays.copyOf(data, HEAD_LENGTH + remote.length);

        /* 将数据拷贝到数组中 */
        System.arraycopy(remote, 0, resultData, HEAD_LENGTH, remote.length);

        byte check = 0;
        for (byte msgByte : remote) {
            check ^= msgByte;
        }
        resultData[9] = check;

        BaseApplication.getInstance().sendUsbMessage(resultData);
    }

    /**
     * 下载遥控器图片
     */
    public static void downloadRemotePictures(byte[] remote) {
        int length = remote.length;
        byte[] data = new byte[HEAD_LENGTH + length];

        /** 包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 12;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        // As in downloadRemoteVideo, the sent array is a same-size copy; the payload and then the
        // check are added to it.
        byte[] resultData = Arrays.copyOf(data, HEAD_LENGTH + remote.length);
        /* 将数据拷贝到数组中 */
        System.arraycopy(remote, 0, resultData, HEAD_LENGTH, remote.length);

        byte check = 0;
        for (byte msgByte : remote) {
            check ^= msgByte;
        }
        resultData[9] = check;

        BaseApplication.getInstance().sendUsbMessage(resultData);
    }

    /**
     * 删除遥控器多媒体文件
     */
    public static void deleteRemoteMedia(byte[] remote) {
        int length = remote.length;
        byte[] data = new byte[HEAD_LENGTH + length];
        /** 包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 16;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        // Same copy-then-fill order as the two download methods.
        byte[] resultData = Arrays.copyOf(data, HEAD_LENGTH + remote.length);

        /* 将数据拷贝到数组中 */
        System.arraycopy(remote, 0, resultData, HEAD_LENGTH, remote.length);

        byte check = 0;
        for (byte msgByte : remote) {
            check ^= msgByte;
        }
        resultData[9] = check;

        BaseApplication.getInstance().sendUsbMessage(resultData);
    }

    /**
     * 中断下载
     */
    public static void interruptDownload() {

        // Logged through both LogUtils and LogManager before the packet is built.
        LogUtils.d("USB发送中断下载");
        LogManager.getInstance().addLog("USB发送中断下载");

        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];

        byte[] remote = new byte[]{(byte) 0x00};

        /** 写入包头 */
        writeHeaderInfo(data, remote, length);

        //写入数据类型：
        byte dataType = 13;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : remote) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 请求遥控器状态
     */
    public static void readRemoteControlStatus() {
        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];
        byte[] remote_picture = new byte[]{(byte) 0x00};
        /** 写入包头 */
        writeHeaderInfo(data, remote_picture, length);

        //写入数据类型：
        byte dataType = 17;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : remote_picture) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote_picture, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 远程控制开关机
     */
    public static void switchPower(int power) {
        int length = 1;
        byte[] data = new byte[HEAD_LENGTH + length];
        // Only the low byte of power is sent.
        byte[] remote_power = new byte[]{(byte) power};
        /** 包头 */
        writeHeaderInfo(data, remote_power, length);

        //写入数据类型：
        byte dataType = 18;
        data[7] = dataType;

        //写入端口类型
        String port = "00";
        data[8] = Byte.parseByte(port);

        byte check = 0;
        /* 计算异或校验 */
        for (byte msgByte : remote_power) {
            check ^= msgByte;
        }
        data[9] = check;

        System.arraycopy(remote_power, 0, data, HEAD_LENGTH, length);
        BaseApplication.getInstance().sendUsbMessage(data);
    }

    /**
     * 磐石升级
     */
    public static void relayUpgrade(byte[] data) {
        // Starts as a bare 11-byte header. Arrays.copyOf then grows it to header plus data.length,
        // padding with zeros that the arraycopy overwrites.
        byte[] upgradeData = new byte[HEAD_LENGTH];
        /** 标识头 */
        writeHeaderInfo(upgradeData, data, data.length);

        //写入数据类型：
        byte dataType = 0x14;
        upgradeData[7] = dataType;

        String port = "00";//写入端口类型
        upgradeData[8] = Byte.parseByte(port);

        byte[] resultData = Arrays.copyOf(upgradeData, HEAD_LENGTH + data.length);

        /*将数据拷贝到数组中 */
        System.arraycopy(data, 0, resultData, HEAD_LENGTH, data.length);

        // The check is computed after the payload copy here. It reads the source array, so the
        // result matches the other methods.
        byte check = 0;
        for (byte msgByte : data) {
            check ^= msgByte;
        }

        resultData[9] = check;

        BaseApplication.getInstance().sendUsbMessage(resultData);
    }

//===========================================================EXT===============================================================================

    private static void writeHeaderInfo(byte[] data, byte[] msg, int dataLength) {
        //写入包头
        byte header_1 = (byte) 0xff;
        byte header_2 = (byte) 0x56;
        byte header_3 = (byte) 0x53;
        data[0] = header_1;
        data[1] = header_2;
        data[2] = header_3;

        //写入包序号
        ++writeIndex;
        // The counter is incremented before use, so the first packet carries 1. After 65535 the
        // next value, 65536, wraps to 0, so numbers run 1..65535, 0, 1 and always fit in two
        // bytes.
        if (writeIndex > 65535) {
            writeIndex = 0;
        }

        // Byte order follows ObjectUtils.intTo2Bytes, and the length field uses the same
        // conversion. The msg argument is not read.
        byte[] index = ObjectUtils.intTo2Bytes(writeIndex);
        data[3] = index[0];
        data[4] = index[1];

        //写入包数据长度
        byte[] lengthTemp = ObjectUtils.intTo2Bytes(dataLength);
        data[5] = lengthTemp[0];
        data[6] = lengthTemp[1];
    }

    /**
     * Same advance-and-wrap as writeHeaderInfo, writing only bytes 3 and 4.
     */
    private static void addIndex(byte[] data) {
        //写入包序号
        if (++writeIndex > 65535) {
            writeIndex = 0;
        }
        byte[] index = ObjectUtils.intTo2Bytes(writeIndex);
        data[3] = index[0];
        data[4] = index[1];
    }

    /**
     * Writes msg.length, whereas writeHeaderInfo takes the length as a separate argument.
     */
    private static void addDataLength(byte[] data, byte[] msg) {
        //写入包数据长度
        byte[] lengthTemp = ObjectUtils.intTo2Bytes(msg.length);
        data[5] = lengthTemp[0];
        data[6] = lengthTemp[1];
    }

    /**
     * Same XOR check as the inline loops, stored in byte 9.
     */
    private static void addCheck(byte[] data, byte[] msg) {

        byte check = 0;

        /* 计算异或校验 */
        for (byte msgByte : msg) {
            check ^= msgByte;
        }

        data[9] = check;
    }

    /**
     * cameraIndex 0 selects heart28 with type 3; every other value selects heart30 with type 10.
     */
    public static void changeHeart() {
        if (PlayInfo.cameraIndex == 0) {
            mHeartbeatData = heart28;
            mHeartbeatId = heartId28;
        } else {
            mHeartbeatData = heart30;
            mHeartbeatId = heartId30;
        }
    }
}
