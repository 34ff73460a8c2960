package com.tallato.eem.service.filetransfer.mbean;

import java.io.File;

/**
 * The target of a raw HTTPS upload: host, port, credentials, remote path and local source; the
 * request header to send comes from getRequestString.
 */
public abstract class RequestParameters
{
	public String host;
	public int port;
	public String user;
	public String password;
	public String fileName;
	public String filePath;
	public String localSource;
	public long fileLength;

	protected RequestParameters(String host, int port, String user, String password,
			String fileName, String filePath, String localSource)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.fileName = fileName;
		this.filePath = filePath;
		this.localSource = localSource;
		this.fileLength = new File(localSource).length();
	}

	/**
	 * @return the request line and headers, ending with the empty line; the file bytes follow.
	 */
	public abstract String getRequestString();
}
