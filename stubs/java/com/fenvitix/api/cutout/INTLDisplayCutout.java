// Stand-in for the INTL SDK's display cut-out helper (com.fenvitix.api.cutout): reads the
// activity window's cut-out and tells the observer.
package com.fenvitix.api.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

public class INTLDisplayCutout {
    private static INTLCutoutObserver observer;

    public static void setCutoutObserver(INTLCutoutObserver cutoutObserver) {
        observer = cutoutObserver;
    }

    public static void loadDisplayCutoutData() {
        Activity activity = INTLSDK.getActivityCur();
        DisplayCutout cutout = null;
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            cutout = insets != null ? insets.getDisplayCutout() : null;
        }
        INTLLog.i("loadDisplayCutoutData cutout " + cutout);
        if (observer != null) {
            if (cutout == null) {
                observer.onCutoutNotify(false, 0, 0, 0, 0);
            } else {
                observer.onCutoutNotify(true, cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
    }
}
