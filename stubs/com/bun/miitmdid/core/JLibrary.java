// Stand-in for the MSA OAID SDK's loader (a vendor library, not served): it keeps the context it is given.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx;
    }
}
