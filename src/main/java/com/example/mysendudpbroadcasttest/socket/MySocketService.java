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
		port = (int) (Math.random() * 64511 + 1024);
		try {
			ssocket=new ServerSocket(port);
		} catch (IOException e) {
			start();
		}
		new Thread(){
			@Override
			public void run(){
				ClientThreadSocket client;
				while(true){
				try{
					for(int i=0;i<clients.size();i++){
						if(!clients.get(i).isConnected()){
							clients.remove(i);
							player_index=i;
						}
					}
					if(clients.size()<player_size){
						Socket socket=ssocket.accept();
						if(player_index!=-1){
							client=new ClientThreadSocket(socket, player_index);
						}else{
							client=new ClientThreadSocket(socket, clients.size());
						}
						clients.add(client);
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
}
