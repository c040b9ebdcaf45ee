package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralredor.hoteltv.R;

import java.io.File;

/**
 * The dialog that offers to install a downloaded update.
 */
public class ApkUpdateDialogFactory {

    /**
     * @param description what the new version brings
     * @param versionName the new version's name
     * @param force       true when the update cannot be put off
     */
    public static DialogBase newInstance(String apkPath, String description, String versionName, boolean force) {
        ApkUpdateDialog dialog = new ApkUpdateDialog();
        Bundle args = new Bundle();
        args.putString("apk", apkPath);
        args.putString("description", description);
        args.putString("version", versionName);
        args.putBoolean("force", force);
        dialog.setArguments(args);
        dialog.setCancelable(!force);
        return dialog;
    }

    public static class ApkUpdateDialog extends DialogBase {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme())
                    .setTitle(getString(R.string.apk_update_title, args.getString("version")))
                    .setMessage(args.getString("description"))
                    .setPositiveButton(R.string.apk_update_install, (dialog, which) -> startActivity(
                            new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(new File(args.getString("apk"))), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            if (!args.getBoolean("force")) {
                builder.setNegativeButton(R.string.apk_update_later, null);
            }
            return builder.create();
        }
    }
}
