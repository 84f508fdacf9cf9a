// Stand-in for Volley's Request (renamed com.b.a.k); the queue l hands it on to the served Volley jar.
package com.b.a;

import java.util.Map;

public abstract class k<T> {

    // whether the reply may be cached
    public boolean g = true;
    // retry policy; the default allows one retry after 2500 ms
    public o j = new d_2();
    // tag
    public Object l;

    // method (0 GET, 1 POST), URL and the two listeners, read by the queue
    final int a;
    final String b;
    final m.b_2<T> d;
    final m.a_2 e;

    protected k(int method, String url, m.b_2<T> listener, m.a_2 errorListener) {
        a = method;
        b = url;
        d = listener;
        e = errorListener;
    }

    /** Form parameters of a POST; null sends no body. */
    protected Map<String, String> c() {
        return null;
    }
}
