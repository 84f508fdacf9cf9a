// Stand-in for the support library's ActionBar (android.support.v7.app.ActionBar), wrapping the framework's.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void show() {
        bar.show();
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }
}
