/*
 * Sends one datagram and waits for one reply, using a fresh socket that the finally block closes.
 */
package com.seltavo.diagnose.utils;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpUtil {

	private static final int MAX_UDP_DATAGRAM_LEN = 1024;
	private final static String TAG = UdpUtil.class.getSimpleName();

	/**
	 * Returns the trimmed reply, or null on an unknown host, a socket error, or when no reply
	 * arrives within timeout milliseconds, because SocketTimeoutException is an IOException.
	 */
	public String sendrecv(String address, int port, int timeout,byte[] data) {
		DatagramSocket ds = null;
		try {
			InetAddress server = InetAddress.getByName(address);
			DatagramPacket dp = new DatagramPacket(data,data.length, server, port);
			ds = new DatagramSocket();
			ds.setSoTimeout(timeout);
			ds.send(dp);
			byte[] receiveBytes = new byte[MAX_UDP_DATAGRAM_LEN];
			DatagramPacket receivePacket = new DatagramPacket(receiveBytes, receiveBytes.length);
			ds.receive(receivePacket);
			// Decodes the whole 1024-byte buffer rather than just the packet length, and trim
			// strips the unused zero bytes at its end. A longer reply is cut to 1024 bytes.
			String str=new String(receiveBytes).trim();
			Log.e(TAG, str);
			ds.close();
			return str;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(ds!= null) {
				ds.close();
			}
		}
		return null;
	}

}
