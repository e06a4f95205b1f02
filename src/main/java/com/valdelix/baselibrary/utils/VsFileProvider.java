package com.valdelix.baselibrary.utils;

import androidx.core.content.FileProvider;

/**
 * 文件分享（getUriForFile 与 FileProvider 相同，authority 为 applicationId + ".fileProvider"）
 */
public class VsFileProvider extends FileProvider {
}
