/*
 * Stand-in for FreeReflection (me.weishu.reflection.Reflection).
 * Written from the app's calls; not the library's code. There are no hidden-API restrictions to lift
 * here, so unseal does nothing and reports success (0).
 */
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
