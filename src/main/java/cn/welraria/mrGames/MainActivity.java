/*
 * Hosts the H5 game: builds a screen from a background image, a loading GIF container and a
 * WebView, loads the game URL through WebViewProxy, and initializes CommonMrSdk. SDK init success
 * sets a static flag and flushes WebViewProxy's queued JS calls, while failure sends a fail
 * initResult straight to the page. The visibility setters are the switches AppJavascriptInterface
 * flips on login and logout. Restart, resume, pause, stop, destroy, new-intent and activity-result
 * events are forwarded to the SDK, and onResume/onPause also pair the wake lock and WebView
 * resume/pause and re-apply immersive full-screen flags.
 */
package cn.welraria.mrGames;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welraria.mrGames.utils.MetadataHelper;
import cn.welraria.mrGames.utils.MrH5Log;

import com.google.gson.Gson;
import com.mrcn.common.CommonMrSdk;
import com.mrcn.sdk.callback.MrCallback;
import com.mrcn.sdk.entity.MrError;
import com.mrcn.sdk.entity.MrInitEntity;
import com.mrcn.sdk.utils.MrAppUtil;
import com.mrcn.sdk.utils.ResourceUtil;
import com.tencent.smtt.sdk.WebView;

public class MainActivity extends Activity {

    //等待转圈的那个GIF 添加到 一个linearLayout里面的 名叫loading_gif_bg
    private LinearLayout loadingGifView;
    /**
     * The type comes from com.tencent.smtt.sdk rather than android.webkit, and WebViewProxy wraps
     * it for all loading and JS calls.
     */
    private WebView webView;
    private WebViewProxy webViewProxy;
    private ImageView loadingIv;

    //猫耳有没有初始化成功
    private static boolean isMaoerInitSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //申请权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

        //初始化界面控件
        initView();

        //初始化猫耳SDK
        CommonMrSdk.getInstance().init(this, new MrInitEntity(), new MrCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                MrH5Log.show("猫耳初始化成功");
                // The flag is set before the queue is flushed, so a bridge init arriving
                // afterwards calls initResult directly instead of queueing it.
                isMaoerInitSuccess = true;
                webViewProxy.callQueueFunction();
            }

