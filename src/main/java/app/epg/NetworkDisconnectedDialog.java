/*
 * A dialog whose only content is the network-disconnected message, with no buttons, shown in the
 * dialog base's theme.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ralredor.hoteltv.R;

public class NetworkDisconnectedDialog extends DialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setMessage(R.string.network_disconnected)
                .create();
    }
}
