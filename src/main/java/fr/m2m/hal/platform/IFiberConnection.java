/*
 * FiberConnection implements it; lists of these are saved, loaded and given to connectFiber.
 */
package fr.m2m.hal.platform;

/**
 * A module reached over fibre: the local address, the module's address and its UDP port.
 */
public interface IFiberConnection
{
	IIPNetAddress getLocalAddress();

	IIPNetAddress getModuleAddress();

	int getPort();
}
