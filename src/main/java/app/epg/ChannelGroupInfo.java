/*
 * Turns the channels API JSON into groups of Channel objects, keeping the order of the groups and
 * of the channels within each group.
 */
package app.epg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the channels API: {"groups": [{"channels": [{"id", "name", "number",
 * "epg_id", "url", "poster"}]}]}.
 */
public class ChannelGroupInfo {

    public static List<ChannelGroup> parse(String json) throws JSONException {
        // A missing groups array throws JSONException, so such a reply fails the whole parse
        // instead of giving an empty list.
        JSONArray groups = new JSONObject(json).getJSONArray("groups");
        List<ChannelGroup> result = new ArrayList<>(groups.length());
        for (int i = 0; i < groups.length(); i++) {
            JSONObject item = groups.getJSONObject(i);
            ChannelGroup group = new ChannelGroup();
            // A group without a channels array still becomes an empty group, so group positions
            // stay aligned with the JSON.
            JSONArray channels = item.optJSONArray("channels");
            for (int j = 0; channels != null && j < channels.length(); j++) {
                JSONObject c = channels.getJSONObject(j);
                Channel channel = new Channel();
                // Only id is required. The other fields fall back to the org.json defaults: an
                // empty string for text and 0 for number, so a channel without a number gets 0.
                channel.channelId = c.getString("id");
                channel.name = c.optString("name");
                channel.number = c.optInt("number");
                channel.epgId = c.optString("epg_id");
                channel.url = c.optString("url");
                channel.poster = c.optString("poster");
                group.channels.add(channel);
            }
            result.add(group);
        }
        return result;
    }

    public static class Channel {
        public String channelId;
        public String name;
        public int number;
        public String epgId;
        public String url;
        public String poster;

        public String getChannelId() {
            return channelId;
        }

        public String getName() {
            return name;
        }

        public String getEpgId() {
            return epgId;
        }
    }

    public static class ChannelGroup {
        public final List<Channel> channels = new ArrayList<>();
    }
}
