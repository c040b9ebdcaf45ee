// Stand-in for the outside HTTP library's failed-route record: ConnectionPool only creates it.
package app.epg;

public final class RouteDatabase {
}
