/*
 * Serves one accepted TCP connection from a controller. The constructor sets up a reader and a
 * writer on the socket and starts the thread itself, so callers only construct it. run reads
 * newline-terminated JSON lines carrying key_status and key_code, remaps the code for player 0 in
 * getkeycode, and injects it through MySendKey. This goes on until the peer closes or the liveness
 * probe fails, and then the socket is closed.
 */
package com.example.mysendudpbroadcasttest.socket;

import android.view.KeyEvent;

import com.example.mysendudpbroadcasttest.util.MySendKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONObject;

public class ClientThreadSocket extends Thread{
	private Socket socket;//与该类绑定的Socket
	public String ip;//Socket所绑定的IP
	public int port;//Socket绑定的端口
	public OutputStream os;
	public InputStream is;
	public BufferedReader br;
	public PrintWriter pw;
	private MySendKey mySendKey;
	private int keycode;
	private int keystatus;
	private String msg;
	int player_index;
	private boolean connected;
	
	public ClientThreadSocket(Socket socket,int player_index){
		this.socket=socket;
		this.player_index=player_index;
		try {
			mySendKey=new MySendKey();
			connected=socket.isConnected();
			ip=socket.getInetAddress().getHostAddress();
			port=socket.getPort();
			os=socket.getOutputStream();
			is=socket.getInputStream();
			br = new BufferedReader(new InputStreamReader(this.is));
			pw = new PrintWriter(os);
			// The thread starts only after all the streams exist; if any I/O setup throws, it is
			// never started.
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendMsg(String msg){
		pw.println(msg);
		pw.flush();
	}
	public void run(){
		super.run();
		// The liveness probe runs before every read, so a dead connection ends the loop even
		// without an end of stream.
		while(isConnected()){
			try {
				msg = br.readLine();
				// readLine returns null at end of stream, meaning the peer closed the connection.
				if(msg==null){
					break;
				}
				JSONObject keyMessage=new JSONObject(msg);
				keystatus = keyMessage.getInt("key_status");
				keycode = keyMessage.getInt("key_code");
				mySendKey.sendkey(keystatus, getkeycode());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only player index 0 is remapped: the D-pad directions become W, S, A and D, and D-pad center
	 * becomes space. Other players and other codes pass through unchanged. The keycode field is
	 * overwritten in place.
	 */
	private int getkeycode() {
		switch (player_index) {
		case 0:
			switch (keycode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keycode = KeyEvent.KEYCODE_W;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keycode = KeyEvent.KEYCODE_S;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keycode = KeyEvent.KEYCODE_A;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keycode = KeyEvent.KEYCODE_D;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				keycode = KeyEvent.KEYCODE_SPACE;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		return keycode;
	}
	public boolean isConnected() {
		boolean flag=true;
		try{ 
			// Sends the single urgent byte 255 as a probe; an IOException marks the connection
			// dead. MySocketService also uses this to prune its client list.
			socket.sendUrgentData(255); 
		}catch (IOException e) { 
			e.printStackTrace();
			flag=false;
		} 
		return flag;
	}
	
}
