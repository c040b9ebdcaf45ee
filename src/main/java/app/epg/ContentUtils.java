package app.epg;

import android.util.Log;

import com.ralredor.hoteltv.entity.ContentEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EPG programs per EPG id. The EPG JSON is a list of {"title", "start", "end"}, times in epoch
 * milliseconds.
 */
public class ContentUtils {
    public static final Map<String, List<ContentEntity>> cache = new ConcurrentHashMap<>();

    public static List<ContentEntity> getContents(String epgId) {
        return cache.get(epgId);
    }

    /**
     * Parses and caches one channel's programs; null when the JSON is not a program list.
     */
    public static List<ContentEntity> putContents(String epgId, String json) {
        try {
            JSONArray items = new JSONArray(json);
            List<ContentEntity> programs = new ArrayList<>(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                programs.add(new ContentEntity(item.getString("title"), item.getLong("end")));
            }
            cache.put(epgId, programs);
            return programs;
        } catch (JSONException e) {
            Log.w("EPG", "bad program list for " + epgId, e);
            return null;
        }
    }

    /**
     * The titles of the program on now and of the one after it, by TimeProvider's clock.
     */
    public static List<String> getProgramTitles(List<ContentEntity> programs) {
        long now = TimeProvider.INSTANCE.currentTimeMillis();
        List<String> titles = new ArrayList<>(2);
        for (ContentEntity program : programs) {
            if (program.endTime > now && titles.size() < 2) {
                titles.add(program.title);
            }
        }
        return titles;
    }
}
