/*
 * Holds the announcement that SendKEY_service broadcasts over UDP: the application name, the
 * device model, the TCP port for controllers and a control type, turned into a small JSON object
 * by hand.
 */
package com.example.mysendudpbroadcasttest.pojo;

public class LocalityMessage {
	String game_name;
	String server_name;
	int socket_port;
	int control_type;
	
	/**
	 * Builds the JSON by string concatenation, so every value, including the two ints, is written
	 * as a quoted string; for example port 5000 becomes "socket_port":"5000", and a null name
	 * appears as the text null inside quotes.
	 */
	public String toJSONString(){
		return "{\"game_name\":"+"\""+game_name+"\","+
				"\"server_name\":"+"\""+server_name+"\","+
				"\"socket_port\":"+"\""+socket_port+"\","+
				"\"control_type\":"+"\""+control_type+"\"}";
				
	}
	
	public LocalityMessage(String game_name, String server_name,
			int socket_port, int control_type) {
		super();
		this.game_name = game_name;
		this.server_name = server_name;
		this.socket_port = socket_port;
		this.control_type = control_type;
	}
	
	public String getGame_name() {
		return game_name;
	}
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
	public String getServer_name() {
		return server_name;
	}
	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
	public int getSocket_port() {
		return socket_port;
	}
	public void setSocket_port(int socket_port) {
		this.socket_port = socket_port;
	}
	public int getControl_type() {
		return control_type;
	}
	public void setControl_type(int control_type) {
		this.control_type = control_type;
	}
	
	
		
}
