/*
 * Resolves text with InetAddress.getByName and wraps the result in an IIPNetAddress whose two
 * getters delegate to it; a failed resolution becomes an unchecked HALException.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.exceptions.HALException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Decodes the text of an IP address.
 */
public class InetAddressDecoder
{
	public static IIPNetAddress decode(String address)
	{
		final InetAddress inetAddress;
		try {
			// getByName also accepts host names and may then do a name lookup; literal IPv4 or
			// IPv6 text is parsed without one.
			inetAddress = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			throw new HALException("bad IP address " + address, e);
		}
		return new IIPNetAddress()
		{
			@Override
			public byte[] getAddress()
			{
				return inetAddress.getAddress();
			}

			@Override
			public String getHostAddress()
			{
				return inetAddress.getHostAddress();
			}
		};
	}
}
