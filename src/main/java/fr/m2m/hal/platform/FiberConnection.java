/*
 * Holds one fibre link: the constructor stores the two addresses and the port in final fields, and
 * the getters return them as given, with no check of null addresses or port range.
 */
package fr.m2m.hal.platform;

public class FiberConnection implements IFiberConnection
{
	private final IIPNetAddress localAddress;
	private final IIPNetAddress moduleAddress;
	private final int port;

	public FiberConnection(IIPNetAddress localAddress, IIPNetAddress moduleAddress, int port)
	{
		this.localAddress = localAddress;
		this.moduleAddress = moduleAddress;
		this.port = port;
	}

	@Override
	public IIPNetAddress getLocalAddress()
	{
		return localAddress;
	}

	@Override
	public IIPNetAddress getModuleAddress()
	{
		return moduleAddress;
	}

	@Override
	public int getPort()
	{
		return port;
	}
}
