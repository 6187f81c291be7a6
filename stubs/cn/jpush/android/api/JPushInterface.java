// Stand-in for the JPush push service SDK (not served by any registry here): no push server is
// reached; init only logs that the app started push.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static void init(Context context) {
        Log.i("JPushInterface", "push started for " + context.getPackageName());
    }
}
