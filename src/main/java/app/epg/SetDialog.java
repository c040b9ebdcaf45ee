/*
 * Shows a single-choice list of the two decoders with the current one checked. Picking one sets
 * the codec through PlayBack, reopens the current channel and closes the dialog.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ralredor.hoteltv.R;

/**
 * Chooses the hardware or the software decoder.
 */
public class SetDialog extends DialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PlayBack playBack = ChannelManager.getInstance();
        String[] items = {getString(R.string.decoder_hard), getString(R.string.decoder_soft)};
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.settings_title)
                .setSingleChoiceItems(items, ChannelManager.getInstance().mediaCodec == 1 ? 0 : 1, (dialog, which) -> {
                    if (which == 0) {
                        playBack.useHardPlayer();
                    } else {
                        playBack.useSoftPlayer();
                    }
                    // the channel on screen is opened again with the chosen decoder
                    ChannelManager.getInstance().resumePlayback();
                    dismissDialog();
                })
                .create();
    }
}
