/*
 * Binds the app to the SCE background service and tells a listener once the service is both bound
 * and has announced it is ready. start builds a query-style parameter string, registers
 * ReadyReceiver for the ready broadcast and binds SceService or SceServiceCompat.
 * ConnectionCallback sets connected and the binder, ReadyReceiver sets ready, and each then calls
 * tryNotifyReady, which fires onReady only when both flags hold and a listener is set. setListener
 * and setUpgradeHost belong before start, because the upgrade host is copied into the bind intent
 * there.
 */
package app.epg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dsj.scloud.SceService;
import com.dsj.scloud.SceServiceCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SceManager {
	public static final int DEFAULT_SERVICE_PORT = 6990;
	public static String upgradeHost;
	private final static String PARAMS_FORMAT = "app_id=%s&uuid=%s&port=%s&ostype=android&os_version=%s&hwtype=%s&vendor=%s&brand=%s&app_channel=%s";
	public static SceManager instance;
	public ISceService sceService;
	public String sceParams;
	public boolean connected;
	public boolean ready;
	public Context appContext;
	public ConnectionCallback connection;
	public SceStateListener listener;
	public ReadyReceiver readyReceiver;

	/**
	 * Lazily creates the single shared manager; the second null check inside the lock stops two
	 * threads that both saw null from creating two.
	 */
	public static SceManager getInstance() {
		if(instance == null) {
			synchronized(SceManager.class) {
				if(instance == null) {
					instance = new SceManager();
				}
			}
		}
		return instance;
	}

	public static String buildParams(String appId, String userId, String channel) {
		String os_version = Uri.encode(Build.VERSION.RELEASE);
		String hwtype = Uri.encode(CommonUtil.getHardwareType());
		String brand = TextUtils.isEmpty(Build.BRAND)?"unknown":Build.BRAND;
		brand = Uri.encode(brand.replaceAll(" ","").toUpperCase());
		String vendor  = TextUtils.isEmpty(Build.MANUFACTURER) ? "unknown" : Build.MANUFACTURER;
		vendor = Uri.encode(vendor.replaceAll(" ","").toUpperCase());
		// Example: appId "a", userId "u", channel "c" gives
		// app_id=a&uuid=u&port=6990&ostype=android&... with spaces removed from brand and vendor
		// and the text upper-cased. A manufacturer "Foo Bar" becomes vendor=FOOBAR, and an empty
		// one becomes UNKNOWN.
		return String.format(PARAMS_FORMAT,appId,userId,DEFAULT_SERVICE_PORT,os_version,hwtype,vendor,brand,channel);
	}

	// Set the upgrade host.
	public static void setUpgradeHost(String host) {
		upgradeHost = host;
	}

	public static void setLogLevel(boolean debugMode) {
		if(debugMode) {
			SceLog.logLevel = 3;
		}
	}
	
	public void setListener(SceStateListener listener) {
		this.listener = listener;
	}

	// Binds the SCE service with the given parameters.
	public void start(Context context, String params) {
		if (TextUtils.isEmpty(params)) {
			params = "";
		}
		// Missing ostype and hwtype keys are appended, so an empty params becomes
		// "&ostype=android&hwtype=..." with a leading ampersand.
		if (!params.contains("ostype=")) {
			params = params + "&ostype=android";
		}
		if (!params.contains("hwtype=")) {
			try {
				params = params + "&hwtype=" + URLEncoder.encode(CommonUtil.getHardwareType(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				params = params + "&hwtype=unknown";
			}
		}

		sceParams = params;
		appContext = context.getApplicationContext();
		connection = new ConnectionCallback();
		
		// When an earlier bind is still connected and the service reports ready, no new bind or
		// receiver is made; only the listener notification is retried.
		if (connected) {
			boolean isReady = false;
			try {
				if (sceService != null) {
					isReady = sceService.isReady();
				}
			} catch (RemoteException e) {
				SceLog.error("[SceManager.isReady] " + e);
				isReady = false;
			}

			if (isReady) {
				SceLog.info("[SceManager.start] SceService already bind, ignore.");
				tryNotifyReady();
				return;
			}
		}
		
		// The receiver is registered once and stays registered until tryNotifyReady unregisters it
		// after a successful notification.
		if(readyReceiver == null) {
			readyReceiver = new ReadyReceiver();
			appContext.registerReceiver(readyReceiver, new IntentFilter("com.dsj.sce.action.sce_ready"));
		}

		try {
			Intent intent;
			if(CommonUtil.useCompatService(appContext)) {
				intent = new Intent(appContext, SceServiceCompat.class);
			} else {
				intent = new Intent(appContext, SceService.class);
			}
			intent.putExtra("sce_param", this.sceParams);
			intent.putExtra("upgrade_host_param", upgradeHost);

			intent.putExtra("report_host_param", (String) null);

			boolean bindResult = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			SceLog.info("[SceManager.start] bind SceService, result: " + bindResult);
		} catch (Exception e) {
			SceLog.error("[SceManager.start] " + e);
		}
	}

	public long getServicePort() {
		long port = 0;
		try {
			if (sceService != null) {
				port = sceService.getPort();
			}
		} catch (RemoteException e) {
			SceLog.error("[SceManager.getServicePort] " + e);
		}

		// A missing service, a remote failure, zero or a negative port all fall back to
		// DEFAULT_SERVICE_PORT.
		if (port <= 0) {
			port = DEFAULT_SERVICE_PORT;
		}

		// appContext is set only by start, so this must not be called before start.
		SceLog.d("[SceManager.getServicePort] get SCE service port: " + port + ", pkgName: " + appContext.getPackageName());
		return port;
	}
	
	/* Local service connection implementation. Used to interact with the SCE service */
	public class ConnectionCallback implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			sceService = ISceService.Stub.asInterface(binder);
			connected = true;
			
			if(sceService != null) {
				SceLog.info("[SceServiceConnection.onReady] SCE service is connected.");
				tryNotifyReady();
			} else {
				SceLog.info("[SceServiceConnection.onReady] SCE service connect failed.");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			SceLog.info("[SceServiceConnection.onServiceDisconnected] SCE service is disconnected");
			sceService = null;
			// Clearing ready as well means a new ready broadcast is needed before onReady can fire
			// again after a reconnect.
			connected = false;
			ready = false;
		}
	}
	
	public class ReadyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String flag = intent.getStringExtra("sce_flag");
				
				SceLog.info("[SceReadyBroadcastReceiver.onReceive] broadcast action: " + action + ","
						+ "service flag: " + flag);
				
				// Only broadcasts whose sce_flag equals this app's package name count, so a ready
				// broadcast with the same action meant for another app is ignored.
				if("com.dsj.sce.action.sce_ready".equals(action) && appContext.getPackageName().equals(flag)) {
					ready = true;
					tryNotifyReady();
				}
			} catch(Exception e) {
				SceLog.error(e.toString());
			}
		}
	}
	
	public final void tryNotifyReady() {
		if(ready && connected && listener != null) {
			// After this, ready broadcasts are no longer received until start registers a new
			// receiver.
			if(readyReceiver != null) {
				appContext.unregisterReceiver(readyReceiver);
				readyReceiver = null;
			}
			
			listener.onReady();
		}
	}
}
