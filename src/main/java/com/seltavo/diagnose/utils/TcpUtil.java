/*
 * Keeps one TCP client connection for request-and-reply exchanges. connect opens a socket, or
 * reuses the one already held, and caches its streams. sendrecv writes a request and then reads
 * until the peer closes the stream. close releases everything and clears the socket, so a later
 * connect dials again. connect must succeed before sendrecv, which otherwise returns null.
 */
package com.seltavo.diagnose.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class TcpUtil {
	private final static String TAG = TcpUtil.class.getSimpleName();
	
	private Socket _socket;
	private PrintWriter _printWriter;
	private InputStream _inputStream;
	private OutputStream _outputStream;
	private final static String MSG_SOCKET_CONNECT = "Socket已连接";
	private final static String MSG_SOCKET_CONNECTFAIL = "Socket连接失败";
	
	/**
	 * Returns true or throws. Any IO failure, including a timeout after timeout milliseconds,
	 * first calls close and then rethrows as a RuntimeException carrying the exception text. An
	 * existing socket is reused without reconnecting, but the writer and stream fields are
	 * refreshed.
	 */
	public boolean connect(String ip, int port,int timeout) {
		try {
			if (_socket == null) {
				_socket = new Socket();
				SocketAddress agencyAddress = new InetSocketAddress(ip, port);
				_socket.connect(agencyAddress, timeout);
			}
			Log.i("tcp", "客户端连接成功");
			if (_socket != null) {
				_printWriter = new PrintWriter(_socket.getOutputStream());
				_inputStream = _socket.getInputStream();
				_outputStream = _socket.getOutputStream();
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			close();
			throw new RuntimeException(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			close();
			throw new RuntimeException(e.toString());
		}
		if(_socket == null) {
			throw new RuntimeException(MSG_SOCKET_CONNECTFAIL);
		}else {
			return true;
		}
	}
	
	
	public String sendrecv(byte[] data) {
		if (null != _socket && _socket.isConnected()) {
			try {
				_socket.getOutputStream().write(data);
				_socket.getOutputStream().flush();
				
				// The loop below reads until end of stream, so this returns only after the peer
				// closes the connection. All chunks read are collected and returned trimmed.
				byte[] buf = new byte[1024];
				ByteArrayOutputStream recv = new ByteArrayOutputStream();
				int len = -1;
				while ((len = _inputStream.read(buf)) != -1) {
					recv.write(buf, 0, len);
					// Each chunk is decoded separately, with the platform charset, only for the
					// log; the returned text is decoded once from all collected bytes.
					String msg = new String(buf, 0, len);
					Log.i(TAG, "recv : " + msg);
				}
				String str=new String(recv.toByteArray()).trim();
				return str;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Null means there is no connected socket or an IOException occurred during the exchange.
		return null;
	}
	
	public void close() {
		try {
			if (_outputStream != null) {
				_outputStream.close();
				_outputStream = null;
			}
			if (_inputStream != null) {
				_inputStream.close();
				_inputStream = null;
			}
			if (_printWriter != null) {
				_printWriter.close();
			}
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when a close call throws, so the next connect always builds a new socket.
		_socket = null;
	}
}
