// Stand-in for the percent library's PercentRelativeLayout (android.support.percent.PercentRelativeLayout), a RelativeLayout.
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
