/*
 * Network implements it; scanNetworks lists these and detectFiber takes one.
 */
package fr.m2m.hal.platform;

/**
 * A local network interface address.
 */
public interface INetwork
{
	IIPNetAddress getAddress();

	String getName();
}
