package com.valdelix.baselibrary.connect.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.os.Parcelable;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.hisi.HisiCommandHelper;
import com.sj.baselibrary.hisi.HisiDataObserver;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.hard.TestAvcDecoder;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {

    private final UsbDevice device = board();

    @After
    public void unplug() {
        BaseApplication.getInstance().getUsbConnection().disconnect();   // its parse loop reads the one VNDK stream
    }

    /** Plugs the board in: the app's USB connection opens it. */
    private UsbConnection attach() throws InterruptedException {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        UsbConnection usb = BaseApplication.getInstance().getUsbConnection();
        waitFor(usb::isConnected);
        return usb;
    }

    @Test
    public void framesWrittenOverUsbComeBackRoutedToTheApp() throws Exception {
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        List<byte[]> hisi = new ArrayList<>();
        HisiDataObserver.setHisiDataListener(hisi::add);
        UsbConnection usb = attach();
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
    public void onTheUsbLinkTheStreamManagerTakesTheVideoFromTheBoardAndLetsGoOnDisconnect() throws Exception {
        TestAvcDecoder.register();
        UsbConnection usb = attach();
        ShadowUsbDeviceConnection board = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(usb, "mConnection"));
        board.writeIncomingData(frame(6, 0));               // the board's first UDP data puts the app on the USB link
        waitFor(() -> BaseApplication.getInstance().isUsbConnection());

        List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        StreamVideoManager manager = StreamVideoManager.getInstance();
        manager.setOnUpdateFrameListener((width, height, bytes) -> decoded.add((int) bytes[0]));
        manager.connect();
        try {
            assertTrue(awaitOutgoing(board.getOutgoingDataStream(), 3, 3000));  // the video heartbeat (camera 0)
            byte[] sample;
            try (InputStream in = getClass().getResourceAsStream("/standin/drone/sample.h264")) {
                sample = in.readAllBytes();
            }
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            for (int i = 0; i < 4000; i += 1000) {           // the first frames, in type 3 packets
                int[] chunk = new int[1000];
                for (int j = 0; j < chunk.length; j++) chunk[j] = sample[i + j];
                video.write(frame(3, chunk));
            }
            board.writeIncomingData(video.toByteArray());
            waitFor(() -> decoded.size() >= 3);
            assertEquals(5, (int) decoded.get(0));          // the key frame first
        } finally {
            manager.disconnect();
            manager.setOnUpdateFrameListener(null);
        }
        Thread.sleep(100);                                  // a heartbeat already queued goes out
        InputStream out = board.getOutgoingDataStream();
        out.skip(out.available());
        assertFalse(awaitOutgoing(out, 3, 1500));            // no video heartbeat after the stream is closed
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
        data[6] = (byte) (payload.length >> 8);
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

    /**
     * Reads the packets the app writes to the board until one of the type comes (true) or the time is up.
     */
    private static boolean awaitOutgoing(InputStream out, int type, long timeoutMs) throws Exception {
        DataInputStream packets = new DataInputStream(out);
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(10)) {
            while (out.available() >= 11) {
                byte[] header = new byte[11];
                packets.readFully(header);
                packets.readFully(new byte[(header[5] & 0xFF) | (header[6] & 0xFF) << 8]);
                if (header[7] == type) return true;
            }
        }
        return false;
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
