// Stand-in for the SweetAlert dialog under its short name (cn.pedant.SweetAlert.d_2), with listener type a_2.
package cn.pedant.SweetAlert;

import android.content.Context;

public class d_2 extends SweetAlertDialog {

    public interface a_2 {
        void a(d_2 dialog);
    }

    // confirm and cancel listeners of this name; none set dismisses
    public a_2 c;
    public a_2 b;

    public d_2(Context context) {
        super(context);
    }

    @Override
    boolean runListener(boolean confirm) {
        a_2 listener = confirm ? c : b;
        if (listener == null) {
            return false;
        }
        listener.a(this);
        return true;
    }
}
