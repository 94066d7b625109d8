/*
 * Reports the running device's Android API level from the platform build constants.
 */
package app.util;

import android.os.Build;

public class AndroidVersion {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
