/*
 * Provides a SocketConnection over USB host mode. register listens for attach, detach and
 * permission broadcasts and calls connect or disconnect. openConnection picks the first permitted
 * device that has an interface with both a bulk IN and a bulk OUT endpoint, claims that interface,
 * and prepares a single UsbRequest for reads. readBuffer queues that request and waits for it, and
 * sendBuffer does one bulk transfer. closeConnection clears mConnection first, so both read and
 * send fall back to their not-connected results.
 */
package com.valdelix.baselibrary.connect.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * USB 主机连接: 打开第一个带 bulk 输入/输出端点且已授权的设备 (2D 板), 读写都走 bulk 端点。
 * Reads are UsbRequests of one max-size packet each.
 */
public abstract class UsbConnection extends SocketConnection {

    private static final int WRITE_TIMEOUT = 1000;
    private static final String ACTION_USB_PERMISSION = "com.valdelix.baselibrary.USB_PERMISSION";

    /**
     * Volatile and written last in openConnection, so a thread that sees it non-null also sees the
     * interface, endpoints and read request already set.
     */
    private volatile UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbRequest mReadRequest;
    private ByteBuffer mReadBuffer;

    /**
     * 插入设备时(授权后)连接, 拔出时断开; 已插着的设备马上连接
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UsbManager usbManager = (UsbManager) c.getSystemService(Context.USB_SERVICE);
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of any device closes the connection.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    disconnect();
                } else if (device != null && usbManager != null && !usbManager.hasPermission(device)) {
                    // Only an attach triggers a permission request; a permission broadcast for a
                    // device that still lacks permission, such as after a refusal, is ignored.
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                        // The intent is explicit to this package and the PendingIntent is mutable,
                        // so the system can add the device extra that this receiver reads back.
                        Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(c.getPackageName());
                        usbManager.requestPermission(device, PendingIntent.getBroadcast(c, 0, permission, PendingIntent.FLAG_MUTABLE));
                    }
                } else {
                    // Reached for an attached device that already has permission, for a granted
                    // permission, or for a broadcast without a device.
                    connect();
                }
            }
        };
        // From API 33 the receiver is registered as not exported, so other apps cannot send it
        // these actions.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Connects at once for a device attached before registration, since no attach broadcast
        // arrives for it.
        connect();
    }

    @Override
    protected void loadPreferences() {
    }

    @Override
    protected void openConnection() throws IOException {
        UsbManager usbManager = (UsbManager) BaseApplication.getInstance().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("no USB host");
        }
        // Devices are tried in map order; one that fails to open or to claim is skipped and the
        // next is tried.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(device) && findEndpoints(device)) {
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection == null) {
                    continue;
                }
                // The true flag forces any kernel driver holding the interface to detach.
                if (!connection.claimInterface(mInterface, true)) {
                    connection.close();
                    continue;
                }
                mReadRequest = new UsbRequest();
                mReadRequest.initialize(connection, mEndpointIn);
                // One packet per read: the buffer is exactly the IN endpoint's max packet size.
                mReadBuffer = ByteBuffer.allocate(mEndpointIn.getMaxPacketSize());
                mConnection = connection;
                // Called after mConnection is set, so isConnected is already true inside it.
                onConnectionOpened();
                return;
            }
        }
        throw new IOException("no USB device with bulk endpoints and permission");
    }

    /**
     * Within an interface, a later bulk endpoint of the same direction replaces an earlier one.
     * The first interface that has both directions wins and is written to the fields.
     */
    private boolean findEndpoints(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                mInterface = usbInterface;
                mEndpointIn = in;
                mEndpointOut = out;
                return true;
            }
        }
        return false;
    }

    /**
     * 设备打开期间算作已连接 (the parse loop of MsgUsbConnection starts while opening)
     */
    @Override
    public boolean isConnected() {
        return mConnection != null;
    }

    @Override
    protected int readBuffer(byte[] readBuffer) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return -1;
        }
        UsbRequest request = mReadRequest;
        mReadBuffer.clear();
        // Fails when the request is gone, cannot be queued, or requestWait returns a different
        // request; the call blocks until a packet completes.
        if (request == null || !request.queue(mReadBuffer) || connection.requestWait() != request) {
            throw new IOException("USB read failed");
        }
        // The buffer position after completion is the byte count, and anything past
        // readBuffer.length is dropped: a 512-byte packet into a 256-byte array yields 256.
        int count = Math.min(mReadBuffer.position(), readBuffer.length);
        System.arraycopy(mReadBuffer.array(), 0, readBuffer, 0, count);
        return count;
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            // Writes made while closed are dropped without an error.
            return;
        }
        // The whole buffer goes in one transfer that waits up to WRITE_TIMEOUT ms; a negative
        // result means failure or timeout.
        if (connection.bulkTransfer(mEndpointOut, buffer, buffer.length, WRITE_TIMEOUT) < 0) {
            throw new IOException("USB write failed");
        }
    }

    @Override
    protected void closeConnection() throws IOException {
        UsbDeviceConnection connection = mConnection;
        // Cleared before any release, so readBuffer, sendBuffer and isConnected see the link as
        // closed; the interface is released before the connection is closed.
        mConnection = null;
        if (mReadRequest != null) {
            mReadRequest.close();
            mReadRequest = null;
        }
        if (connection != null) {
            connection.releaseInterface(mInterface);
            connection.close();
        }
    }

    /**
     * USB 上 TCP 和 UDP 两种数据都有, 每帧自己标明 (MsgUsbConnection routes them)
     */
    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.TCP;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.USB;
    }

    @Override
    protected boolean isSendTaskAllowed() {
        return true;
    }
}
