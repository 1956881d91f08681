package com.example.mysendudpbroadcasttest.service;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.view.KeyEvent;

import com.example.mysendudpbroadcasttest.socket.MySocketService;
import com.example.mysendudpbroadcasttest.util.StaticVariable;
import com.example.myservice.Launch;
import com.example.myservice.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The service binds UDP 43708 for good, so the app is started once for all these tests, with two controllers. */
@RunWith(RobolectricTestRunner.class)
public class SendKEY_serviceTest {
	static JSONObject discovery;
	static Socket first, second;

	@Before
	public void startOnce() throws Exception {
		if (discovery != null) {
			return;
		}
		StaticVariable.setRemote_control_ty(3);
		Launch.start(MainActivity.class);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("===");
		discovery = new JSONObject(logs.get(logs.size() - 1).msg);
		first = connect();
		while (MySocketService.clients.size() < 1) {
			Thread.sleep(10);
		}
		second = connect();
		while (MySocketService.clients.size() < 2) {
			Thread.sleep(10);
		}
	}

	static Socket connect() throws Exception {
		Socket socket = new Socket("127.0.0.1", discovery.getInt("socket_port"));
		socket.setSoTimeout(5000);
		return socket;
	}

	static void press(Socket controller, String line, int status, int code) throws Exception {
		PrintWriter pw = new PrintWriter(controller.getOutputStream(), true);
		pw.println(line);
		pw.println("{\"key_status\":" + status + ",\"key_code\":" + code + "}");
	}

	static void expect(int action, int code) throws Exception {
		KeyEvent event = Launch.Keys.injected.poll(5, TimeUnit.SECONDS);
		assertEquals(action, event.getAction());
		assertEquals(code, event.getKeyCode());
	}

	@Test
	public void discoveryNamesTheGameTheDeviceThePortAndTheControlType() throws Exception {
		assertEquals("LAN Game", discovery.getString("game_name"));
		assertEquals(Build.MODEL, discovery.getString("server_name"));
		assertEquals(3, discovery.getInt("control_type"));
		connect().close();
	}

	@Test
	public void firstPlayersLinesBecomeKeyEventsWithArrowsAsWasd() throws Exception {
		int[][] cases = { { 19, KeyEvent.KEYCODE_W }, { 20, KeyEvent.KEYCODE_S }, { 21, KeyEvent.KEYCODE_A },
				{ 22, KeyEvent.KEYCODE_D }, { 23, KeyEvent.KEYCODE_SPACE }, { 66, 66 } };
		for (int i = 0; i < cases.length; i++) {
			press(first, "not a key", i % 2, cases[i][0]);
			expect(i % 2, cases[i][1]);
		}
	}

	@Test
	public void secondPlayersArrowsPassUnchanged() throws Exception {
		press(second, "", KeyEvent.ACTION_DOWN, 19);
		expect(KeyEvent.ACTION_DOWN, 19);
	}

	@Test
	public void sendMsgReachesTheController() throws Exception {
		MySocketService.clients.get(0).sendMsg("hello");
		assertEquals("hello", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
	}
}
