package garrovo.map;

import java.util.StringTokenizer;

/**
 * IP interface of a node: address and subnet mask, with the virtual router, MAC address and
 * interface name where the node reports them.
 */
public class IpPort extends MapElement
{
	/** Virtual router the interface belongs to, if any */
	public String vr = null;
	/** MAC address of the interface, if known */
	public String macAddress = "";
	/** Interface name, if known */
	public String interfacename = null;
	/** Layer 2 type of the interface; 4 = the subnet also runs over an ATM link */
	public int l2type = 0;

	private int address = 0;
	private int mask = 0;

	public IpPort() {super();}

	/**
	 * @param nodename node the interface is found on
	 * @param address dotted IP address
	 * @param mask dotted subnet mask, e.g. "255.255.255.0"
	 */
	public IpPort(String nodename, String address, String mask)
	{
		super();
		this.nodename = nodename;
		this.address = parseAddress(address);
		this.mask = parseAddress(mask);
	}

	/**
	 * @param nodename node the interface is found on
	 * @param address dotted IP address
	 * @param maskBits prefix length of the subnet, e.g. 24
	 */
	public IpPort(String nodename, String address, int maskBits)
	{
		super();
		this.nodename = nodename;
		this.address = parseAddress(address);
		this.mask = maskBits <= 0 ? 0 : (maskBits >= 32 ? -1 : -1 << (32 - maskBits));
	}

	/** Dotted address as an int; a part that is not a number counts as 0 */
	private static int parseAddress(String s)
	{
		int value = 0;
		StringTokenizer tok = new StringTokenizer(s.trim(), ".");
		for (int i = 0; i < 4; i++) {
			int part = 0;
			if (tok.hasMoreTokens()) {
				try {
					part = Integer.parseInt(tok.nextToken().trim());
				} catch (NumberFormatException e) {}
			}
			value = (value << 8) | (part & 0xff);
		}
		return value;
	}

	private static String toDotted(int value)
	{
		return ((value >>> 24) & 0xff) + "." + ((value >>> 16) & 0xff) + "." + ((value >>> 8) & 0xff) + "." + (value & 0xff);
	}

	private int getMaskBits()
	{
		return Integer.bitCount(mask);
	}

	/** True if both interfaces have the same mask and lie in the same network */
	public boolean inSameSubnetAs(IpPort ip)
	{
		return mask == ip.mask && (address & mask) == (ip.address & ip.mask);
	}

	/** True if the address lies in this interface's network */
	public boolean inSameSubnetAs(String ip)
	{
		return (address & mask) == (parseAddress(ip) & mask);
	}

	public boolean sameAddressAs(String ip)
	{
		return address == parseAddress(ip);
	}

	public String getAddress()
	{
		return toDotted(address);
	}

	public String getMask()
	{
		return toDotted(mask);
	}

	/** Network in prefix form, e.g. "10.1.2.0/24" */
	public String getNetwork()
	{
		return toDotted(address & mask) + "/" + getMaskBits();
	}

	/** Host part of the address after the network bytes, e.g. ".5" for 10.1.2.5/24 */
	public String getShortform()
	{
		String a = getAddress();
		int bytes = getMaskBits() / 8;
		int pos = -1;
		for (int i = 0; i < bytes && i < 3; i++) pos = a.indexOf('.', pos + 1);
		return pos == -1 ? a : a.substring(pos);
	}

	public String toString()
	{
		return nodename + " " + getAddress() + "/" + getMaskBits() + (vr != null ? " VR=" + vr : "");
	}
}
