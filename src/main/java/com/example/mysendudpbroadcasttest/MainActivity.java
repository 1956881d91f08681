/*
 * Launcher activity that applies a dialog theme and starts SendKEY_service, which then runs the
 * network announcement and key-input work on its own.
 */
package com.example.mysendudpbroadcasttest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.mysendudpbroadcasttest.service.SendKEY_service;
import com.ruyou.superman.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_billing_dialog);
		startService(new Intent(getApplicationContext(),SendKEY_service.class));
	}
}
