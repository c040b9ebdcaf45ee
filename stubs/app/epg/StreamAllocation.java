// Stand-in for the outside HTTP library's stream allocation: only its type is used.
package app.epg;

public final class StreamAllocation {
}
