package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * 分享文件用的 FileProvider（authority：应用包名 + ".lilith_file_provider"，路径见
 * res/xml/lilith_share_paths.xml），让 TikTok 等外部应用读取 SDK/游戏生成的图片、视频与日志。
 * getUriForFile 继承自 FileProvider。
 */
public class LilithShareProvider extends FileProvider {
}
