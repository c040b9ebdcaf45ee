// Stand-in for the JNI front of the native SCE engine (libsce.so, not here). Its n* methods are the
// engine's native entry points: with no library loaded they cannot run, so the code's own
// no-library path runs. Until a service is started there is no port.
package com.dsj.scloud;

public class SceAgent {
    public long handle;

    public long getPort() {
        return handle > 0 ? nGetPort(handle) : 0;
    }

    public native long nStartService(String params);

    public native long nStopService(long handle);

    public native long nGetPort(long handle);

    public native String nGetPlayUrl(String origin, String format);

    public native String nGetVersionName();

    public native int nGetVersionCode();
}
