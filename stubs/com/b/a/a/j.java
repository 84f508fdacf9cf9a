// Stand-in for Volley's Volley helper (renamed com.b.a.a.j).
package com.b.a.a;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.b.a.l;

public final class j {

    /** A new request queue. */
    public static l a(Context context) {
        return new l(Volley.newRequestQueue(context));
    }
}
