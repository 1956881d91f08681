/*
 * Makes this device discoverable and controllable on the local network. onCreate first starts
 * MySocketService so that its randomly chosen TCP port is known. It then builds a LocalityMessage
 * from the app label, the device model, that port and StaticVariable.remote_control_ty, and hands
 * the JSON to a BroadCastUdp thread that repeats it to the broadcast address. The shared start
 * flag ties that thread's loop to the service's lifetime: onDestroy clears it, interrupts the
 * thread, closes its UDP socket and stops the TCP server.
 */
package com.example.mysendudpbroadcasttest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.example.mysendudpbroadcasttest.pojo.LocalityMessage;
import com.example.mysendudpbroadcasttest.socket.MySocketService;
import com.example.mysendudpbroadcasttest.util.StaticVariable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendKEY_service extends Service {

	/**
	 * Loop flag read by BroadCastUdp.run; cleared by onDestroy, or by the thread itself when
	 * socket setup fails.
	 */
	private boolean start = true;
	public static final int DEFAULT_PORT = 43708;
	private static final int MAX_DATA_PACKET_LENGTH = 40;
	
	// buffer for the broadcast data packet
	private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];

	private String netmaskIpS;

	private MySocketService socketService;

	private BroadCastUdp broadCastUdp;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("===", "开始了");
		// The server has to start before the message is built, because socketService.port is only
		// assigned inside start().
		socketService = new MySocketService();
		socketService.start();

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wm.getDhcpInfo();
		String gatewayIpS = long2ip(di.gateway);
		netmaskIpS = long2ip(di.netmask);
		// 开始发送广播
		String mtype = Build.MODEL;
		String mBrand = Build.BRAND;
		LocalityMessage localityMessage = new LocalityMessage(getApplicationName(), mtype, socketService.port,
				StaticVariable.remote_control_ty);
		broadCastUdp = new BroadCastUdp(localityMessage.toJSONString());
		broadCastUdp.start();
		Log.i("===", localityMessage.toJSONString());
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		start = false;
		// Interrupting wakes the thread from its sleep, and closing the socket makes a pending
		// send fail, so the loop sees start as false on its next check.
		broadCastUdp.interrupt();
		if (broadCastUdp.udpSocket != null) {
			broadCastUdp.udpSocket.close();
		}
		socketService.stop();
		super.onDestroy();
	}

	/**
	 * Turns the int address from DhcpInfo into dotted form, taking the lowest byte as the first
	 * octet; for example 0x0101A8C0 gives 192.168.1.1.
	 */
	String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf(ip & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 8) & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 16) & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 24) & 0xff));
		return sb.toString();
	}

	/**
	 * 向局域网内发送广播
	 */
	public class BroadCastUdp extends Thread {
		private DatagramSocket udpSocket;
		private DatagramPacket dataPacket;
		private String dataString;

		public BroadCastUdp(String dataPacketContent) {
			super();
			this.dataString = dataPacketContent;
		}

		public void run() {
			try {
				udpSocket = new DatagramSocket(DEFAULT_PORT);
				// initial the buffer and set the data to save
				dataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
				byte[] data = dataString.getBytes("UTF8");
				dataPacket.setData(data);
				dataPacket.setLength(data.length);
				// set the send broadcast data port and address
				dataPacket.setPort(DEFAULT_PORT);
				InetAddress broadcastAddr;
				// broadcast send
				broadcastAddr = InetAddress.getByName(System.getProperty("broadcast.address", "255.255.255.255"));
				dataPacket.setAddress(broadcastAddr);
				Thread.sleep(1000);
			} catch (Exception e1) {
				// Any setup failure, such as the fixed port already being bound, skips the send
				// loop entirely.
				start = false;
			}
			while (start) {
				try {
					udpSocket.send(dataPacket);

					// Resends every two seconds; failed sends and interrupted sleeps are
					// swallowed, so only the start flag ends the loop.
					sleep(2000);

				} catch (Exception e) {
				}
			}
			if (udpSocket != null) {
				udpSocket.close();
			}
		}
	}

	/**
	 * Reads this package's label from PackageManager; it is sent as game_name in the broadcast.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
