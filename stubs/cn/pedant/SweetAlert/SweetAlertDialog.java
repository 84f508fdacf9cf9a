// Stand-in for the SweetAlert library's SweetAlertDialog: title, content, a spinner while in progress, confirm and cancel buttons, built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    // types: 0 normal, 1 error, 2 success, 3 warning, 4 custom, 5 progress
    public static final int ERROR_TYPE = 1;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    // spinner settings
    public final ProgressHelper a = new ProgressHelper();
    // cancel listener; none set dismisses
    public OnSweetClickListener b;
    // confirm listener; none set dismisses
    public OnSweetClickListener c;

    private final TextView titleView;
    private final TextView contentView;
    private final ProgressBar spinner;
    private final Button confirmButton;
    private final Button cancelButton;
    private boolean showCancel;
    private int type;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner);

        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, dp(12), 0, dp(12));
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!runListener(false)) {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!runListener(true)) {
                    dismiss();
                }
            }
        });
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        a(type, true);
    }

    /** Runs the confirm (true) or cancel listener; false when none is set. */
    private boolean runListener(boolean confirm) {
        OnSweetClickListener listener = confirm ? c : b;
        if (listener == null) {
            return false;
        }
        listener.onClick(this);
        return true;
    }

    /** Title. */
    public SweetAlertDialog a(String text) {
        titleView.setText(text);
        return this;
    }

    /** Content. */
    public SweetAlertDialog b(String text) {
        contentView.setText(text);
        return this;
    }

    /** Cancel label; also shows the cancel button. */
    public SweetAlertDialog c(String text) {
        cancelButton.setText(text);
        return a(true);
    }

    /** Confirm label. */
    public SweetAlertDialog d(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** Shows or hides the cancel button. */
    public SweetAlertDialog a(boolean show) {
        showCancel = show;
        updateButtons();
        return this;
    }

    /** Changes the type; the progress type shows the spinner and no confirm button. */
    public void a(int type, boolean fromCreate) {
        this.type = type;
        spinner.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    /** Dismisses the dialog. */
    public void b(boolean fromCancel) {
        dismiss();
    }

    private void updateButtons() {
        boolean progress = type == PROGRESS_TYPE;
        confirmButton.setVisibility(progress ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /** Spinner settings. */
    public final class ProgressHelper {

        /** Spinner size in dp. */
        public void a(int size) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(size), dp(size));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            spinner.setLayoutParams(params);
        }
    }
}
