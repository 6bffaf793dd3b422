package cn.welraria.mrGames.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class MrH5Log {

    public static final String TAG = "MrH5Log";

    public static void show(String msg) {
        Log.d(TAG, msg);
    }
}
