// Stand-in for the design library's Snackbar (android.support.design.widget.Snackbar): a bar with the text and an
// action button at the bottom of the screen's content (or inside the view given when it is not in one).
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

    /** Shown until its action is pressed: the only length this stand-in has. */
    public static final int LENGTH_INDEFINITE = -2;

    private static final String TAG = "snackbar";

    private final ViewGroup parent;
    private final LinearLayout bar;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setTag(TAG);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding / 2, padding / 2, padding / 2);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Makes a bar for the view: the screen's content holds it, or else the view (or the view's parent). */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        View step = view;
        while (parent == null && step != null) {
            if (step.getId() == android.R.id.content && step instanceof FrameLayout) {
                parent = (ViewGroup) step;
            }
            step = step.getParent() instanceof View ? (View) step.getParent() : null;
        }
        if (parent == null) {
            parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        }
        return new Snackbar(parent, text);
    }

    /** The action button: takes the bar away and runs the listener. */
    public Snackbar setAction(CharSequence label, final View.OnClickListener listener) {
        Button action = new Button(parent.getContext());
        action.setText(label);
        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((ViewGroup) bar.getParent()).removeView(bar);
                listener.onClick(view);
            }
        });
        bar.addView(action);
        return this;
    }

    /** Shows the bar, in place of one shown before in the same place. */
    public void show() {
        View shown = parent.findViewWithTag(TAG);
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
