// Stand-in for Volley's StringRequest (renamed com.b.a.a.i).
package com.b.a.a;

import com.b.a.k;
import com.b.a.m;

public class i extends k<String> {

    public i(int method, String url, m.b_2<String> listener, m.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }
}
