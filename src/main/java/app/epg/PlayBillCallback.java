/*
 * Holds the PlayBillView given at construction.
 */
package app.epg;

import com.ralredor.hoteltv.ui.PlayBillView;

public class PlayBillCallback {
    public final PlayBillView view;

    public PlayBillCallback(PlayBillView view) {
        this.view = view;
    }
}
