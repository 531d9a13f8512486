/*
 * Applies the saved language to the resources, registers the screen with the application, and then
 * hands over to the subclass. Teardown runs the subclass hook before the platform's onDestroy. A
 * subclass that overrides onDestroyMethod must call super, or its screen stays in MyApplication's
 * list.
 */
package cn.dalrario.weinan.travel;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.dalrario.weinan.travel.application.MyApplication;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Base of every screen. onCreate runs onCreateMethod, where each screen sets its content view;
 * onDestroy runs onDestroyMethod. Each screen is registered with MyApplication while it lives,
 * so MyApplication.exitActivity can close them all.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language chosen on the home page ("US" or "CHINESE") holds for every screen, also
		// after the app is started again.
		String language = ShardUtils.getPrefString(this, "language", "");
		// Applied before onCreateMethod, so the subclass's setContentView already uses that
		// language. An empty preference keeps the system locale, and any value other than US gives
		// Chinese.
		if (!language.equals("")) {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			config.locale = language.equals("US") ? Locale.US : Locale.CHINESE;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
		Application app = getApplication();
		// The cast is guarded, so under another Application class the screen is simply not
		// registered.
		if (app instanceof MyApplication) {
			((MyApplication) app).addActivity(this);
		}
		onCreateMethod();
	}

	protected abstract void onCreateMethod();

	@Override
	protected void onDestroy() {
		// The subclass hook runs first, while the activity is still fully alive.
		onDestroyMethod();
		super.onDestroy();
	}

	public void onDestroyMethod() {
		Application app = getApplication();
		if (app instanceof MyApplication) {
			((MyApplication) app).removeActivity(this);
		}
	}

	/**
	 * The first IPv4 address of the device that is not a loopback address, or "127.0.0.1".
	 */
	public String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A four-byte address is IPv4. The first such non-loopback address, in
					// interface order, is returned. Any exception, or finding none, gives the
					// fallback.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
