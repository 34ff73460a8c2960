package com.jalnovel.cimtest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helpers: scratch folders under the working directory, capture of what a main prints, the
 * test cartridge (src/test/resources/com/jalnovel/cimtest/cartridge) and its zip.
 */
class CimTestSupport
{
	/** An empty folder of that name under the working directory. */
	static File scratch(String name)
	{
		File f = new File(name).getAbsoluteFile();
		delete(f);
		f.mkdirs();
		return f;
	}

	static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null) for (int i = 0; i < children.length; i++) delete(children[i]);
		f.delete();
	}

	interface Main
	{
		void run() throws Exception;
	}

	/** Runs the code and returns what it printed on System.out. */
	static String capture(Main main) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		old.print(out);
		return out;
	}

	static File cartridgeDir() throws URISyntaxException
	{
		return new File(CimTestSupport.class.getResource("cartridge/bcmTree.vml").toURI()).getParentFile();
	}

	/** The test cartridge as a zip, with directory entries as a cartridge has them. */
	static File cartridgeZip(File zip) throws Exception
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		addTree(out, cartridgeDir(), "");
		out.close();
		return zip;
	}

	private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException
	{
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = prefix + files[i].getName();
			if (files[i].isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addTree(out, files[i], name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				out.write(read(files[i]));
				out.closeEntry();
			}
		}
	}

	static byte[] read(File f) throws IOException
	{
		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	static String text(File f) throws IOException
	{
		return new String(read(f), "UTF-8");
	}

	static void write(File f, String text) throws IOException
	{
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static String md5(byte[] data) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		byte[] d = MessageDigest.getInstance("MD5").digest(data);
		for (int i = 0; i < d.length; i++) hex.append(String.format("%02x", d[i] & 0xff));
		return hex.toString();
	}

	/** A short 8 kHz mono WAV file. */
	static File wav(File f, int samples) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("RIFF".getBytes("US-ASCII"));
		le(b, 36 + samples, 4);
		b.write("WAVEfmt ".getBytes("US-ASCII"));
		le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
		b.write("data".getBytes("US-ASCII"));
		le(b, samples, 4);
		for (int i = 0; i < samples; i++) b.write(128 + (i % 7));
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.toByteArray());
		out.close();
		return f;
	}

	private static void le(ByteArrayOutputStream b, int v, int bytes)
	{
		for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xff);
	}
}
