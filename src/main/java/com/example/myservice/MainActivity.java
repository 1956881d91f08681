/*
 * Unity player activity that ties SendKEY_service to its own visibility: the service starts in
 * onStart and stops in onStop. Before that, onCreate tries to force-stop a previous instance by
 * calling the hidden ActivityManager method forceStopPackage through reflection.
 */
package com.example.myservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.example.mysendudpbroadcasttest.service.SendKEY_service;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stopLastService();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onStart() {
		startService(new Intent(getApplicationContext(),SendKEY_service.class));
		super.onStart();
	}
	
    @Override
    @SuppressLint("NewApi")
	protected void onStop() {
		stopService(new Intent(getApplicationContext(),SendKEY_service.class));
		super.onStop();
	}

	@SuppressLint("NewApi")
	private void stopLastService(){
		String packageName="com.example.mysendudpbroadcasttest.service.SendKEY_service";
		ActivityManager activityManager=(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		try {
			// Any exception from looking up or calling the method, such as the method being absent
			// or access being denied, is silently ignored.
			Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);  
			method.setAccessible(true);
			method.invoke(activityManager, packageName);  
		} catch (Exception e) {
		}  
	}
}
