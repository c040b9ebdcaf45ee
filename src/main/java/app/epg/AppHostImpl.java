/*
 * An AppHost that carries one LoadWaiter, made with the object.
 */
package app.epg;

public class AppHostImpl implements AppHost {
    public final LoadWaiter waiter = new LoadWaiter();
}
