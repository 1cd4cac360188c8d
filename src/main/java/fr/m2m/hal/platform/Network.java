/*
 * Stores the display name and decodes the given InetAddress's literal text through
 * InetAddressDecoder, so no lookup is needed and getAddress returns that wrapper.
 */
package fr.m2m.hal.platform;

import java.net.InetAddress;

public class Network implements INetwork
{
	private final String name;
	private final IIPNetAddress address;

	public Network(String displayName, InetAddress address)
	{
		this.name = displayName;
		this.address = InetAddressDecoder.decode(address.getHostAddress());
	}

	@Override
	public IIPNetAddress getAddress()
	{
		return address;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
