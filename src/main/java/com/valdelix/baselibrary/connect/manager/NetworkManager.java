/*
 * Remembers the most recent Wi-Fi network reported by ConnectivityManager and binds every TCP and
 * UDP socket it creates to that network, keeping traffic to the aircraft on Wi-Fi. init must run
 * first to register the callback. Until a Wi-Fi network is available, wifiNetwork is null and
 * sockets follow the system's default routing. The field is volatile because the callback thread
 * writes it while connection threads read it.
 */
package com.valdelix.baselibrary.connect.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络管理: 记住飞机所在的Wi-Fi网络(它通常没有外网, 系统默认会走移动数据),
 * 创建的socket都绑定到该网络。
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();
    private volatile Network wifiNetwork;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * 监听Wi-Fi网络, 连上时回调onWifiAvailable(如重新打开控制连接)
     */
    public void init(Context context, Runnable onWifiAvailable) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LogUtils.i("Wi-Fi可用: " + network);
                wifiNetwork = network;
                // Runs on ConnectivityManager's callback thread every time a Wi-Fi network becomes
                // available, not only the first time.
                if (onWifiAvailable != null) {
                    onWifiAvailable.run();
                }
            }

            @Override
            public void onLost(Network network) {
                // Only the remembered network is cleared, so losing an older Wi-Fi network after a
                // newer one arrived keeps the newer one.
                if (network.equals(wifiNetwork)) {
                    wifiNetwork = null;
                }
            }
        });
    }

    public Socket createTcpSocket(InetAddress hostAddress, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        try {
            // Read once into a local so a concurrent onLost cannot null it between the check and
            // bindSocket.
            Network network = wifiNetwork;
            if (network != null) {
                // Binding has to happen before connect, because Network.bindSocket refuses a
                // socket that is already connected.
                network.bindSocket(socket);
            }
            socket.connect(new InetSocketAddress(hostAddress, port), timeout);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeError) {
                // The close failure is attached to the original error, which is the one rethrown.
                e.addSuppressed(closeError);
            }
            throw e;
        }
        return socket;
    }

    /**
     * @param reuseAddress 固定端口重连时复用地址
     */
    public DatagramSocket createUdpSocket(int localPort, boolean reuseAddress) throws IOException {
        // Created unbound so SO_REUSEADDR can be set before bind; a localPort of 0 binds any free
        // port.
        DatagramSocket socket = new DatagramSocket(null);
        try {
            socket.setReuseAddress(reuseAddress);
            socket.bind(new InetSocketAddress(localPort));
            Network network = wifiNetwork;
            if (network != null) {
                network.bindSocket(socket);
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
