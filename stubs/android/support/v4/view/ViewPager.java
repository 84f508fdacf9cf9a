// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): the adapter's titles as a row of
// tabs on top, the current page below.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Shows one adapter page at a time in a frame under a scrollable row of title buttons, switching
 * pages through the adapter's showPage.
 */
public class ViewPager extends LinearLayout {

    private FragmentPagerAdapter adapter;
    private LinearLayout tabs;
    private FrameLayout pages;
    private int current = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the adapter's titles as tabs and its first page. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        HorizontalScrollView tabScroller = new HorizontalScrollView(getContext());
        tabScroller.setFillViewport(true);
        tabs = new LinearLayout(getContext());
        for (int position = 0; position < adapter.getCount(); position++) {
            final int page = position;
            Button tab = new Button(getContext());
            tab.setText(adapter.getPageTitle(position));
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
        tabScroller.addView(tabs);
        addView(tabScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pages = new FrameLayout(getContext());
        pages.setId(View.generateViewId());
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        setCurrentItem(0, false);
    }

    /** Switches to the page. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored and the switch is immediate, unlike the support library's
        // ViewPager, which animates it when true.
        if (item == current) {
            return;
        }
        current = item;
        for (int position = 0; position < tabs.getChildCount(); position++) {
            tabs.getChildAt(position).setSelected(position == item);
            tabs.getChildAt(position).setAlpha(position == item ? 1f : 0.6f);
        }
        adapter.showPage(pages.getId(), item);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }
}
