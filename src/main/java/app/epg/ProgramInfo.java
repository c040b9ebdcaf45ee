/*
 * Plain mutable record for a program entry: the MediaItem methods return position, availability,
 * logo URL, id and duration straight from public fields, while name, group and hidden have their
 * own getters outside that interface.
 */
package app.epg;

public class ProgramInfo implements MediaItem {

    public String name;
    public String id;
    public long duration;
    public String logoUrl;
    public String group;
    public int position;
    public boolean available;
    public boolean hidden;

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public boolean isHidden() {
        return hidden;
    }
}
