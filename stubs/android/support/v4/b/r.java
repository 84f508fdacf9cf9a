// Stand-in for the support library's FragmentPagerAdapter (renamed android.support.v4.b.r).
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.util.SparseArray;

@SuppressWarnings("deprecation")
public abstract class r {

    private final n manager;
    private final SparseArray<i> pages = new SparseArray<i>();
    private i shown;

    public r(n manager) {
        this.manager = manager;
    }

    /** The page at the position. */
    public abstract i a(int position);

    /** The page's title. */
    public abstract CharSequence b(int position);

    /** The number of pages. */
    public abstract int b();

    /** For ViewPager: shows the page in the container, as a pager does. Each page is made once; the one
     *  shown before is hidden (its view stays as the user left it) and the new one added or shown.
     *  The change is carried out at once, so the page is in place when this returns. */
    public void showPage(int containerId, int position) {
        FragmentTransaction transaction = manager.fragments.beginTransaction();
        if (shown != null) {
            transaction.hide(shown);
        }
        i page = pages.get(position);
        if (page == null) {
            page = a(position);
            page.setShowsDialog(false);
            pages.put(position, page);
            transaction.add(containerId, page);
        } else {
            transaction.show(page);
        }
        shown = page;
        transaction.commit();
        manager.fragments.executePendingTransactions();
    }
}
