/*
 * Shows every channel from ChannelManager's valid groups as one flat list labelled with number and
 * name, and plays the one tapped.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ralredor.hoteltv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the channels of all groups that have any; the one picked plays.
 */
public class ChannelMenuDialog extends DialogBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<ChannelGroupInfo.Channel> channels = new ArrayList<>();
        // A null group list leaves the dialog empty instead of failing.
        List<ChannelGroupInfo.ChannelGroup> groups = ChannelManager.getInstance().validGroups;
        for (int i = 0; groups != null && i < groups.size(); i++) {
            channels.addAll(groups.get(i).channels);
        }
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channels.get(i).number + "  " + channels.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.channel_menu_title)
                .setItems(names, (dialog, which) -> ChannelManager.getInstance().playById(channels.get(which).getChannelId()))
                .create();
    }
}
