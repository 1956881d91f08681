/*
 * TCP server that accepts up to player_size controller connections on a random port and gives each
 * one a player index. start picks the port and launches an accept loop on its own thread. The
 * static clients list is shared by every instance and is pruned and filled only by that loop.
 */
package com.example.mysendudpbroadcasttest.socket;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MySocketService {
	private ServerSocket ssocket;
    public static List<ClientThreadSocket> clients=new ArrayList<ClientThreadSocket>();

    public int port;

    public int player_index=-1;

    public int player_size=4;
public void start() {
		// The port is uniform from 1024 to 65534, because Math.random() is below 1. If binding
		// fails, start calls itself again with a new random port.
		port = (int) (Math.random() * 64511 + 1024);
		try {
			ssocket=new ServerSocket(port);
		} catch (IOException e) {
			start();
			return;
		}
		new Thread(){
			@Override
			public void run(){
				ClientThreadSocket client;
				while(!ssocket.isClosed()){
				try{
					for(int i=clients.size()-1;i>=0;i--){
						if(!clients.get(i).isConnected()){
							clients.remove(i);
						}
					}
					// Scans from the highest index down, so the lowest free index ends up in
					// player_index; for example, with indices 0 and 2 held (size 2), index 1 is
					// chosen. If no index is free it stays -1, and the new client gets
					// clients.size().
					for(int i=clients.size()-1;i>=0;i--){
						boolean taken=false;
						for(ClientThreadSocket c:clients){
							taken|=c.player_index==i;
						}
						if(!taken){
							player_index=i;
						}
					}
					if(clients.size()<player_size){
						// accept blocks until a controller connects; while the list is full, the
						// loop keeps re-checking liveness until a slot opens.
						Socket socket=ssocket.accept();
						if(player_index!=-1){
							client=new ClientThreadSocket(socket, player_index);
						}else{
							client=new ClientThreadSocket(socket, clients.size());
						}
						clients.add(client);
						// Reset so that the next round recomputes a free index from scratch.
						player_index=-1;
					}
				}
				catch(Exception e){
					Log.i("===", "开启端口失败");
				}
	            }
	        }
		}.start();
	}
	/**
	 * Closing the server socket ends the accept loop through its isClosed check; client threads
	 * that are already running are not closed here.
	 */
	public void stop() {
		try {
			ssocket.close();
		} catch (IOException e) {
		}
	}
}
