// Stand-in for the support library's FragmentPagerAdapter (android.support.v4.app.FragmentPagerAdapter).
package android.support.v4.app;

import android.util.SparseArray;

@SuppressWarnings("deprecation")
public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;
    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
    private Fragment shown;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /** The page at the position. */
    public abstract Fragment getItem(int position);

    public abstract CharSequence getPageTitle(int position);

    public abstract int getCount();

    /** For ViewPager: shows the page in the container, as a pager does. Each page is made once; the one
     *  shown before is hidden (its view stays as the user left it) and the new one added or shown.
     *  The change is carried out at once, so the page is in place when this returns. */
    public void showPage(int containerId, int position) {
        android.app.FragmentTransaction transaction = manager.fragments.beginTransaction();
        if (shown != null) {
            transaction.hide(shown.host);
        }
        Fragment page = pages.get(position);
        if (page == null) {
            page = getItem(position);
            page.host.setShowsDialog(false);
            pages.put(position, page);
            transaction.add(containerId, page.host);
        } else {
            transaction.show(page.host);
        }
        shown = page;
        transaction.commit();
        manager.fragments.executePendingTransactions();
    }
}
