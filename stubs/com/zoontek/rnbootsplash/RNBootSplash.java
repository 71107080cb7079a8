// Stand-in for react-native-bootsplash: the real library runs only inside the React Native host, which
// cannot start here. It keeps the one call the app makes: the splash drawable covers the activity's window.
package com.zoontek.rnbootsplash;

import android.app.Activity;

import androidx.annotation.DrawableRes;

public final class RNBootSplash {
    private RNBootSplash() {
    }

    public static void init(@DrawableRes int drawableResId, Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(drawableResId);
    }
}
