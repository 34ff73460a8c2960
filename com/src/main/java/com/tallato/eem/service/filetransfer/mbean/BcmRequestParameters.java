package com.tallato.eem.service.filetransfer.mbean;

/**
 * Upload request for a BCM: the file's bytes are PUT to filePath + fileName with basic
 * authentication.
 */
public class BcmRequestParameters extends RequestParameters
{
	public BcmRequestParameters(String host, int port, String user, String password,
			String fileName, String filePath, String localSource)
	{
		super(host, port, user, password, fileName, filePath, localSource);
	}

	public String getRequestString()
	{
		return "PUT " + filePath + fileName + " HTTP/1.0\r\n"
			+ "Host: " + host + ":" + port + "\r\n"
			+ "Authorization: " + HttpsConnection.basicAuthorization(user, password) + "\r\n"
			+ "Content-Type: application/octet-stream\r\n"
			+ "Content-Length: " + fileLength + "\r\n"
			+ "\r\n";
	}
}
