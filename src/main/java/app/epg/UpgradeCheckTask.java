/*
 * Runs the dispatcher's check off the main thread with the first options given. It then passes the
 * fetched APK, or null, to dispatch on the main thread.
 */
package app.epg;

import android.os.AsyncTask;

import java.io.File;

public class UpgradeCheckTask extends AsyncTask<UpgradeOptions, Void, File> {
    public final UpgradeChecker.ResultDispatcher dispatcher;

    public UpgradeCheckTask(UpgradeChecker.ResultDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    protected File doInBackground(UpgradeOptions... options) {
        return dispatcher.check(options[0]);
    }

    @Override
    protected void onPostExecute(File apk) {
        dispatcher.dispatch(apk);
    }
}
