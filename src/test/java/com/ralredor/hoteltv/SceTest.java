/*
 * Tests the SCE side of the app. It covers SceManager starting, binding its service and calling
 * its listener, the parameter string it builds, and the port it falls back to when the service
 * cannot give one. It also covers the service-side helper, which parses the parameters, reports to
 * the local server and classifies the active network. Readiness is judged from broadcasts that
 * Robolectric records for the application.
 */
package com.ralredor.hoteltv;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import app.epg.ISceService;
import app.epg.SceManager;
import app.epg.SceServiceHelper;
import app.epg.SceUpgrader;

import com.dsj.scloud.SceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

public class SceTest extends LiveTestBase {
    static final String READY = "com.dsj.sce.action.sce_ready";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A ready broadcast counts only when its sce_flag extra equals this app's package name, so
     * broadcasts flagged for other packages are ignored.
     */
    boolean readySent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> READY.equals(i.getAction()) && app.getPackageName().equals(i.getStringExtra("sce_flag")));
    }

    @Test
    public void startBindsServiceAndListenerWaitsForConnectionAndOwnBroadcast() throws Exception {
        SceManager manager = SceManager.getInstance();
        // fired[0] counts listener calls. fired[1] counts calls that came before both the service
        // connection and this app's own ready broadcast were in place. The expected {1, 0}
        // therefore means one call, made only after both.
        int[] fired = {0, 0};
        manager.setListener(() -> {
            fired[0]++;
            fired[1] += manager.connected && readySent() ? 0 : 1;
        });
        manager.start(app, SceManager.buildParams("app1", "uuid1", "chan1"));
        app.sendBroadcast(new Intent(READY).putExtra("sce_flag", "other.app"));
        waitFor(() -> fired[0] > 0);
        // An extra idle after the first call lets any second listener call land, so the exact
        // count of 1 is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 0}, fired);
        assertEquals(6990, manager.getServicePort());
        SceUpgrader upgrader = SceUpgrader.instance;
        assertEquals("app1 uuid1 chan1", upgrader.appId + " " + upgrader.uuid + " " + upgrader.appChannel);
    }

    @Test
    public void paramsRulesAndPortFallback() throws Exception {
        ShadowBuild.setBrand("my tv");
        ShadowBuild.setManufacturer(null);
        ShadowBuild.setHardware("hw 1");
        String params = SceManager.buildParams("a b", "u", "c");
        // Worked through the rules: brand "my tv" becomes "MYTV", a null manufacturer gives
        // vendor=UNKNOWN, and hardware "hw 1" is percent-encoded as "hw%201". The app_id "a b" is
        // left raw.
        assertEquals("app_id=a b&uuid=u&port=6990&ostype=android&os_version=15&hwtype=hw%201&vendor=UNKNOWN"
                + "&brand=MYTV&app_channel=c", params);
        SceManager manager = SceManager.getInstance();
        manager.start(app, null);
        // With null params, start keeps only the ostype and hwtype parts. The hardware is
        // form-encoded here as "hw+1", unlike the %20 that buildParams uses.
        assertEquals("&ostype=android&hwtype=hw+1", manager.sceParams);
        manager.start(app, params);
        assertEquals(params, manager.sceParams);

        long[] port = {0};
        // through the proxy, as the SCE service's own process answers
        manager.sceService = new ISceService.Proxy(new ISceService.Stub() {
            public boolean isReady() {
                return false;
            }

            public long getPort() throws RemoteException {
                // Port 0 makes getPort throw. The assertions below show that a thrown
                // RemoteException and a port of -1 both give 6990, while a real port such as 8080
                // is passed through.
                if (port[0] == 0) {
                    throw new RemoteException();
                }
                return port[0];
            }
        });
        assertEquals(6990, manager.getServicePort());
        port[0] = -1;
        assertEquals(6990, manager.getServicePort());
        port[0] = 8080;
        assertEquals(8080, manager.getServicePort());
    }

    @Test
    public void helperParsesParamsReportsAndReadsNetworkType() throws Exception {
        SceService service = Robolectric.buildService(SceService.class).create().get();
        // Only well-formed key=value pairs reach extraParams. "flag" has no '=' and "uuid=1=2" has
        // two, so both are dropped. That is also why the upgrader's uuid stays null. sceParams
        // keeps the raw string and appends data_dir.
        service.onBind(new Intent().putExtra("sce_param", "uid=u1&flag&uuid=1=2&app_id=a")
                .putExtra("report_host_param", "report.media-service.example"));
        SceServiceHelper helper = service.helper;
        assertEquals(Map.of("uid", "u1", "app_id", "a"), helper.extraParams);
        assertEquals("uid=u1&flag&uuid=1=2&app_id=a&data_dir=" + app.getDir("datas", 0).getAbsolutePath(),
                helper.sceParams);
        assertNull(SceUpgrader.instance.uuid);
        assertEquals("http://api.upgrade-server.example/api/v1/plugin?module=sce", SceUpgrader.instance.upgradeUrl);
        // Waits for both the report request to /act on the local server and this app's ready
        // broadcast.
        waitFor(() -> server.received.containsKey("/act") && readySent());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Each row holds the connection type, the subtype, the expected networkType and the
        // expected networkClass. For example, LTE over mobile expects 2 and 5. A type of -1 stands
        // for no active network at all and expects 0 and 0.
        int[][] cases = {{TYPE_WIFI, 0, 3, 2}, {TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 2, 5},
                {TYPE_ETHERNET, 0, 1, 1}, {-1, 0, 0, 0}};
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(c[0] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            helper.checkNetworkInfo();
            assertArrayEquals(new int[]{c[2], c[3]}, new int[]{helper.networkType, helper.networkClass});
        }
    }
}
