/*
 * Listens for UDP datagrams on a loopback port and rebroadcasts each message's trimmed text as an
 * Android broadcast, with at most one broadcast every three seconds. run executes the blocking
 * loop on the caller's thread. stop sets a flag and closes the socket, which unblocks the receive
 * and ends the loop.
 */
package com.branenor.udppush;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dorravik.sports.utils.LogUtil;
import com.branenor.helper.VKLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * udp 监听辅助类
 * */
public class UdpHelper implements Runnable {

	private int port = 8888;
	DatagramSocket datagramSocket;
	/**
	 * Checked only between receives, so on its own it cannot interrupt a receive that is blocked.
	 * stop also closes the socket for that reason.
	 */
	public Boolean IsThreadDisable = false;
	private Context mContext;
	private long lastSendMsg;

	public UdpHelper(Context context, WifiManager manager, int port) {
		super();
		this.mContext = context;
		this.port = port;
	}

	/**
	 * 开启udp监听
	 */
	public void StartListen() {
		// Datagrams longer than 548 bytes are cut to this buffer size.
		byte[] message = new byte[548];
		try {
			// Binding to loopback means only senders on the same device can reach this socket.
			datagramSocket = new DatagramSocket(port,
					InetAddress.getByName("127.0.0.1"));
			datagramSocket.setBroadcast(true);
			DatagramPacket datagramPacket = new DatagramPacket(message,
					message.length);
			while (true) {
				if (IsThreadDisable) {
					break;
				}
				try {
					VKLogger.d("UDP Demo", "准备接受");
					// 线程会阻塞
					datagramSocket.receive(datagramPacket);
					String strMsg = new String(datagramPacket.getData(),
							datagramPacket.getOffset(),
							datagramPacket.getLength()).trim();
					VKLogger.d("UDP Demo", "来自"
							+ datagramPacket.getAddress().getHostAddress()
									+ "的消息:" + strMsg);
					// lastSendMsg starts at 0, so the first message is always broadcast. For
					// example, after a broadcast at time t, a message arriving at t+2000 ms is
					// read and dropped, while one at t+3500 ms is sent.
					if ((System.currentTimeMillis() - lastSendMsg) > 3000) {// 3s发一次
						VKLogger.d("UDP Demo", "间隔3S发送");
						lastSendMsg = System.currentTimeMillis();
						Intent intent = new Intent("com.branenor.ukingmodule.udpmessage");
						intent.putExtra("udp_message", strMsg);
						mContext.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including the exception thrown when stop closes the socket,
					// ends the listener thread.
					return;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在子线程中开启udp监听
	 */
	@Override
	public void run() {
		LogUtil.d("UdpHelper", "start liste Udp Message");
		StartListen();
	}

	/**
	 * 停止udp监听
	 */
	public void stop() {
		LogUtil.d("UdpHelper", "stop liste Udp Message");
		IsThreadDisable = true;
		// Closing the socket makes a blocked receive throw, which is how the loop actually exits.
		if (datagramSocket != null)
			datagramSocket.close();
	}

}
