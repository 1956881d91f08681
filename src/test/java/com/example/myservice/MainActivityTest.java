/*
 * Checks that both app activities start SendKEY_service on setup and that the game activity also
 * stops it on stop. It does this by reading the start and stop intents that Robolectric's
 * ShadowApplication records.
 */
package com.example.myservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.example.mysendudpbroadcasttest.service.SendKEY_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void gameStartsTheServiceAndStopsItOnStop() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Reading the next started service consumes it, so each test sees only its own intent.
		assertEquals(SendKEY_service.class.getName(), app.getNextStartedService().getComponent().getClassName());
		game.stop();
		assertEquals(SendKEY_service.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void secondActivityStartsTheService() {
		// Fully qualified because this package has its own MainActivity.
		Robolectric.buildActivity(com.example.mysendudpbroadcasttest.MainActivity.class).setup();
		assertEquals(SendKEY_service.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
