// Stand-in for the push service client's logger, whose library can't be had here: it writes to
// android.util.Log.
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {
    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
