/*
 * Declares the host-side connection cycle. It finds local networks and fibre chains and can
 * persist the chosen fibre connections. It connects by USB, simulation or fibre, then reads each
 * connected module's identity by index and builds device objects. Finally it disconnects.
 */
package fr.m2m.hal.platform;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.hal.exceptions.HALException;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.IOException;
import java.util.List;

/**
 * Connection to the modules of a platform, and the identity of each connected module.
 */
public interface IPlatformConnection
{
	/**
	 * A connection failure; the code is the driver's error code made positive, or 1000 when an
	 * EPROM can't be read.
	 */
	class HALPlatformConnectionException extends HALException
	{
		private final int code;

		public HALPlatformConnectionException(int code)
		{
			// No cause: the exception carries only its code.
			this(code, null);
		}

		public HALPlatformConnectionException(int code, Throwable cause)
		{
			// The code goes into the message text and also stays readable through getCode.
			super("platform connection error " + code, cause);
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}

	IIPNetAddress getDefaultLocalAddress();

	IIPNetAddress getDefaultDeviceAddress();

	int getDefaultDevicePort();

	List<INetwork> scanNetworks() throws IOException;

	IFiberDetection detectFiber(INetwork network);

	/**
	 * Overload that also takes an IDetectionDelegate to answer cancellation and receive status
	 * text.
	 */
	IFiberDetection detectFiber(INetwork network, IDetectionDelegate delegate);

	void saveFiberConnection(List<IFiberConnection> connections) throws IOException;

	List<IFiberConnection> loadFiberConnection() throws IOException;

	/**
	 * The example treats false from a connect method as no module found; a driver failure comes
	 * out as HALPlatformConnectionException with its code.
	 */
	boolean connectUSB() throws HALPlatformConnectionException;

	boolean connectSimu(int moduleTypes[]) throws HALPlatformConnectionException;

	boolean connectFiber(List<IFiberConnection> connections) throws HALPlatformConnectionException;

	void disconnect();

	int getModuleCount();

	String getDeviceName(int module);

	String getMacAddress(int module);

	String getIpAddress(int module);

	int getSerialNumer(int module);

	int getDeviceType(int module);

	int getDeviceRevision(int module);

	int getCPUCardRevision(int module);

	int getERCardCount(int module);

	int getERCardRevision(int module, int card);

	int getCOMCardRevision(int module);

	List<PantherDevice> createDevices() throws AppliException;
}
