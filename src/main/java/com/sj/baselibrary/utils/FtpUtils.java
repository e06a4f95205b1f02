/*
 * Uploads a local file or a whole directory tree to an FTP server and lists or deletes remote
 * files, using one Apache Commons Net FTPClient per instance. The server host and port come from
 * system properties, with built-in defaults. connect logs in and sets passive, binary mode. upload
 * reconnects by itself, while getAllFile and deleteFile assume a session is already open. The
 * static currentPath is shared by all instances and tracks the remote directory while
 * uploadingMany recurses.
 */
package com.sj.baselibrary.utils;

import android.text.TextUtils;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtils {

    // 设置 drone.ftpHost / drone.ftpPort 可改地址（测试指向本机）
    private String HOST_NAME = System.getProperty("drone.ftpHost", "172.16.10.1");
    /**
     * Integer.getInteger reads the drone.ftpPort property and falls back to 8021 when it is absent
     * or not a number.
     */
    private int PORT = Integer.getInteger("drone.ftpPort", 8021);
    private String userName = "ftp";
    private String password = "";
    private FTPClient ftpClient;

    /**
     * Backslash used as the separator when uploadingMany builds nested remote paths.
     */
    private static final String REMOTE_PATH = "\\";
    private static String currentPath = "";

    public FtpUtils() {
        ftpClient = new FTPClient();
    }

    public boolean connect() {
        boolean result = false;
        try {
            // Set before connecting so that the encoding applies to the control connection from
            // the first command.
            ftpClient.setControlEncoding("UTF-8");
            /*连接ftp服务器*/
            ftpClient.connect(HOST_NAME, PORT);
            // A reply outside the 2xx range closes the socket and throws, and the catch below
            // turns that into a false return.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                /*登陆ftp服务器*/
                result = ftpClient.login(userName, password);
                int replys = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(replys)) {
                    ftpClient.disconnect();
                    throw new IOException("connect fail: " + replys);
                } else {
                    // The listing parser is configured from the first word of the server's system
                    // type reply, so directory listings are parsed in that server's format.
                    FTPClientConfig
                            config
                            =
                            new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                    config.setServerLanguageCode("zh");
                    ftpClient.configure(config);
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    LogUtils.print("login");
                    // A new session starts in the login directory, so the tracked path is cleared.
                    currentPath = "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the login result, which stays false when connecting or the first reply check
        // fails.
        return result;
    }

    public boolean isConnected() {
        return ftpClient.isConnected();
    }

    /**
     * 关闭FTP连接
     */
    public void disconnect() {
        if (ftpClient != null) {
            /*关闭ftp*/
            try {
                // The inner finally closes the socket even when logout throws; the outer catch
                // then logs the abnormal disconnect.
                try {
                    ftpClient.logout();
                } finally {
                    ftpClient.disconnect();
                }
                LogUtils.d("正常断开");
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.d("异常断开");
            }
        }
    }

    /**
     * If not connected, the old session is dropped and connect is tried once; a failed connect
     * returns false. Any IOException during the transfer disconnects and calls upload again once
     * with the same arguments.
     */
    public boolean upload(File folder, String parentName) {
        return upload(folder, parentName, true);
    }

    /**
     * retry allows only one extra attempt after an IOException. The not-connected branch passes
     * retry on unchanged.
     */
    private boolean upload(File folder, String parentName, boolean retry) {
        boolean result = false;
        LogUtils.print("----upload----");
        if (isConnected()) {
            try {
                currentPath = parentName;
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                // The target directory is entered only if an entry with exactly that name is in
                // the current listing; otherwise files go to the current directory.
                if (!TextUtils.isEmpty(parentName)) {
                    //要保存的目录已存在时跳转到该目录
                    FTPFile[] fs = ftpClient.listFiles();
                    for (FTPFile ff : fs) {
                        if (parentName.equals(ff.getName())) {
                            ftpClient.changeWorkingDirectory(ff.getName());
                            break;
                        }
                    }
                }
                if (folder.isDirectory()) {
                    result = uploadingMany(folder);
                } else {
                    result = uploadingSingle(folder);
                }
            } catch (IOException e) {
                e.printStackTrace();
                disconnect();
                if (retry) {
                    return upload(folder, parentName, false);
                }
            }
        } else {
            disconnect();
            if (connect()) {
                return upload(folder, parentName, retry);
            }
        }
        return result;
    }

    /**
     * Stores the file under its local name in the current remote directory; the stream is closed
     * in finally even if storeFile throws.
     */
    private boolean uploadingSingle(File localFile) throws IOException {
        boolean flag = true;
        // 创建输入流
        InputStream inputStream = new FileInputStream(localFile);
        try {
            // 上传单个文件
            flag = ftpClient.storeFile(localFile.getName(), inputStream);
        } finally {
            // 关闭文件流
            inputStream.close();
        }
        return flag;
    }

    private boolean uploadingMany(File file) throws IOException {
        boolean flag = false;
        // The tracked path and the server's working directory are both saved so they can be
        // restored after recursion, which keeps sibling entries at the right level.
        String parentPath = currentPath;
        String parentDir = ftpClient.printWorkingDirectory();
        // Example: with currentPath logs and a folder named a, the new path is logs\a. When
        // currentPath is exactly the separator, the name is appended directly.
        if (!currentPath.equals(REMOTE_PATH)) {
            currentPath = currentPath + REMOTE_PATH + file.getName();
        } else {
            currentPath = currentPath + file.getName();
        }
        // 目录存在返回false，不存在创建一个，并且切换到当前目录
        ftpClient.makeDirectory(currentPath);
        // makeDirectory's return value is ignored, so an existing directory is simply entered.
        ftpClient.changeWorkingDirectory(currentPath);

        //跳过隐藏文件
        File[] files = file.listFiles();
        // Hidden entries are skipped. The returned flag is the result of the last non-hidden entry
        // handled, and it stays false for a directory with none.
        for (File value : files) {
            if (!value.isHidden()) {
                if (value.isDirectory()) {
                    flag = uploadingMany(value);
                } else {
                    flag = uploadingSingle(value);
                }
            }
        }
        currentPath = parentPath;
        if (parentDir != null) {
            ftpClient.changeWorkingDirectory(parentDir);
        }
        return flag;
    }

    /**
     * Lists the client's current working directory; path is only stored in currentPath. Returns an
     * empty array when listing throws.
     */
    public FTPFile[] getAllFile(String path) {
        FTPFile[] allFile = new FTPFile[0];
        try {
            currentPath = path;
            ftpClient.enterLocalPassiveMode();
            ftpClient.setRemoteVerificationEnabled(false);
            allFile = ftpClient.listFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allFile;
    }

    /**
     * The server resolves the name relative to the current working directory; an IOException gives
     * false.
     */
    public boolean deleteFile(String fileName) {
        boolean result = false;
        try {
            result = ftpClient.deleteFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
