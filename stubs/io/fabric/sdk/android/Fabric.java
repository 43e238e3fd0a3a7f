// Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK) which no Maven package serves here; starts and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
