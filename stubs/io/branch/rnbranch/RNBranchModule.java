// Stand-in for react-native-branch: the real module opens a session with the Branch link service from inside
// the React Native host, neither of which can run here. It takes the calls the app makes and does nothing.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class RNBranchModule {
    private RNBranchModule() {
    }

    public static void initSession(Uri data, Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }
}
