package app.epg;

/**
 * One channel's EPG request: the plugin's answer is cached for the EPG id and handed to the program
 * guide; a failure leaves the guide's placeholders.
 */
public class ContentRequest implements EpgResultCallback {
    public final String epgId;
    public final PlayBillCallback callback;

    public ContentRequest(String epgId, PlayBillCallback callback) {
        this.epgId = epgId;
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        callback.view.onProgramsLoaded(null);
    }

    @Override
    public void onReceive(String json) {
        callback.view.onProgramsLoaded(ContentUtils.putContents(epgId, json));
    }
}
