// Stand-in for the design library's TextInputLayout (android.support.design.widget.TextInputLayout): a column with
// its EditText and, below it, an error line.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The EditText it wraps. */
    public EditText getEditText() {
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) instanceof EditText) {
                return (EditText) getChildAt(index);
            }
        }
        return null;
    }

    public void setError(CharSequence error) {
        errorLine().setText(error);
    }

    /** Shows or hides the error line. */
    public void setErrorEnabled(boolean enabled) {
        errorLine().setVisibility(enabled ? VISIBLE : GONE);
    }

    private TextView errorLine() {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            errorView.setVisibility(GONE);
            addView(errorView);
        }
        return errorView;
    }
}
