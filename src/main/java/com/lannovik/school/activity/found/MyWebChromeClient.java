package com.lannovik.school.activity.found;

import android.webkit.WebChromeClient;

/**
 * 网页的 Chrome 客户端：页面的 JS 对话框、进度和标题交给 WebView 的默认处理
 */
public class MyWebChromeClient extends WebChromeClient {
}
