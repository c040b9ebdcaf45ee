package app.epg;

import androidx.fragment.app.DialogFragment;

/**
 * The app's dialogs. They are shown at once, so the next lookup by tag finds them and they never
 * stack.
 */
public class DialogBase extends DialogFragment {

    public void setDialogStyle(int style, int theme) {
        setStyle(style, theme);
    }

    public void show(FragmentHost host, String tag) {
        if (!isAdded()) {
            showNow(host.manager, tag);
        }
    }

    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
