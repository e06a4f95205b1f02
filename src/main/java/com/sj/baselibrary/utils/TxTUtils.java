package com.sj.baselibrary.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 描述：文件操作类，用于读取和保存 txt文件内容
 */

public class TxTUtils {
    /**
     * 读取txt文件的内容
     *
     * @param file 想要读取的文件对象
     * @return 返回文件内容
     * @throws IOException
     */
    public static String read(File file) throws IOException {
        // Decodes with the platform default charset. Line breaks are dropped, so a file holding
        // "a" and "b" on two lines reads as "ab".
        FileInputStream fis = new FileInputStream(file);//获得输入流
        InputStreamReader isr = new InputStreamReader(fis);//获取输入流读取器
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String str = "";
        while (true){
            str = br.readLine();//一行一行读，已经到底就为null
            if (str==null){
                break;
            }
            sb.append(str);
        }
        br.close();//关闭
        return sb.toString();
    }

    /**
     * 保存txt文件数据
     *
     * @param text 写入的内容
     * @param file 文件保存的对象
     * @throws IOException
     */
    public static void save(String text, File file) throws IOException {
        // Replaces any existing content instead of appending, and encodes with the platform
        // default charset, matching read().
        FileOutputStream fos = new FileOutputStream(file);//获得输出流
        OutputStreamWriter osw = new OutputStreamWriter(fos);//获得输出字符流写入器
        osw.write(text);//将数据写入文件
        osw.flush();//刷新
        osw.close();//关闭
    }
}
