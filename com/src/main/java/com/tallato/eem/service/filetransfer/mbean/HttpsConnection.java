package com.tallato.eem.service.filetransfer.mbean;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS transfers to a device: an authenticated GET of host[:port] + path, or a raw SSL socket
 * for an upload request. Certificates are checked against the JVM's trust store.
 */
public class HttpsConnection
{
	private HttpsURLConnection connection;

	public HttpsConnection()
	{
	}

	public HttpsConnection(String address, String path, String user, String password) throws IOException
	{
		connection = (HttpsURLConnection) new URL("https://" + address + path).openConnection();
		connection.setRequestProperty("Authorization", basicAuthorization(user, password));
	}

	static String basicAuthorization(String user, String password)
	{
		try {
			return "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setDoInput(boolean doInput)
	{
		connection.setDoInput(doInput);
	}

	public int getContentLength()
	{
		return connection.getContentLength();
	}

	public void connect() throws IOException
	{
		connection.connect();
	}

	public InputStream getInputStream() throws IOException
	{
		return connection.getInputStream();
	}

	public int getResponseCode() throws IOException
	{
		return connection.getResponseCode();
	}

	/**
	 * Opens an SSL socket to the request's host and port, with the handshake done.
	 */
	public Socket createSSLSocket(RequestParameters rp) throws IOException
	{
		SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(rp.host, rp.port);
		SSLParameters params = socket.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		socket.startHandshake();
		return socket;
	}
}