            @Override
            public void onFail(MrError e) {
                MrH5Log.show("猫耳初始化失败");
                ExchangeData retObj = new ExchangeData();
                retObj.result = "fail";
                retObj.data = e==null?new Object():e;

                String exchangeData = new Gson().toJson(retObj);

                // The page learns of the failure only here; AppJavascriptInterface.init, still
                // seeing the flag false, keeps queueing its success result.
                webViewProxy.callJsFuction("CommonMrSdk.initResult",exchangeData);
                MrH5Log.show("初始化结果回调(调用js CommonMrSdk.initResult)");
                MrH5Log.show("初始化回调参数："+exchangeData);
                isMaoerInitSuccess = false;
            }
        });

        //获取服务
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        //锁屏管理器
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getPackageName() + "lock");
    }


    private void initView() {
        //加载布局
        setContentView(ResourceUtil.getLayoutIdentifier(this, "activity_main"));

        // Layout and view ids are looked up by name at run time, so the activity_main layout must
        // define loading_bg, loading_gif_bg and webview.
        int loadingBgId = ResourceUtil.getIdIdentifier(this,"loading_bg");
        int loadingGifBgId = ResourceUtil.getIdIdentifier(this,"loading_gif_bg");
        int webViewId = ResourceUtil.getIdIdentifier(this,"webview");

        loadingIv = findViewById(loadingBgId);
        loadingGifView = findViewById(loadingGifBgId);
        webView = findViewById(webViewId);

        //设置背景图片，背景图片需要适配
        int id = getResources().getIdentifier("mr_loading_page_bg", "drawable", getPackageName());

        // The scaled image is applied in a pre-draw listener, so the background is set just before
        // the first draw once the view is attached.
        scaleImage(this, loadingIv, id);
        setBackgroundVisible(true);


        // Starting state: only the background image shows until login succeeds.
        setGifViewVisible(false);
        setWebViewVisible(false);

        // initView runs before SDK init in onCreate, so webViewProxy is already set when either
        // init callback uses it.
        webViewProxy = new WebViewProxy(this,webView);

        String url = MetadataHelper.getH5GameUrl(this);
        // Every '@' in the metadata value becomes '&', so "page?a=1@b=2" loads as "page?a=1&b=2".
        url = url.replace('@','&');

        MrH5Log.show(url);

        webViewProxy.load(url);
    }

    public static boolean isMaoerInitSuccess(){
        // Static, so the value is shared by all instances for the life of the process; false until
        // the first init success and set back to false on failure.
        return MainActivity.isMaoerInitSuccess;
    }

    /**
     *  设置背景是否可见
     * @param isVisible 可见or不可见
     */
    public void setBackgroundVisible(boolean isVisible){
        // INVISIBLE rather than GONE keeps the view's space in the layout, so toggling never
        // reflows the other two views.
        if (isVisible){
            loadingIv.setVisibility(View.VISIBLE);
        }else{
            loadingIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  设置转圈GIF是否可见
     * @param isVisible 可见or不可见
     */
    public void setGifViewVisible(boolean isVisible){
        if (isVisible){
            loadingGifView.setVisibility(View.VISIBLE);
        }else{
            loadingGifView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *  设置H5游戏界面是否可见
     * @param isVisible 可见or不可见
     */
    public void setWebViewVisible(boolean isVisible){
        if (isVisible){
            webView.setVisibility(View.VISIBLE);
        }else{
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonMrSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wakeLock is created in onCreate, which runs before any onResume, so it is non-null here;
        // the FULL_WAKE_LOCK acquired below keeps the screen on until onPause releases it.
        CommonMrSdk.getInstance().onResume(this);
        // 禁止锁屏
        wakeLock.acquire();

        if (webViewProxy!=null){
            webViewProxy.getWebView().onResume();
        }
        // 下面这部分用于设置全屏沉浸式界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KITKAT (API 19) devices get the immersive sticky flag set; ICE_CREAM_SANDWICH (API
            // 14) to 18 devices only hide the navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
        }
        // The listener re-applies the flags whenever the system bars change visibility, so bars
        // the user reveals are hidden again; each resume replaces the previous listener.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here pairs with the acquire in onResume, keeping the wake lock's count
        // balanced across resume and pause cycles.
        CommonMrSdk.getInstance().onPause(this);
        // 解除禁止锁屏
        wakeLock.release();
        //webView onPause
        if (webViewProxy!=null){
            webViewProxy.getWebView().onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonMrSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonMrSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonMrSdk.getInstance().handleIntent(intent,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonMrSdk.getInstance().onActivityResult(requestCode,resultCode,data,this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: the SDK's own exit dialog is shown when it has one, otherwise a
        // local dialog whose confirm button ends the process through MrAppUtil.exitGameProcess and
        // whose cancel only dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出游戏
            if (CommonMrSdk.getInstance().hasExitGameDialog(this)){
                CommonMrSdk.getInstance().showExitGameDialog(this);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认退出游戏吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MrAppUtil.exitGameProcess(MainActivity.this);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, re-applies the same full-screen
        // flags as onResume.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
            }
        }
    }

    /**
     * Center-crops drawable resId to the screen and sets it as the view's background. The scale is
     * the larger of the width and height ratios so the image covers the screen: a 1000x1000 image
     * on a 1080x1920 screen scales by 1.92 to 1920x1920, then 420 px is cut from each side to
     * leave 1080x1920. A resource that fails to decode leaves the view unchanged.
     */
    public static void scaleImage(final Activity activity,final View view, int resId) {
        Point p = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(p);
        final int screenWidth = p.x;
        final int screenHeight = p.y;

        // 获取原始图片
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);

        if (bitmap == null) {
            return;
        }

        // 按比例获取最大缩放比例
        float scaleSize = Math.max(p.x * 1.0f / bitmap.getWidth() , p.y * 1.0f / bitmap.getHeight());
        final int newWidth = Math.round(bitmap.getWidth() * scaleSize);
        final int newHeight = Math.round(bitmap.getHeight() * scaleSize);

        final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        ViewTreeObserver vto = view.getViewTreeObserver();
        // This runs before the first draw of the view and returns true so the draw proceeds. It
        // removes itself, since setting the background schedules another draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A recycled bitmap is skipped without removing the listener, and the draw still
                // proceeds.
                if (newBitmap.isRecycled()) {
                    return true;
                }

                // Each offset is half the excess on its axis; an axis no larger than the screen
                // gets offset 0 below and is not cropped.
                int yOffset = (newBitmap.getHeight() - screenHeight) / 2;
                int xOffset = (newBitmap.getWidth() - screenWidth) / 2;

                if (yOffset <= 0) {
                    yOffset = 0;
                }
                if (xOffset <= 0) {
                    xOffset = 0;
                }

                // The crop takes twice the offset off each axis, so an odd excess keeps one extra
                // pixel: 1921 wide with offset 420 crops to 1081.
                Bitmap modifiedBitmap = Bitmap.createBitmap(newBitmap, xOffset, yOffset,
                        newBitmap.getWidth() - (2 * xOffset),
                        newBitmap.getHeight() - (2 * yOffset));
                // createBitmap may return the source itself when the crop covers it whole; a
                // collection is only requested when a separate cropped copy was made.
                if (!modifiedBitmap.equals(newBitmap)) {
                    System.gc();
                }
                BitmapDrawable bd = new BitmapDrawable(activity.getResources(), modifiedBitmap);
                view.setBackgroundDrawable(bd);
                view.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });
    }

    //设置全屏
    final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Only hides the navigation bar, for API 14 to 18 where the immersive flags in uiFlag19 are
     * unavailable.
     */
    private final int uiFlag14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * Set in onCreate and only used there to create wakeLock.
     */
    PowerManager powerManager = null;
    /**
     * Created in onCreate with the tag package name plus "lock"; acquired in onResume and released
     * in onPause.
     */
    PowerManager.WakeLock wakeLock = null;
}
