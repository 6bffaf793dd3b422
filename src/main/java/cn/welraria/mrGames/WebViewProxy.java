package cn.welraria.mrGames;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.tencent.smtt.sdk.WebView;

/**
 * Holds the game's WebView, registers the bridge on it and calls the page's functions.
 */
public class WebViewProxy {

    /**
     * The name the page calls the bridge by, e.g. window.MrAndroid.init('').
     */
    public static final String JS_NAME = "MrAndroid";

    private WebView mWebView;
    //SDK初始化前缓存的js调用 {函数名, 参数}
    private List<String[]> mQueue = new ArrayList<String[]>();

    public WebViewProxy(Activity act, WebView webView) {
        this.mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new AppJavascriptInterface(act, this), JS_NAME);
    }

    public void load(String url) {
        mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Calls the page function with param as its one string argument, e.g.
     * CommonMrSdk.initSdk('android'). Must run on the UI thread.
     */
    public void callJsFuction(String function, String param) {
        String arg = param.replace("\\", "\\\\").replace("'", "\\'");
        mWebView.evaluateJavascript(function + "('" + arg + "')", null);
    }

    /**
     * Keeps the call, in order, until callQueueFunction sends it.
     */
    public void callJsFuctionQ(String function, String param) {
        mQueue.add(new String[]{function, param});
    }

    /**
     * Sends the kept calls in order and empties the queue.
     */
    public void callQueueFunction() {
        for (String[] call : mQueue) {
            callJsFuction(call[0], call[1]);
        }
        mQueue.clear();
    }
}
