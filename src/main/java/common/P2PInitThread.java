/*
 * When started, runs the engine's init on its own thread, named P2PInit.
 */
package common;

public class P2PInitThread extends Thread {
    public final P2PEngine engine;

    public P2PInitThread(P2PEngine engine) {
        super("P2PInit");
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.init();
    }
}
