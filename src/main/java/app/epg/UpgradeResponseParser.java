package app.epg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the APK-update answer {"version_code", "version_name", "url", "description", "force"} into
 * a ProgramInfo: id is the APK's URL, name the version name, group the description, position the
 * version code, hidden the force flag; it is available when it is newer than this build.
 */
public class UpgradeResponseParser {

    public ProgramInfo parse(String json, int currentVersion) throws JSONException {
        JSONObject answer = new JSONObject(json);
        ProgramInfo info = new ProgramInfo();
        info.id = answer.optString("url");
        info.name = answer.optString("version_name");
        info.group = answer.optString("description");
        info.position = answer.optInt("version_code");
        info.hidden = answer.optBoolean("force");
        info.available = !info.id.isEmpty() && info.position > currentVersion;
        return info;
    }
}
