package com.b.a;

/**
 * Retry policy with a fixed attempt limit. The timeout grows by a * d on each failed attempt, so
 * with d = 1 it doubles.
 */
public final class d_2 implements o {

    // current timeout in milliseconds
    private int a;
    // attempts allowed before the error is rethrown
    private final int c;
    // attempts made so far
    private int b;
    // factor by which the timeout grows after each attempt
    private final float d;

    public d_2() {
        this(2500);
    }

    /**
     * One retry is allowed and the growth factor is 1. For example, 2500 ms becomes 5000 ms after
     * the first failure.
     */
    public d_2(int timeoutMs) {
        this(timeoutMs, 1);
    }

    /**
     * As above with the given number of retries; 0 hands the first failure to the error listener,
     * so a request that moves money is never sent twice.
     */
    public d_2(int timeoutMs, int retries) {
        this.a = timeoutMs;
        this.c = retries;
        this.d = 1f;
    }

    @Override
    public final int a() {
        return a;
    }

    @Override
    public final int b() {
        return b;
    }

    @Override
    public final void a(r error) throws r {
        // The attempt is counted before the check. The first call returns, allowing one retry; the
        // second call throws.
        b++;
        // The compound assignment narrows the float product back to int.
        a += (a * d);
        if (!(b <= c)) {
            throw error;
        }
    }
}
