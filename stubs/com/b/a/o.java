// Stand-in for Volley's RetryPolicy (renamed com.b.a.o).
package com.b.a;

public interface o {

    /** Timeout of the current attempt in milliseconds. */
    int a();

    /** Retries made so far. */
    int b();

    /** Prepares the next attempt, or throws the error when no retry is left. */
    void a(r error) throws r;
}
