// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the game platform SDK's resource lookup: ids by name in the app's package.
 */
public class ResourceUtil {

    public static int getLayoutIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
