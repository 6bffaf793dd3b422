/*
 * Bridges calls from the H5 game page to CommonMrSdk and reports each outcome back by invoking a
 * CommonMrSdk.*Result JavaScript function through WebViewProxy. Most bridge methods log, post
 * their work to the activity's UI thread, call the matching SDK method, and on callback wrap the
 * outcome in an ExchangeData whose result is "success" or "fail" and whose data is serialized by
 * Gson. init depends on MainActivity's static init flag: before SDK init succeeds its result call
 * is queued, and MainActivity flushes the queue on success. Login and logout success also switch
 * MainActivity's background, loading GIF and WebView visibility, so the held activity must be a
 * MainActivity.
 */
package cn.welraria.mrGames;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.welraria.mrGames.utils.MrH5Log;
import cn.welraria.mrGames.utils.MrTimer;

import com.google.gson.Gson;
import com.mrcn.common.CommonMrSdk;
import com.mrcn.sdk.callback.MrCallback;
import com.mrcn.sdk.entity.MrError;
import com.mrcn.sdk.entity.MrPayEntity;
import com.mrcn.sdk.entity.MrRoleEntity;
import com.mrcn.sdk.entity.response.ResponseLoginData;

/**
 * 提供给网页端调用的接口
 */
public class AppJavascriptInterface {

    /**
     * Host activity; its UI thread runs the bridged work, and the login and logout callbacks cast
     * it to MainActivity to switch views.
     */
    private Activity mAct;
    /**
     * Every JS callback goes through this proxy: callJsFuction invokes at once, while
     * callJsFuctionQ holds the call until callQueueFunction replays it.
     */
    private WebViewProxy mWebViewProxy;

    public AppJavascriptInterface(Activity act, WebViewProxy webViewProxy) {
        this.mAct = act;
        this.mWebViewProxy = webViewProxy;
    }

