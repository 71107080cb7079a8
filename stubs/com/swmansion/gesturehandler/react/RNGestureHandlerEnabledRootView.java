// Stand-in for react-native-gesture-handler's root view: the real one hands touches to the gesture handler
// inside the React Native host, which cannot start here. It is a plain React root view.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
