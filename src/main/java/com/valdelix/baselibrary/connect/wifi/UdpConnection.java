/*
 * Base for UDP links. loadPreferences reads the local port from loadServerPort, and openConnection
 * binds a socket through NetworkManager, reusing the address only for CLIENT. readBuffer blocks
 * for one datagram. sendBuffer sends each buffer as one datagram to loadHostAddress:loadHostPort,
 * looked up on every send.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.SocketConnection;
import com.valdelix.baselibrary.connect.manager.NetworkManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP连接基类: 绑定本地端口loadServerPort(0为任意空闲端口), 发往loadHostAddress:loadHostPort。
 */
public abstract class UdpConnection extends SocketConnection {

    public enum UdpSocketType {
        /**
         * 向飞机发命令并接收回复, 本地端口任意
         */
        SERVER,
        /**
         * 在固定本地端口上接收飞机推送的数据, 重连时复用端口
         */
        CLIENT
    }

    private final UdpSocketType socketType;
    private DatagramSocket mSocket;
    private int serverPort;

    public UdpConnection(UdpSocketType socketType) {
        this.socketType = socketType;
    }

    @Override
    protected void loadPreferences() throws IOException {
        // Stored here and used by openConnection, which binds whatever port was read at this
        // point.
        serverPort = loadServerPort();
    }

    @Override
    protected void openConnection() throws IOException {
        // CLIENT sockets reuse the address so a reconnect can bind the same fixed port again.
        mSocket = NetworkManager.getInstance().createUdpSocket(serverPort, socketType == UdpSocketType.CLIENT);
        onConnectionOpened();
    }

    @Override
    protected void closeConnection() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
    }

    @Override
    protected int readBuffer(byte[] readBuffer) throws IOException {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return -1;
        }
        // One datagram per call; a longer datagram is cut to readBuffer's length.
        DatagramPacket packet = new DatagramPacket(readBuffer, readBuffer.length);
        // Blocks until a datagram arrives; closeConnection closing the socket ends the wait with
        // an exception.
        socket.receive(packet);
        return packet.getLength();
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // Looked up on every send, so a change of host address applies to the next datagram.
        InetAddress hostAddress = loadHostAddress();
        DatagramSocket socket = mSocket;
        // 目标未知时不发送
        if (socket == null || hostAddress == null) {
            return;
        }
        socket.send(new DatagramPacket(buffer, buffer.length, hostAddress, loadHostPort()));
    }

    protected abstract InetAddress loadHostAddress();

    protected abstract int loadHostPort();

    protected abstract int loadServerPort();

    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.UDP;
    }

    @Override
    protected ExternalDevType getExternalDevType() {
        return ExternalDevType.WIFI;
    }
}
