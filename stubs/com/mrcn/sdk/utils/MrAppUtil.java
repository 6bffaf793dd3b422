// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.utils;

import android.app.Activity;
import android.os.Process;

/**
 * Stand-in for the game platform SDK's app helper.
 */
public class MrAppUtil {

    /**
     * Finishes the activity and ends the app's process.
     */
    public static void exitGameProcess(Activity act) {
        act.finish();
        Process.killProcess(Process.myPid());
    }
}