    /**
     * 初始化
     * @param param
     */
    @JavascriptInterface
    public void init(String param){
        MrH5Log.show("js调用猫耳初始化接口init");
        // The page first gets CommonMrSdk.initSdk("android") and only then an initResult, both
        // issued from the UI thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MrH5Log.show("初始化平台值:android");
                mWebViewProxy.callJsFuction("CommonMrSdk.initSdk","android");

                ExchangeData retObj = new ExchangeData();
                retObj.result = "success";
                // An empty Object serializes to {}, so the page receives
                // {"result":"success","data":{}}.
                retObj.data = new Object();

                String exchangeData = new Gson().toJson(retObj);

                // The static flag only turns true in MainActivity's init onSuccess; if the page
                // calls init before that, the success result is queued and replayed when that
                // onSuccess calls callQueueFunction. MainActivity's onFail sends its own fail
                // initResult and does not flush the queue.
                if (MainActivity.isMaoerInitSuccess()){
                    //猫耳已经初始化成功，直接调结果
                    MrH5Log.show("初始化结果回调(调用js CommonMrSdk.initResult)");
                    MrH5Log.show("初始化回调参数："+exchangeData);
                    mWebViewProxy.callJsFuction("CommonMrSdk.initResult",exchangeData);
                }else {
                    //猫耳没有初始化就将函数缓存下来
                    mWebViewProxy.callJsFuctionQ("CommonMrSdk.initResult",exchangeData);
                }
            }
        });
    }

    /**
     * 登录
     * @param param
     */
    @JavascriptInterface
    public void loginWithUI(String param){
        MrH5Log.show("js调用猫耳登录接口loginWithUI");
        // Unlike the other bridge methods, this SDK call is made on the calling thread rather than
        // posted through runOnUiThread; both callbacks report to CommonMrSdk.loginWithUIResult.
        CommonMrSdk.getInstance().loginWithUI(mAct, new MrCallback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                MrH5Log.show("猫耳登录成功");

                ExchangeData retObj = new ExchangeData();
                retObj.result = "success";

                // A null login payload still reports success, with data {}; otherwise only time,
                // uid and vsign are copied into ResponseLogin, so the page sees the keys mTime,
                // mUid and mVsign, since Gson names keys after fields.
                if (data==null){
                    retObj.data = new Object();
                }else {
                    ResponseLogin resLogin = new ResponseLogin();
                    resLogin.mTime = data.getTime();
                    resLogin.mUid = data.getUid();
                    resLogin.mVsign = data.getVsign();
                    retObj.data = resLogin;
                }

                String exchangeData = new Gson().toJson(retObj);

                mWebViewProxy.callJsFuction("CommonMrSdk.loginWithUIResult",exchangeData);

                MrH5Log.show("登录结果回调(调用js CommonMrSdk.loginWithUIResult)");
                MrH5Log.show("登录回调参数："+exchangeData);

                //登录成功后，显示一个转圈圈的背景图片
                final MainActivity activity = ((MainActivity) mAct);
                // The cast above requires mAct to be a MainActivity; the background is hidden and
                // the GIF shown while the WebView stays hidden until the timer fires.
                activity.setBackgroundVisible(false);
                //设置转圈圈的GIF图片
                activity.setGifViewVisible(true);
                activity.setWebViewVisible(false);

                //触发一个延迟任务，4秒后显示H5游戏界面
                MrTimer timer = new MrTimer(4000, new MrTimer.Task() {
                    @Override
                    public void doTask() {
                        // After the 4000 delay the same three setters run the other way, ending
                        // with only the WebView visible; each successful login starts its own
                        // timer.
                        activity.setBackgroundVisible(false);
                        activity.setGifViewVisible(false);
                        activity.setWebViewVisible(true);
                    }
                });
                // execute() starts the countdown; without it doTask never runs and the game stays
                // hidden behind the loading GIF.
                timer.execute();
            }

            @Override
            public void onFail(MrError e) {
                MrH5Log.show("猫耳登录失败");

                ExchangeData retObj = new ExchangeData();
                retObj.result = "fail";
                // The MrError itself is serialized by Gson as data, so its fields reach the page;
                // a null error becomes {}.
                retObj.data = e==null?new Object():e;

                String exchangeData = new Gson().toJson(retObj);

                mWebViewProxy.callJsFuction("CommonMrSdk.loginWithUIResult",exchangeData);

                MrH5Log.show("登录结果回调(调用js CommonMrSdk.loginWithUIResult)");
                MrH5Log.show("登录回调参数："+exchangeData);
            }
        });
    }

    @JavascriptInterface
    public void pay(final String param){
        MrH5Log.show("js调用猫耳支付接口pay");
        // JSON parsing and the SDK pay call both run on the UI thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // param must be JSON whose keys match MrPayEntity's field names; a null or empty
                // param yields a null entity, which is passed to pay as is, and malformed JSON
                // throws JsonSyntaxException here.
                MrPayEntity mrPayEntity = gson.fromJson(param, MrPayEntity.class);

                CommonMrSdk.getInstance().pay(mAct, mrPayEntity, new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        MrH5Log.show("猫耳支付成功");

                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "success";
                        retObj.data = new Object();

                        String exchangeData = new Gson().toJson(retObj);

                        // Success carries no payment details; the page gets only
                        // {"result":"success","data":{}}.
                        mWebViewProxy.callJsFuction("CommonMrSdk.payResult",exchangeData);

                        MrH5Log.show("支付结果回调(调用js CommonMrSdk.payResult)");
                        MrH5Log.show("支付回调参数："+exchangeData);
                    }

                    @Override
                    public void onFail(MrError e) {
                        MrH5Log.show("猫耳支付失败");

                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "fail";
                        retObj.data = e==null?new Object():e;

                        String exchangeData = new Gson().toJson(retObj);

                        mWebViewProxy.callJsFuction("CommonMrSdk.payResult",exchangeData);

                        MrH5Log.show("支付结果回调(调用js CommonMrSdk.payResult)");
                        MrH5Log.show("支付回调参数："+exchangeData);
                    }
                });
            }
        });
    }

    /**
     * 登出
     * @param param
     */
    @JavascriptInterface
    public void logOut(final String param){
        MrH5Log.show("js调用猫耳注销接口logOut");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // param is not read; the logout is driven entirely by the SDK call.
                CommonMrSdk.getInstance().logOut(mAct, new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        MrH5Log.show("猫耳注销成功");

                        // Replacing the intent means later getIntent() calls see an empty Intent
                        // instead of the one the activity was started or last updated with.
                        mAct.setIntent(new Intent());   //注销后清空Intent

                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "success";
                        retObj.data = new Object();

                        String exchangeData = new Gson().toJson(retObj);

                        mWebViewProxy.callJsFuction("CommonMrSdk.logOutResult",exchangeData);

                        MrH5Log.show("注销结果回调(调用js CommonMrSdk.logOutResult)");
                        MrH5Log.show("注销回调参数："+exchangeData);

                        //注销成功，显示背景图片，隐藏webview
                        MainActivity activity = ((MainActivity) mAct);
                        // Returns the screen to the starting state set in MainActivity.initView:
                        // background shown, GIF and WebView hidden.
                        activity.setBackgroundVisible(true);
                        activity.setGifViewVisible(false);
                        activity.setWebViewVisible(false);
                    }

                    @Override
                    public void onFail(MrError e) {
                        MrH5Log.show("猫耳注销失败");

                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "fail";
                        retObj.data = e==null?new Object():e;

                        String exchangeData = new Gson().toJson(retObj);

                        // On failure the views are left as they are; only the page is told.
                        mWebViewProxy.callJsFuction("CommonMrSdk.logOutResult",exchangeData);
                        MrH5Log.show("注销结果回调(调用js CommonMrSdk.logOutResult)");
                        MrH5Log.show("注销回调参数："+exchangeData);
                    }
                });
            }
        });
    }

    /**
     * 注册注销接口
     * @param param
     */
    @JavascriptInterface
    public void registerLogout(final String param){
        MrH5Log.show("js调用猫耳注册注销接口registerLogout");
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registers a callback with the SDK instead of logging out now; its success path
                // mirrors logOut's, clearing the intent and resetting the views, but reports to
                // registerLogoutResult.
                CommonMrSdk.getInstance().registerLogout(mAct, new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        MrH5Log.show("猫耳注销成功");
                        mAct.setIntent(new Intent());
                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "success";
                        retObj.data = new Object();

                        String exchangeData = new Gson().toJson(retObj);

                        mWebViewProxy.callJsFuction("CommonMrSdk.registerLogoutResult",exchangeData);

                        MrH5Log.show("注册注销结果回调(调用js CommonMrSdk.registerLogoutResult)");
                        MrH5Log.show("注册注销回调参数："+exchangeData);

                        //注销成功，显示背景图片，隐藏webview
                        MainActivity activity = ((MainActivity) mAct);
                        activity.setBackgroundVisible(true);
                        activity.setGifViewVisible(false);
                        activity.setWebViewVisible(false);
                    }

                    @Override
                    public void onFail(MrError e) {
                        MrH5Log.show("猫耳注销失败");

                        ExchangeData retObj = new ExchangeData();
                        retObj.result = "fail";
                        retObj.data = e==null?new Object():e;

                        String exchangeData = new Gson().toJson(retObj);

                        mWebViewProxy.callJsFuction("CommonMrSdk.registerLogoutResult",exchangeData);
                        MrH5Log.show("注册注销结果回调(调用js CommonMrSdk.registerLogoutResult)");
                        MrH5Log.show("注册注销回调参数："+exchangeData);
                    }
                });
            }
        });
    }

    /**
     * 发送创角日志
     * @param param
     */
    @JavascriptInterface
    public void sendRoleCreateData(final String param){
        MrH5Log.show("js调用猫耳创角接口sendRoleCreateData");
        // Parsing happens on the bridge's calling thread before the post, and the parsed entity is
        // captured as final for the Runnable; no result is sent back to the page.
        final MrRoleEntity mrRoleEntity = new Gson().fromJson(param, MrRoleEntity.class);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMrSdk.getInstance().sendRoleCreateData(mAct,mrRoleEntity);
            }
        });
    }

    /**
     * 发送角色登录日志
     * @param param
     */
    @JavascriptInterface
    public void sendRoleLoginData(final String param){
        MrH5Log.show("js调用猫耳角色登录接口sendRoleLoginData");
        // Same pattern as sendRoleCreateData: parse on the calling thread, send from the UI
        // thread, no JS callback.
        final MrRoleEntity mrRoleEntity = new Gson().fromJson(param, MrRoleEntity.class);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMrSdk.getInstance().sendRoleLoginData(mAct,mrRoleEntity);
            }
        });
    }

    /**
     * 登录后的参数
     */
    static class ResponseLogin{
        /**
         * 登陆的时间
         */
        public String mTime;
        /**
         * sdk的登陆id
         */
        public String mUid;
        /**
         * 游戏验签串
         */
        public String mVsign;
    }
}
