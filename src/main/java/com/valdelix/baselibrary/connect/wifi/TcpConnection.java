/*
 * Abstract TCP transport under SocketConnection. Subclasses supply the server IP and port;
 * loadPreferences caches them, and openConnection uses the cached values to open a socket through
 * NetworkManager and wrap it in buffered streams. Every read that yields bytes is also reported to
 * readHeartbeat, and every send is flushed at once. Closing releases the socket and both streams,
 * logging any close failure rather than throwing it.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.manager.NetworkManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public abstract class TcpConnection extends SocketConnection {

    private static final int CONNECTION_TIMEOUT = 20000;
    private Socket mSocket;
    private BufferedInputStream mInputStream;
    private BufferedOutputStream mOutputStream;
    private String serverIP;
    private int serverPort;

    public TcpConnection() {
    }

    @Override
    protected void openConnection() throws IOException {
        // Uses the values cached by loadPreferences, so that method must have run first. A host
        // name is resolved by DNS; a literal address is parsed.
        InetAddress hostAddress = InetAddress.getByName(serverIP);
        mSocket = NetworkManager.getInstance().createTcpSocket(hostAddress, serverPort, CONNECTION_TIMEOUT);
        mOutputStream = new BufferedOutputStream(mSocket.getOutputStream());
        mInputStream = new BufferedInputStream(mSocket.getInputStream());
        onConnectionOpened();
    }

    @Override
    protected int readBuffer(byte[] readBuffer) throws IOException {
        int count = mInputStream.read(readBuffer);
        if (count > 0) {
            // read returns -1 at end of stream, so only reads with real data reach readHeartbeat;
            // the -1 is still returned to the caller.
            readHeartbeat(count);
        }
        return count;
    }

    protected abstract void readHeartbeat(int count);

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // Before openConnection the stream is null, so the data is dropped without an error.
        if (mOutputStream != null) {
            mOutputStream.write(buffer);
            // Flushing sends each message now instead of waiting for the buffer to fill.
            mOutputStream.flush();
        }
    }



    @Override
    protected void closeConnection() throws IOException {
        if (mSocket != null) {
            // Each close has its own try, so one failure does not stop the others.
            try {
                mSocket.close();
            } catch (IOException e) {
                LogUtils.e("Error closing socket", e);
            }
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                LogUtils.e("Error closing output stream", e);
            }
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                LogUtils.e("Error closing input stream", e);
            }
        }
    }

    @Override
    protected void loadPreferences() throws IOException {
        serverIP = loadServerIP();
        serverPort = loadServerPort();
    }

    protected abstract String loadServerIP();

    protected abstract int loadServerPort();


    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.TCP;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.WIFI;
    }



}
