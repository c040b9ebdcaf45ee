package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralredor.hoteltv.R;
import com.ralredor.hoteltv.main.LiveActivity;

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
                    .setPositiveButton(R.string.apk_update_install, (dialog, which) -> {
                        File apk = new File(args.getString("apk"));
                        Intent install = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A file that is gone or no installer to open it: the update cannot be loaded.
                        if (!apk.isFile() || install.resolveActivity(requireContext().getPackageManager()) == null) {
                            if (LiveActivity.uiHandler != null) {
                                LiveActivity.uiHandler.sendEmptyMessage(20);
                            }
                        } else {
                            startActivity(install);
                        }
                    });
            if (!args.getBoolean("force")) {
                builder.setNegativeButton(R.string.apk_update_later, null);
            }
            return builder.create();
        }
    }
}
