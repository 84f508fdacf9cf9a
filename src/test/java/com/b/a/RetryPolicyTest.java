package com.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** J19: the timeout doubles on the first failure, and the second failure is rethrown. */
public class RetryPolicyTest {

    @Test
    public void timeoutGrowsOnceThenTheErrorIsRethrown() throws r {
        d_2 policy = new d_2(50000);
        r first = new r(new Exception("first"));
        policy.a(first);
        assertEquals(100000, policy.a());
        assertEquals(1, policy.b());
        r second = new r(new Exception("second"));
        try {
            policy.a(second);
            fail("the second failure must reach the error listener");
        } catch (r thrown) {
            assertSame(second, thrown);
        }
    }
}
