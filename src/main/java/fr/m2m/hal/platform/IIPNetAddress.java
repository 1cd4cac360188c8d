/*
 * InetAddressDecoder's implementation returns InetAddress's raw bytes, 4 or 16, and its text form.
 */
package fr.m2m.hal.platform;

/**
 * An IP address, IPv4 or IPv6.
 */
public interface IIPNetAddress
{
	byte[] getAddress();

	String getHostAddress();
}
