// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import com.google.gson.Gson;
import com.mrcn.sdk.callback.MrCallback;
import com.mrcn.sdk.entity.MrError;
import com.mrcn.sdk.entity.MrInitEntity;
import com.mrcn.sdk.entity.MrPayEntity;
import com.mrcn.sdk.entity.MrRoleEntity;
import com.mrcn.sdk.entity.response.ResponseLoginData;

/**
 * Signs in a guest, takes no payment and writes role reports to Android's log.
 */
public class CommonMrSdk {

    public static final String TAG = "CommonMrSdk";
    public static final int CODE_UNPAID = 1001;

    private static final CommonMrSdk INSTANCE = new CommonMrSdk();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MrCallback<Void> mLogoutCallback;
    private boolean mPaid;

    public static CommonMrSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Billing answers unpaid unless a test sets it to paid. Tests alone call this.
     */
    public void setPaidForTest(boolean paid) {
        mPaid = paid;
    }

    public void init(Activity act, MrInitEntity entity, MrCallback<Void> callback) {
        succeedOnMain(callback, null);
    }

    /**
     * Signs in a guest: a uid made once per install, the sign-in time and a vsign of the two.
     */
    public void loginWithUI(Activity act, MrCallback<ResponseLoginData> callback) {
        SharedPreferences prefs = act.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        String uid = prefs.getString("guestUid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("guestUid", uid).commit();
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        succeedOnMain(callback, new ResponseLoginData(time, uid, md5(uid + time)));
    }

    public void pay(Activity act, MrPayEntity entity, MrCallback<Void> callback) {
        if (mPaid) {
            callback.onSuccess(null);
        } else {
            callback.onFail(new MrError(CODE_UNPAID, "unpaid: the billing stand-in takes no payment for order "
                    + (entity == null ? null : entity.cpOrderId)));
        }
    }

    public void registerLogout(Activity act, MrCallback<Void> callback) {
        mLogoutCallback = callback;
    }

    /**
     * Signs the guest out, then reports the logout to the callback kept by registerLogout.
     */
    public void logOut(Activity act, MrCallback<Void> callback) {
        callback.onSuccess(null);
        if (mLogoutCallback != null) {
            mLogoutCallback.onSuccess(null);
        }
    }

    public void sendRoleCreateData(Activity act, MrRoleEntity role) {
        Log.i(TAG, "role create: " + new Gson().toJson(role));
    }

    public void sendRoleLoginData(Activity act, MrRoleEntity role) {
        Log.i(TAG, "role login: " + new Gson().toJson(role));
    }

    public boolean hasExitGameDialog(Activity act) {
        return false;
    }

    public void showExitGameDialog(Activity act) {
    }

    public void onRestart(Activity act) {
    }

    public void onResume(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onDestroy(Activity act) {
    }

    public void handleIntent(Intent intent, Activity act) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity act) {
    }

    /**
     * Answers success on the main thread, after the call has returned.
     */
    private <T> void succeedOnMain(final MrCallback<T> callback, final T value) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
