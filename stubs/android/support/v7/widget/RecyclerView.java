// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): a scrolling column
// that lays out every row of its adapter.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    private final LinearLayout rows;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(a_2 adapter) {
        rows.removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            u holder = adapter.a(rows);
            holder.position = position;
            adapter.a(holder, position);
            rows.addView(holder.a);
        }
    }

    /** The adapter. */
    public abstract static class a_2 {
        /** The number of rows. */
        public abstract int a();

        /** Makes a row's holder. */
        public abstract u a(ViewGroup parent);

        /** Fills the holder for the position. */
        public abstract void a(u holder, int position);
    }

    /** A row's holder. */
    public abstract static class u {
        /** The row's view. */
        public final View a;
        int position;

        public u(View itemView) {
            a = itemView;
        }

        /** The row's position. */
        public final int d() {
            return position;
        }
    }
}
