/*
 * Harness that plays the Android device for the app. start gives the Wi-Fi manager DHCP info and
 * sets up the activity. It then creates SendKEY_service from the intent that activity started;
 * create runs only onCreate, not onStartCommand. The Keys shadow replaces the system's key
 * injection, so every injected event is printed and queued for tests. run keeps the app alive for
 * a set time, idling the main looper, then stops the activity. It destroys the service only if the
 * activity asked for that.
 */
package com.example.myservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.example.mysendudpbroadcasttest.service.SendKEY_service;
import com.example.mysendudpbroadcasttest.util.StaticVariable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays the Android device that runs the app.
 * mvn -q test -Dtest=Launch [-Drun.seconds=60] [-Dremote_control_ty=N] [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** The host's input manager: prints each key event that the app injects. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class Keys extends ShadowInputManagerGlobal {
		/**
		 * Static and unbounded, and never cleared here, so an event no test polls stays queued for
		 * the next test.
		 */
		public static final BlockingQueue<KeyEvent> injected = new LinkedBlockingQueue<KeyEvent>();

		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			System.out.println("injected " + event);
			// Assumes only KeyEvents are injected; any other InputEvent throws ClassCastException.
			injected.add((KeyEvent) event);
			// Always reports the injection as successful.
			return true;
		}
	}

	private static ActivityController<? extends Activity> activity;
	private static ServiceController<SendKEY_service> service;

	/** Opens the activity on a device with Wi-Fi and creates the service that it started. */
	public static ServiceController<SendKEY_service> start(Class<? extends Activity> activityClass) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		activity = Robolectric.buildActivity(activityClass).setup();
		// start assumes the activity's setup started a service.
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(SendKEY_service.class, started).create();
		return service;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Optional; when absent, the type already held in StaticVariable is kept.
		String type = System.getProperty("remote_control_ty");
		if (type != null) {
			StaticVariable.setRemote_control_ty(Integer.parseInt(type));
		}
		// Defaults to MainActivity; a class that is not an Activity fails asSubclass with
		// ClassCastException.
		start(Class.forName(System.getProperty("activity", MainActivity.class.getName())).asSubclass(Activity.class));
		// For example, -Drun.seconds=60 runs until 60000 ms from now.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("run.seconds", 60);
		while (System.currentTimeMillis() < end) {
			// Runs tasks posted to the main looper, which otherwise stay queued under Robolectric;
			// repeated every 100 ms.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		activity.stop();
		// getNextStoppedService is non-null only if the activity's stop asked to stop a service.
		if (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
			service.destroy();
		}
	}
}
