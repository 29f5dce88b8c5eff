/*
 * Wraps an Android WebView as a widget model. creatUi builds and configures the view, and render
 * then reads the widget's properties (background, url, loadData, value, enableScale) and pushes
 * them into it. Page start, finish and load errors are reported back through EventManager
 * callbacks, named by the model id plus an event suffix. Pages from allowed origins can reach the
 * app's JavaScript engine through the "Emp" bridge. Page-started downloads are confirmed in a
 * dialog, named from the server response, fetched on a worker thread and then opened. creatUi must
 * run before render or any setter, because they all use nativeView.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 动态页面Webview原子组件
 * 
 */
public class NativeWebView extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created in creatUi and null until then; every setter and navigation method below uses it
     * without a null check.
     */
    private WebView nativeView = null;
    /** 正在显示的页面地址，由主线程写入 */
    private volatile String pageUrl;

    public NativeWebView(BaseActivity context) {
        super(context);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void creatUi() {
        // Builds the view, enables JavaScript, DOM storage, file access and image loading, and
        // registers the download listener and the "Emp" bridge. The WebViewClient set last is the
        // one in effect.
        nativeView = new WebView(context);
        setNativeWidget(nativeView);
        WebSettings webSettings = nativeView.getSettings();
        webSettings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // 设置是否不从网络上加载图片资源
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        nativeView.setWebViewClient(myWebViewClient);
        // 设置滚动条是否显示
        nativeView.setHorizontalScrollBarEnabled(false);
        nativeView.setVerticalScrollBarEnabled(false);
        nativeView.setDownloadListener(new MyWebViewDownLoadListener());
        // 设置可以被调用的方法：
        nativeView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void execute(String js) {
                // 只有本地页面和应用服务器上的页面可以调用页面脚本
                String url = pageUrl;
                // The app-URL prefix needs the trailing slash: with app URL A, the page
                // A/index.html passes, but a page at A followed directly by more letters does not.
                // Before any page has started, url is null and every call is ignored.
                if (url == null || !(url.startsWith("file:") || url.startsWith("data:")
                        || url.startsWith(ConfigManager.getClientConfig().getAppUrl() + "/"))) {
                    return;
                }
                IJavascriptEngine jsContext = null;
                if (context instanceof BaseActivity) {
                    jsContext = context.getJavascriptEngine();
                }
                // evaluate runs on the bridge thread, not the main thread.
                jsContext.evaluate(js);
            }
        }, "Emp");

        final Activity act = (Activity) nativeView.getContext();
        nativeView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded at page start so the bridge check applies to the page now loading, not
                // the previous one.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Scripts listen for the event named model id + "onFinished"; it carries an empty
                // argument.
                EventManager.callBack(act, getModelId() + "onFinished", "");
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of continuing.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The event name is spelled "onFailured" and carries the error description, so
                // listeners must use this exact name.
                EventManager.callBack(act, getModelId() + "onFailured",
                        EventManager.getArgs(description));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links and redirects itself, inside this
                // same view.
                return false;
            }
        });
    }

    /**
     * Makes a real request to learn the download's name. It returns null for a null or empty URL,
     * and "" if the URL is malformed or the request fails before the headers are read.
     */
    private String getReallyFileName(String url) {
        HttpURLConnection conn = null;
        String filename = "";
        if (url == null || url.length() < 1) {
            return null;
        }
        try {
            URL myURL = new URL(url);
            conn = (HttpURLConnection) myURL.openConnection();
            conn.connect();
            // Asking for the response code forces the request to finish, so headers and the final
            // URL after redirects are available.
            conn.getResponseCode();
            URL absUrl = conn.getURL();
            // 优先从header中获取文件名，没有则取URL中的文件部分
            String disposition = conn.getHeaderField("Content-Disposition");
            filename = null;
            if (disposition != null) {
                // Example: for the header attachment; filename="a.pdf"; size=9, the text after
                // "filename=" (9 characters) is "a.pdf"; size=9. Cutting at ';' and trimming gives
                // "a.pdf" with its quotes, which the caller strips.
                int idx = disposition.toLowerCase(Locale.US).indexOf("filename=");
                if (idx != -1) {
                    filename = disposition.substring(idx + 9);
                    int end = filename.indexOf(';');
                    if (end != -1) {
                        filename = filename.substring(0, end);
                    }
                    filename = filename.trim();
                }
            }
            if (filename == null || filename.length() < 1) {
                // Falls back to the path plus query of the final URL after redirects, for example
                // /dl/a.pdf?id=1.
                filename = absUrl.getFile();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnecting here also runs when an error occurs, so the connection is released
                // on every path.
                conn.disconnect();
            }
        }
        return filename;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url,
                final String userAgent,
                final String contentDisposition,
                final String mimetype,
                final long contentLength) {
            final String remoteUrl = url;
            // Nothing is fetched unless the user confirms; "否" only closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("正在准备下载并打开文件")
                    .setMessage("确定吗？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                    // The name lookup does network I/O, which Android does not
                                    // allow on the main thread, so it runs on a new thread.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            String remoteFilePath = getReallyFileName(remoteUrl);
                                            // Keeps the text after the last "/" and drops quotes
                                            // and semicolons. Example: /dl/a.pdf?id=1 gives
                                            // a.pdf?id=1, and the quoted header name "a.pdf" gives
                                            // a.pdf.
                                            String fileName = remoteFilePath
                                                    .substring(remoteFilePath
                                                            .lastIndexOf("/") + 1)
                                                    .replace("\"", "")
                                                    .replace(";", "");

                                            // The name is appended directly to the download
                                            // directory, so that path must already end with a
                                            // separator.
                                            final String localPath = ResourceManager
                                                    .getDownLoadDir()
                                                    + fileName;
                                            DownFile downFile = new DownFile(
                                                    context,
                                                    remoteUrl,
                                                    localPath,
                                                    new DownFileProcess() {
                                                        @Override
                                                        public void onSuccess(
                                                                File t) {
                                                            // Scripts receive model id + "onSuccess" with the
                                                            // saved file's name before the file is opened.
                                                            EventManager
                                                                    .callBack(
                                                                            context,
                                                                            getModelId()
                                                                                    + "onSuccess",
                                                                            EventManager
                                                                                    .getArgs(t.getName()));
                                                            BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(
                                                                    context);
                                                            // The bridge is given {"file":{"filename":
                                                            // localPath}}, so the full local path is opened, not
                                                            // the bare name.
                                                            JSONObject fileArgs = new JSONObject();
                                                            fileArgs.put("filename", localPath);
                                                            JSONObject openArgs = new JSONObject();
                                                            openArgs.put("file", fileArgs);
                                                            baseCapacityBridge
                                                                    .openFile(openArgs);
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                int errorNo,
                                                                String strMsg) {
                                                            // Forwards the downloader's error message and number
                                                            // under model id + "onFailure", a different name
                                                            // from the page-error event.
                                                            EventManager
                                                                    .callBack(
                                                                            context,
                                                                            getModelId()
                                                                                    + "onFailure",
                                                                            strMsg,
                                                                            errorNo);
                                                        }

                                                        @Override
                                                        public void loading(
                                                                int totalSize,
                                                                int currentSize) {
                                                            Log4j.debug("正在下载："
                                                                    + totalSize
                                                                    + " "
                                                                    + currentSize);
                                                            // Progress events pass total size first and bytes so
                                                            // far second.
                                                            EventManager
                                                                    .callBack(
                                                                            context,
                                                                            getModelId()
                                                                                    + "loading",
                                                                            totalSize,
                                                                            currentSize);
                                                        }
                                                    });
                                            downFile.start();
                                        }
                                    }).start();
                                    // Shown on the main thread as soon as the worker starts,
                                    // before the file name is known.
                                    Toast.makeText(context, "正在下载文件，请稍后",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton("否", null).show();

        }
    }

    private void dealCookie(String url) {
        CookieStore cookieStore = CookieStoreManager.getCookieStore(url);
        CookieManager cm = CookieManager.getInstance();
        String c = cm.getCookie(url);
        Log.i("cookie", "webview加载完成后同步 cookie:" + c);
        if (c != null) {
            try {
                String host = new URL(url).getHost();
                String[] pair = c.split(";");
                for (int i = 0; i < pair.length; i++) {
                    String[] kv = pair[i].split("=");
                    if (kv.length == 2) {
                        BasicClientCookie ck = new BasicClientCookie(kv[0],
                                kv[1]);
                        ck.setDomain(host);
                        String temp = new URL(url).getPath();
                        if (temp != null) {
                            if (temp.indexOf("/") != -1) {
                                temp = temp.substring(0, temp.indexOf("/"));

                            } else {
                                temp = "";
                            }
                        }
                        ck.setPath("/" + temp);
                        cookieStore.addCookie(ck);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void render() {
        // The properties are applied in this order. url, loadData and value each start their own
        // load when set, and the one issued last is the one that finally shows.
        super.render();
        this.setBackgroundImage(getProperty("backgroundImage"));
        setUrl(getProperty("url"));
        setLoadData(getProperty("loadData"));
        setValue(getProperty("value"));
        setScaleEnable(getProperty("enableScale"));
    }

    private void setScaleEnable(String enableScale) {
        // An empty value keeps the WebView's current zoom setting; any text other than "true"
        // (case ignored) turns zoom controls off.
        if (!Tools.isStrEmpty(enableScale)) {
            boolean temp = Boolean.parseBoolean(enableScale);
            nativeView.getSettings().setBuiltInZoomControls(temp);
        }
    }

    /**
     * 根据路径判断使用远程还是本地路径去加载网页
     */
    public void setUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            // Absolute http(s) URLs and paths starting with "/" go through
            // ResourceManager.getRemoteSrc and are loaded as remote pages. Anything else is
            // treated as a local resource.
            if (url.startsWith("http") || url.startsWith("/")) {
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            } else {
                // 判断要使用的源路径是否存在，不存在则到asset中找。
                String resourcePathFromSrcForWebview = ResourceManager
                        .getResourcePathFromSrcForWebview(url);
                // The "file:" scheme is removed so the check tests a plain file-system path; if no
                // such file exists, the asset copy of the page is loaded instead.
                if (!FileUtil.isFileExist(resourcePathFromSrcForWebview.replace(
                        "file:", ""))) {
                    resourcePathFromSrcForWebview = ResourceManager
                            .convertWebviewHtmlToAssetPath(resourcePathFromSrcForWebview);
                }

                setLocalUrl(resourcePathFromSrcForWebview);
            }
        }
    }

    /**
     * 背景图
     */
    @Override
    public void setBackgroundImage(String value) {
        // Empty values leave the background as it is. Otherwise the colour is cleared to
        // transparent first so the drawable set next is not covered.
        if (!Tools.isStrEmpty(value)) {
            setProperty("backgroundImage", value);
            nativeView.setBackgroundColor(Color.TRANSPARENT);
            nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil
                    .getBitmapFromSrc(value)));
        }
    }

    public void setHttpUrl(String url) {
        if (url != null) {
            // Cookie syncing runs before loadUrl, so whatever it sets up is in place when the
            // first request leaves.
            ConnCookie
            .syncToWebview(context, 
            		CookieStoreManager.getCookieStore(url),
                    url);
            nativeView.loadUrl(url);
            // Saved as "httpUrl" only after the load starts, and only for non-null URLs.
            setProperty("httpUrl", url);
        }
    }

    public void execute(String script) {
        // A javascript: URL runs the script in the page now shown, not in the app's JavaScript
        // engine that the "Emp" bridge uses.
        nativeView.loadUrl("javascript:" + script);
    }

    public void setLocalUrl(String url) {
        if (url != null) {
            nativeView.loadUrl(url);
            setProperty("localUrl", url);
        }
    }

    public void setLoadData(String data) {
        // Null and empty strings are ignored, so they cannot blank out a page already shown.
        if (data != null && !"".equals(data)) {
            // With a null encoding the markup is not treated as base64, so it is taken as
            // URL-encoded text.
            nativeView.loadData(data, "text/html; charset=UTF-8", null);
            nativeView.reload();
        }
    }

    public void stop() {
        nativeView.stopLoading();
    }

    public void refresh() {
        nativeView.reload();
    }

    public void goBack() {
        nativeView.goBack();
    }

    public void goForward() {
        nativeView.goForward();
    }

    @Override
    public String getValue() {
        // The widget reports no value, even after setValue has loaded a page.
        return null;
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            // Any value starting with "http", including https, is loaded directly without going
            // through getRemoteSrc; everything else is shown as HTML markup.
            if (value.startsWith("http")) {
                setHttpUrl(value);
            } else {
                setLoadData(value);
            }
            // The raw value is stored only after the load starts, and null values neither load
            // anything nor get stored.
            super.setValue(value);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
