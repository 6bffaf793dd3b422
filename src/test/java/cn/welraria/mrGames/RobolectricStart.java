/*
 * Prints what it finds instead of asserting, so nothing in its output can fail it; only an
 * exception ends it early.
 */
package cn.welraria.mrGames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric, its host here: launches the activity the manifest's launcher
 * intent names, lets the SDK init finish, and prints what the WebView loaded and which layer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RobolectricStart {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.welraria.mrGames");
        // The activity class comes from the launcher intent's component by reflection, so the run
        // follows whatever the manifest marks as launcher; asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(cls, launcher).setup().get();
        // Idling lets the init success CommonMrSdk posts to the main handler run before the flag
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();

        // getView unwraps the platform WebView whose shadow recorded the load.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                act.findViewById(act.getResources().getIdentifier("webview", "id", act.getPackageName()))).getView());
        System.out.println("loaded URL: " + web.getLastLoadedUrl());
        System.out.println("bridge: window." + WebViewProxy.JS_NAME + " -> "
                + web.getJavascriptInterface(WebViewProxy.JS_NAME).getClass().getName());
        for (String name : new String[]{"loading_bg", "loading_gif_bg", "webview"}) {
            View v = act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
            // Each visible layer is printed, so no lines or several may appear.
            if (v.getVisibility() == View.VISIBLE) {
                System.out.println("shown layer: " + name);
            }
        }
        System.out.println("SDK init done: " + MainActivity.isMaoerInitSuccess());
    }
}
