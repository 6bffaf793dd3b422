/*
 * Drives MainActivity under Robolectric and checks what the player and the page see: which layer
 * shows, what the WebView loaded and the JavaScript it last evaluated. Each test calls the bridge
 * object on the WebView directly, as the page would, then reads the page's answer out of the last
 * evaluated script. Init and login answers that CommonMrSdk posts to the main handler arrive only
 * after the looper is idled, while pay and logOut answer within the call.
 */
package cn.welraria.mrGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mrcn.common.CommonMrSdk;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity act;

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.welraria.mrGames");
    }

    /**
     * setup runs create, start and resume, and idling afterwards runs the callbacks CommonMrSdk
     * posted, such as the init success; the other helpers need the controller and act fields this
     * sets.
     */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        act = controller.get();
        idle();
        return act;
    }

    private static void idle() {
        // Runs only what is due at the current clock, so delayed tasks like the four second timer
        // wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(String name) {
        return act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
    }

    private ShadowWebView web() {
        // The wrapper WebView hands out its platform WebView through getView, and the cast reaches
        // the Robolectric shadow that records loads, evaluated scripts and interfaces.
        return shadowOf((android.webkit.WebView) ((WebView) view("webview")).getView());
    }

    private AppJavascriptInterface bridge() {
        return (AppJavascriptInterface) web().getJavascriptInterface(WebViewProxy.JS_NAME);
    }

    /** The JSON the page's function got in its last call. */
    private JsonObject pageGot(String function) {
        // callJsFuction builds function('arg'), so CommonMrSdk.payResult('{...}') drops the name
        // plus two characters at the front and two at the end, leaving the JSON; its escapes for
        // backslashes and apostrophes are not undone, so the answer must contain neither.
        String js = web().getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(function + "('") && js.endsWith("')"));
        return JsonParser.parseString(js.substring(function.length() + 2, js.length() - 2)).getAsJsonObject();
    }

    private void assertLayers(boolean bg, boolean gif, boolean webView) {
        assertEquals(bg, view("loading_bg").getVisibility() == View.VISIBLE);
        assertEquals(gif, view("loading_gif_bg").getVisibility() == View.VISIBLE);
        assertEquals(webView, view("webview").getVisibility() == View.VISIBLE);
    }

    @Test
    public void launchShowsBackgroundLoadsMetadataUrlAndAsksPermissions() {
        launch();
        assertLayers(true, false, false);
        assertEquals("http://localhost:8080/index.html?platform=android&version=1", web().getLastLoadedUrl());
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // List.of equality is order-sensitive, so the permissions must be asked for in exactly
        // this order.
        assertEquals(1000, asked.requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
    }

    @Test
    public void resumeHoldsWakeLockAndFullScreenPauseReleases() {
        launch();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(act.uiFlag19, act.getWindow().getDecorView().getSystemUiVisibility());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void backgroundIsCenterCroppedToTheScreen() {
        launch();
        // the 1000x1000 placeholder scales by 1.92 to 1920x1920 and is cropped to 1080x1920
        Bitmap bg = ((BitmapDrawable) view("loading_bg").getBackground()).getBitmap();
        assertEquals(1080, bg.getWidth());
        assertEquals(1920, bg.getHeight());
    }

    @Test
    public void pageInitIsQueuedUntilSdkInitSucceeds() throws Exception {
        // The init flag is static and outlives one activity, so it is reset by reflection;
        // setBoolean takes null because the field belongs to the class.
        Field initDone = MainActivity.class.getDeclaredField("isMaoerInitSuccess");
        initDone.setAccessible(true);
        initDone.setBoolean(null, false); // as in a new process
        // Only create runs and nothing is idled, so the init success is still pending when the
        // page calls init.
        act = Robolectric.buildActivity(MainActivity.class, launcher()).create().get();

        bridge().init("");
        assertEquals("CommonMrSdk.initSdk('android')", web().getLastEvaluatedJavascript());
        // Idling runs the success that CommonMrSdk.init posted, after which the queued initResult
        // call reaches the page.
        idle();
        assertEquals("success", pageGot("CommonMrSdk.initResult").get("result").getAsString());

        // A second init finds the flag already set, and the page's last call must still be a
        // successful initResult.
        bridge().init("");
        assertEquals("success", pageGot("CommonMrSdk.initResult").get("result").getAsString());
    }

    @Test
    public void loginAnswersPageThenShowsSpinnerThenGameAfterFourSeconds() {
        launch();
        bridge().loginWithUI("");
        idle();
        JsonObject got = pageGot("CommonMrSdk.loginWithUIResult");
        assertEquals("success", got.get("result").getAsString());
        JsonObject data = got.getAsJsonObject("data");
        // CommonMrSdk makes the uid 32 hex digits from a UUID without dashes, the time in seconds
        // and the vsign an MD5 hex of uid plus time, so none of them is empty.
        for (String key : new String[]{"mTime", "mUid", "mVsign"}) {
            assertFalse(key, data.get(key).getAsString().isEmpty());
        }
        assertLayers(false, true, false);
        // The clock moves 3999 ms and the spinner still shows; one more millisecond reaches 4000
        // ms, when the timer shows the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertLayers(false, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertLayers(false, false, true);
    }

    @Test
    public void payAnswersUnpaidUnlessBillingIsSetPaid() {
        launch();
        // pay answers within the call, so no idling is needed; unpaid, the message names the order
        // id.
        bridge().pay("{\"cpOrderId\":\"order-7\",\"productId\":\"gem60\",\"price\":600}");
        JsonObject got = pageGot("CommonMrSdk.payResult");
        assertEquals("fail", got.get("result").getAsString());
        assertTrue(got.getAsJsonObject("data").get("msg").getAsString().contains("order-7"));

        // The SDK is one shared instance, so the finally block restores unpaid for later tests.
        CommonMrSdk.getInstance().setPaidForTest(true);
        try {
            bridge().pay("{\"cpOrderId\":\"order-8\"}");
            assertEquals("success", pageGot("CommonMrSdk.payResult").get("result").getAsString());
        } finally {
            CommonMrSdk.getInstance().setPaidForTest(false);
        }
    }

    @Test
    public void logOutAndRegisteredLogoutClearIntentAndResetLayers() {
        launch();
        bridge().loginWithUI("");
        idle();
        bridge().logOut("");
        assertEquals("success", pageGot("CommonMrSdk.logOutResult").get("result").getAsString());
        assertNull(act.getIntent().getAction());
        assertLayers(true, false, false);

        // Once registered, logOut answers logOutResult first and then the registered callback, so
        // registerLogoutResult is the last script evaluated.
        bridge().registerLogout("");
        bridge().loginWithUI("");
        idle();
        bridge().logOut("");
        assertEquals("success", pageGot("CommonMrSdk.registerLogoutResult").get("result").getAsString());
        assertLayers(true, false, false);
    }

    @Test
    public void roleReportsReachTheSdk() {
        launch();
        bridge().sendRoleCreateData("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":1}");
        bridge().sendRoleLoginData("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":2}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(CommonMrSdk.TAG);
        // Gson writes fields in declaration order and leaves out nulls, so the unset server fields
        // vanish and .* covers the roleId before the name.
        assertTrue(logs.get(logs.size() - 2).msg.matches("role create: .*\"roleName\":\"hero\",\"roleLevel\":1.*"));
        assertTrue(logs.get(logs.size() - 1).msg.matches("role login: .*\"roleName\":\"hero\",\"roleLevel\":2.*"));
    }

    @Test
    public void backKeyAsksToConfirmCancelKeepsPlayingConfirmExits() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Returning true means the back key is consumed and a confirm dialog shows instead of the
        // app closing.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());

        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Confirm finishes the activity and kills the process; ShadowProcess records the kill
        // rather than ending the test JVM.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
