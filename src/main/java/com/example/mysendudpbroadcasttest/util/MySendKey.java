/*
 * Injects a key event with the given action and key code into this app, sending it synchronously
 * through Instrumentation.
 */
package com.example.mysendudpbroadcasttest.util;

import android.app.Instrumentation;
import android.view.KeyEvent;

public class MySendKey {
	private Instrumentation inst=new Instrumentation();

	public void sendkey(int keystatus,int keycode){
		inst.sendKeySync(new KeyEvent(keystatus,keycode));
	}
}
