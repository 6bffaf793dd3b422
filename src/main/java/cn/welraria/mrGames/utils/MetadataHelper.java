package cn.welraria.mrGames.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetadataHelper {

    /**
     * The game page's URL, with '@' between its query parameters.
     */
    public static final String H5_GAME_URL = "MR_H5_GAME_URL";

    public static String getH5GameUrl(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(H5_GAME_URL);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
