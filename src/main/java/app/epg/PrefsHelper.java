/*
 * Opens the named private preferences file and keeps one editor for it; edits through it are
 * stored only when applied or committed.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public final SharedPreferences sharedPreferences;
    public final SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
}
