// Stand-in for Volley's Response (renamed com.b.a.m): its two listener types.
package com.b.a;

public final class m {

    /** Receives the reply. */
    public interface b_2<T> {
        void a(T reply);
    }

    /** Receives the error. */
    public interface a_2 {
        void a(r error);
    }
}
