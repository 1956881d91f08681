/*
 * Tests the key service end to end under Robolectric. Setup starts the app through Launch.start
 * with control type 3 and parses the discovery JSON from the last log under tag "===". It then
 * opens two TCP controllers to the advertised port on 127.0.0.1. Tests write lines to those
 * sockets and take the resulting key events from the static Launch.Keys.injected queue.
 * MySocketService.clients and that queue are static and outlive each test, so teardown closes
 * every socket, joins the client threads and destroys the service before the next setup checks for
 * an empty client list.
 */
package com.example.mysendudpbroadcasttest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.view.KeyEvent;

import com.example.mysendudpbroadcasttest.socket.ClientThreadSocket;
import com.example.mysendudpbroadcasttest.socket.MySocketService;
import com.example.mysendudpbroadcasttest.util.StaticVariable;
import com.example.myservice.Launch;
import com.example.myservice.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** Each test starts the app with two controllers, and stops them and the service at its end. */
@RunWith(RobolectricTestRunner.class)
public class SendKEY_serviceTest {
	/**
	 * Comes from Launch.start; stop destroys whatever instance this holds, including the one the
	 * destroy test swaps in.
	 */
	ServiceController<SendKEY_service> service;
	JSONObject discovery;
	/**
	 * Every socket opened by connect, so stop can close them even when a test has already closed
	 * some.
	 */
	List<Socket> controllers = new ArrayList<Socket>();
	Socket first, second;

	@Before
	public void start() throws Exception {
		// Must precede start so the discovery message carries control_type 3.
		StaticVariable.setRemote_control_ty(3);
		service = Launch.start(MainActivity.class);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("===");
		// Throws if nothing was logged under "===", so the service must log discovery during
		// start.
		discovery = new JSONObject(logs.get(logs.size() - 1).msg);
		// Guards against client threads left over from a previous test, which would skew the size
		// counts below.
		waitFor(() -> MySocketService.clients.isEmpty());
		first = connect();
		// Waiting after each connect fixes the order, so first is clients.get(0), which
		// sendMsgReachesTheController relies on.
		waitFor(() -> MySocketService.clients.size() == 1);
		second = connect();
		waitFor(() -> MySocketService.clients.size() == 2);
	}

	@After
	public void stop() throws Exception {
		for (Socket controller : controllers) {
			controller.close();
		}
		for (ClientThreadSocket client : MySocketService.clients) {
			// The timeout lets each thread see its closed socket and end before the next test's
			// empty check.
			client.join(5000);
		}
		service.destroy();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls at most 500 times at 10 ms, about 5 seconds; the final assert turns a timeout into
		// a test failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	Socket connect() throws Exception {
		Socket socket = new Socket("127.0.0.1", discovery.getInt("socket_port"));
		// A 5 second read timeout makes a missing reply fail readLine instead of hanging the test.
		socket.setSoTimeout(5000);
		controllers.add(socket);
		return socket;
	}

	static void press(Socket controller, String line, int status, int code) throws Exception {
		// Autoflush on println sends each line at once; for example, status 0 and code 19 send
		// {"key_status":0,"key_code":19} after the given line.
		PrintWriter pw = new PrintWriter(controller.getOutputStream(), true);
		pw.println(line);
		pw.println("{\"key_status\":" + status + ",\"key_code\":" + code + "}");
	}

	static void expect(int action, int code) throws Exception {
		// poll gives null after 5 seconds, so a missing event fails with a NullPointerException
		// rather than blocking.
		KeyEvent event = Launch.Keys.injected.poll(5, TimeUnit.SECONDS);
		assertEquals(action, event.getAction());
		assertEquals(code, event.getKeyCode());
	}

	static void assertBroadcastersEnd() throws Exception {
		// Scans every live thread in the JVM, since the service's broadcaster threads are not
		// otherwise reachable here.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SendKEY_service.BroadCastUdp) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void discoveryNamesTheGameTheDeviceThePortAndTheControlType() throws Exception {
		assertEquals("LAN Game", discovery.getString("game_name"));
		assertEquals(Build.MODEL, discovery.getString("server_name"));
		assertEquals(3, discovery.getInt("control_type"));
	}

	@Test
	public void firstPlayersLinesBecomeKeyEventsWithArrowsAsWasd() throws Exception {
		int[][] cases = { { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W }, { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S },
				{ KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A }, { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D },
				{ KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE }, { KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER } };
		for (int i = 0; i < cases.length; i++) {
			// i % 2 alternates status 0 and 1, which equal ACTION_DOWN and ACTION_UP; i = 1, for
			// example, sends DPAD_DOWN up and expects S up.
			press(first, "not a key", i % 2, cases[i][0]);
			expect(i % 2, cases[i][1]);
		}
	}

	@Test
	public void secondPlayersArrowsPassUnchanged() throws Exception {
		// An empty first line works just as well as any other text.
		press(second, "", KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		expect(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
	}

	@Test
	public void controllersThatLeaveFreeTheirPlayerNumbersOnce() throws Exception {
		first.close();
		second.close();
		// Both old client threads must end before the new connections, so their player numbers are
		// free.
		MySocketService.clients.get(0).join(5000);
		MySocketService.clients.get(1).join(5000);
		// The third controller is never used.
		connect();
		Socket fourth = connect(), fifth = connect();
		press(fourth, "", KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// The fourth controller gets the WASD mapping and the fifth does not, so each freed number
		// is handed out once.
		expect(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
		press(fifth, "", KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		expect(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
	}

	@Test
	public void sendMsgReachesTheController() throws Exception {
		MySocketService.clients.get(0).sendMsg("hello");
		assertEquals("hello", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
	}

	@Test
	public void destroyFreesBothPortsAndABroadcasterThatCannotBindStops() throws Exception {
		// stop destroys again afterwards.
		service.destroy();
		assertBroadcastersEnd();
		try {
			connect();
			fail("the TCP port is still open");
		} catch (ConnectException e) {
		}
		// Holding the UDP port means the next service's broadcaster cannot bind, and it must still
		// end; finally releases the port for later tests.
		DatagramSocket holder = new DatagramSocket(SendKEY_service.DEFAULT_PORT);
		try {
			service = Launch.start(MainActivity.class);
			assertBroadcastersEnd();
		} finally {
			holder.close();
		}
	}
}
