package com.valdelix.baselibrary.connect.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.sj.baselibrary.hisi.HisiDataObserver;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ConnectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {

    private final UsbDevice device = board();

    private void plugIn() {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void framesWrittenOverUsbComeBackRoutedToTheApp() throws Exception {
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        List<byte[]> hisi = new ArrayList<>();
        HisiDataObserver.setHisiDataListener(hisi::add);
        plugIn();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        UsbConnection usb = ReflectionHelpers.getField(BaseApplication.getInstance(), "usbConnection");
        waitFor(usb::isConnected);
        ShadowUsbDeviceConnection board = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(usb, "mConnection"));

        // the link sends its heartbeats (types 1 and 5), then the command; the board echoes it all
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        readOutgoing(board.getOutgoingDataStream(), written, 11 + 10 + 11 + 12);
        byte[] command = HisiCommandHelper.frame(HisiCommandHelper.CMD_SD_INFO);
        UsbWriteCommands.writeUDPCmd(command);
        readOutgoing(board.getOutgoingDataStream(), written, 11 + command.length);
        board.writeIncomingData(written.toByteArray());

        waitFor(() -> !hisi.isEmpty());
        assertArrayEquals(command, hisi.get(0));
        assertEquals(ProtocolEnum.SJ, SJBaseApplication.protocol);
        assertTrue(BaseApplication.getInstance().isUsbConnection());
    }

    @Test
    public void demuxSkipsNoiseJoinsSplitFramesDropsBadChecksAndRoutesByType() throws Exception {
        UsbConnection appUsb = ReflectionHelpers.getField(BaseApplication.getInstance(), "usbConnection");
        if (appUsb != null) {
            appUsb.disconnect();    // one VNDK stream: only this test's connection may read it
        }
        plugIn();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        Handler notices = new Handler(Looper.getMainLooper(), msg -> {
            got.add("notice " + msg.arg1 + " " + ((byte[]) msg.obj).length);
            return true;
        });
        MsgUsbConnection usb = new MsgUsbConnection((type, dev, data) ->
                got.add((type == ConnectionType.TCP ? "tcp " : "udp ") + dev + " " + data.length), notices);
        usb.setOnStreamReceiveListener((data, length) -> got.add("stream " + length));
        usb.connect();
        waitFor(usb::isConnected);
        ShadowUsbDeviceConnection board = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(usb, "mConnection"));

        byte[] tcp = frame(5, 1, 2, 3);
        byte[] bad = frame(6, 7, 7);
        bad[9] ^= 1;
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(new byte[]{0x11, (byte) 0xFF, 0x56});       // noise, and a marker cut short
        in.write(tcp);
        in.write(bad);                                      // wrong check byte: dropped
        in.write(frame(3, 9, 9, 9, 9));                     // video
        in.write(frame(6, 4));                              // UDP
        in.write(frame(11, 0));                             // any other type: notice 103
        byte[] all = in.toByteArray();
        board.writeIncomingData(java.util.Arrays.copyOf(all, 10));  // a frame split over two reads
        board.writeIncomingData(java.util.Arrays.copyOfRange(all, 10, all.length));

        waitFor(() -> got.size() >= 4);
        usb.disconnect();
        assertEquals(java.util.Arrays.asList("tcp USB 3", "stream 4", "udp USB 1", "notice 11 1"), got);
    }

    /**
     * The USB framing as UsbWriteCommands lays it out.
     */
    private static byte[] frame(int type, int... payload) {
        byte[] data = new byte[11 + payload.length];
        data[0] = (byte) 0xFF;
        data[1] = 0x56;
        data[2] = 0x53;
        data[5] = (byte) payload.length;
        data[7] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            data[11 + i] = (byte) payload[i];
            data[9] ^= (byte) payload[i];
        }
        return data;
    }

    /**
     * A board with one interface: bulk IN (read one byte at a time) and bulk OUT.
     */
    private static UsbDevice board() {
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 1, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, 2, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "board", 0xFF, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "board", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x1234), ClassParameter.from(int.class, 0x5678),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "board"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(android.hardware.usb.IUsbSerialReader.class, java.lang.reflect.Proxy.newProxyInstance(
                        UsbDevice.class.getClassLoader(), new Class<?>[]{android.hardware.usb.IUsbSerialReader.class},
                        (proxy, method, args) -> method.getName().equals("getSerial") ? "1" : null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    private static void readOutgoing(InputStream out, ByteArrayOutputStream to, int length) throws Exception {
        byte[] data = new byte[length];
        int read = 0;
        long end = System.currentTimeMillis() + 5000;
        while (read < length && System.currentTimeMillis() < end) {
            if (out.available() > 0) {
                read += out.read(data, read, length - read);
            } else {
                Thread.sleep(10);
            }
        }
        assertEquals(length, read);
        to.write(data);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
