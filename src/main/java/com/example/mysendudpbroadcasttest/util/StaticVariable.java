/*
 * Holds the control type that SendKEY_service puts into its broadcast; it is read once, when the
 * service is created.
 */
package com.example.mysendudpbroadcasttest.util;

public class StaticVariable {
public static int remote_control_ty=0;
public static void setRemote_control_ty(int remote_control_ty) {
	StaticVariable.remote_control_ty = remote_control_ty;
}
}
