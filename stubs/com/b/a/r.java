// Stand-in for Volley's VolleyError (renamed com.b.a.r).
package com.b.a;

public class r extends Exception {

    public r(Throwable cause) {
        super(cause);
    }
}
