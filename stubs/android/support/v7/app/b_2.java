// Stand-in for the support library's older activity base (renamed android.support.v7.app.b_2), an f.
package android.support.v7.app;

public class b_2 extends f {
}
