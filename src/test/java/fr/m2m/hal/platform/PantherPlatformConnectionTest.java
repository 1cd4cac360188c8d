/*
 * Exercises PantherPlatformConnection on module descriptions named by a system property, covering
 * simulated, USB and fibre connection, the per-module identity getters, device creation, network
 * scanning and the saving and loading of fibre connections. Tests that need modules call attach
 * before connectUSB, detectFiber or connectFiber, because the driver looks the modules file up
 * through that property. After each test, detach disconnects and clears the property. Module
 * indices given to the getters are positions in the connected chain, with 0 for the first module.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.exceptions.HALException;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceextend.PantherMuxDevice;
import fr.multi2000.panther.PantherEprom;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Module connection, identity and devices on the device stand-ins, with the modules of
 * example/modules.properties: USB master 101 (Evo) and slave 102 (in boot), fibre master 201 at
 * 127.0.0.2 and slave 202 at 127.0.0.3.
 */
class PantherPlatformConnectionTest
{
	/**
	 * Built on the HAL root src/main/hal, under which the firmware paths of
	 * PlatformDesktop/Panther are resolved. JUnit makes a new instance for each test method by
	 * default, so each test starts with a fresh connection.
	 */
	private final PantherPlatformConnection connection = new PantherPlatformConnection(new File("src/main/hal"));

	/**
	 * Runs after every test, even a failing one. disconnect is called although some tests never
	 * connect, which the USB test shows is harmless even when repeated. Clearing the property
	 * keeps one test's modules file out of the next.
	 */
	@AfterEach
	void detach()
	{
		connection.disconnect();
		System.clearProperty(JDrvUsbPanther.MODULES_PROPERTY);
	}

	/**
	 * The property is global to the JVM, which is why detach must clear it. The path is resolved
	 * against the working directory.
	 */
	private static void attach(String modulesFile)
	{
		System.setProperty(JDrvUsbPanther.MODULES_PROPERTY, modulesFile);
	}

	/**
	 * The cast presumes that the device's EPROM is a PantherEprom. In a chain, the first module
	 * reads 1 and each following module reads 2, while a lone module reads 0.
	 */
	private static int mode(PantherDevice device)
	{
		return ((PantherEprom) device.getEprom()).getMasterSlaveMode();
	}

	private static INetwork loopback() throws Exception
	{
		return new Network("lo", InetAddress.getByName("127.0.0.1"));
	}

	@Test
	void simulatedModulesReportTheirTypeCodesAndChain() throws Exception
	{
		// connectSimu takes one type code per simulated module and reports success with true.
		assertTrue(connection.connectSimu(new int[]{1, 2, 3, 4, 5}));
		assertEquals(5, connection.getModuleCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, connection.getSerialNumer(i));
			assertEquals(i + 1, connection.getDeviceType(i));
		}
		List<PantherDevice> devices = connection.createDevices();
		assertEquals(List.of(1, 2, 2, 2, 2), devices.stream().map(PantherPlatformConnectionTest::mode).toList());

		// Connecting again without a disconnect drops the five-module chain: the first device is
		// now a lone module with mode 0, where the first of five had mode 1.
		assertTrue(connection.connectSimu(new int[]{2}));
		assertEquals(0, mode(connection.createDevices().get(0)));

		// An unknown type code is refused by throwing, not by returning false.
		assertThrows(UnsupportedOperationException.class, () -> connection.connectSimu(new int[]{6}));
	}

	@Test
	void usbModulesAreReadWithTheirIdentity() throws Exception
	{
		// With no modules file named, connectUSB returns false instead of throwing, and no module
		// is counted.
		assertFalse(connection.connectUSB());
		assertEquals(0, connection.getModuleCount());

		attach("example/modules.properties");
		assertTrue(connection.connectUSB());
		// The modules file also lists fibre modules 201 and 202, yet connectUSB counts only the
		// two USB modules.
		assertEquals(2, connection.getModuleCount());
		// module 1 was in boot: reset, then read again with its real type
		assertEquals(List.of(2, 4), List.of(connection.getDeviceType(0), connection.getDeviceType(1)));

		assertEquals("Panther A", connection.getDeviceName(0));
		assertEquals("00:1a:2b:3c:4d:5e", connection.getMacAddress(0));
		assertEquals("127.0.0.11", connection.getIpAddress(0));
		assertEquals(101, connection.getSerialNumer(0));
		assertEquals(3, connection.getDeviceRevision(0));
		assertEquals(2, connection.getCPUCardRevision(0));
		assertEquals(2, connection.getERCardCount(0));
		assertEquals(5, connection.getERCardRevision(0, 0));
		assertEquals(6, connection.getERCardRevision(0, 1));
		assertEquals(4, connection.getCOMCardRevision(0));
		// getERCardCount gave 2, so the valid card indices are 0 and 1; index 2 throws
		// UnsupportedOperationException rather than an index exception.
		assertThrows(UnsupportedOperationException.class, () -> connection.getERCardRevision(0, 2));

		// disconnect empties the module list and can be called twice in a row.
		connection.disconnect();
		assertEquals(0, connection.getModuleCount());
		connection.disconnect();
		assertEquals(0, connection.getModuleCount());
	}

	@Test
	void unreadableModulesFileGivesTheDriverCode()
	{
		attach("no/such/modules.properties");
		IPlatformConnection.HALPlatformConnectionException e = assertThrows(
				IPlatformConnection.HALPlatformConnectionException.class, connection::connectUSB);
		// The exception's code is the driver's ERROR_MODULES_FILE constant negated, so callers
		// comparing it with the driver constant must flip its sign.
		assertEquals(-JDrvUsbPanther.ERROR_MODULES_FILE, e.getCode());
	}

	@Test
	void devicesFollowTheModuleTypes() throws Exception
	{
		attach("example/modules.properties");
		connection.connectUSB();
		List<PantherDevice> devices = connection.createDevices();

		assertEquals(2, devices.size());
		PantherDevice master = devices.get(0);
		PantherDevice mux = devices.get(1);
		// The class is compared exactly rather than with instanceof, because PantherMuxDevice is
		// itself a PantherDevice and a mux returned for the master would pass an instanceof check.
		assertEquals(PantherDevice.class, master.getClass());
		assertInstanceOf(PantherMuxDevice.class, mux);
		assertEquals(128, master.getMux().getNbVoies());
		assertEquals(32, mux.getMux().getNbVoies());
		// The path is built from the connection's HAL root with File, so comparing it with new
		// File(...).getPath() holds on any path separator. The master and the mux get different
		// CPU images.
		assertEquals(new File("src/main/hal/PlatformDesktop/Panther/URS_COM_156MHz.bin").getPath(), master.getHexFileCPU());
		assertTrue(master.getHexFileER().endsWith("URS_ER64_156MHz.bin"));
		assertTrue(mux.getHexFileCPU().endsWith("URS_COM_125MHz.bin"));
		assertEquals(List.of(101, 102), List.of(master.getSerialNumber(), mux.getSerialNumber()));
		assertEquals(102, mux.getEprom().getSerialNumber());
	}

	/**
	 * Every network scanned must be a 4-byte IPv4 address bound to a local interface. The host's
	 * own address is required in the list only when it is IPv4 and on an interface, since
	 * getLocalHost need not give such an address.
	 */
	@Test
	void localNetworksAreIPv4AddressesOfAnInterface() throws Exception
	{
		List<String> found = new ArrayList<>();
		for (INetwork network : connection.scanNetworks()) {
			assertEquals(4, network.getAddress().getAddress().length);
			assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByAddress(network.getAddress().getAddress())));
			found.add(network.getAddress().getHostAddress());
		}
		InetAddress local = InetAddress.getLocalHost();
		if ((local instanceof Inet4Address) && (NetworkInterface.getByInetAddress(local) != null))
			assertTrue(found.contains(local.getHostAddress()));
	}

	@Test
	void fiberDetectionFilesSlavesUnderTheirMaster() throws Exception
	{
		attach("example/modules.properties");
		// The map is keyed by master serial number: only 201 is a key, and slave 202 is filed in
		// 201's chain after its master rather than under a key of its own.
		Map<Integer, List<IFiberConnection>> found = connection.detectFiber(loopback()).getConnectionMap();

		assertEquals(List.of(201), new ArrayList<>(found.keySet()));
		List<IFiberConnection> chain = found.get(201);
		assertEquals(List.of("127.0.0.2", "127.0.0.3"), chain.stream().map(c -> c.getModuleAddress().getHostAddress()).toList());
		assertEquals("127.0.0.1", chain.get(1).getLocalAddress().getHostAddress());
		// 15560 is also the default device port that getDefaultDevicePort returns.
		assertEquals(15560, chain.get(1).getPort());

		// cancelled after the first address probed (127.0.0.2): the slave is not reached
		List<String> probed = new ArrayList<>();
		IDetectionDelegate cancelAfterOne = new IDetectionDelegate()
		{
			@Override
			public boolean hasToCancel()
			{
				return !probed.isEmpty();
			}

			@Override
			public void setInformations(String info)
			{
				probed.add(info);
			}
		};
		found = connection.detectFiber(loopback(), cancelAfterOne).getConnectionMap();
		assertEquals(1, probed.size());
		assertEquals(1, found.get(201).size());

		INetwork ipv6 = new Network("lo6", InetAddress.getByName("::1"));
		// An interface with an IPv6 address is refused with HALException rather than probed.
		assertThrows(HALException.class, () -> connection.detectFiber(ipv6));
	}

	@Test
	void savedFiberConnectionsLoadBackInOrderAndConnect(@TempDir Path halRoot) throws Exception
	{
		// The temporary HAL root keeps src/main/hal untouched. With no saved file yet, loading
		// gives an empty list, not null or an error.
		PantherPlatformConnection saving = new PantherPlatformConnection(halRoot.toFile());
		assertEquals(List.of(), saving.loadFiberConnection());

		List<IFiberConnection> connections = List.of(
				new FiberConnection(InetAddressDecoder.decode("127.0.0.1"), InetAddressDecoder.decode("127.0.0.3"), 15560),
				new FiberConnection(InetAddressDecoder.decode("127.0.0.1"), InetAddressDecoder.decode("127.0.0.2"), 15560));
		saving.saveFiberConnection(connections);
		assertTrue(halRoot.resolve("tmp/pantherConnection.properties").toFile().isFile());

		List<IFiberConnection> loaded = saving.loadFiberConnection();
		assertEquals(List.of("127.0.0.3", "127.0.0.2"), loaded.stream().map(c -> c.getModuleAddress().getHostAddress()).toList());
		assertEquals("127.0.0.1", loaded.get(0).getLocalAddress().getHostAddress());
		assertEquals(15560, loaded.get(1).getPort());

		attach("example/modules.properties");
		assertTrue(connection.connectFiber(loaded));
		assertEquals(2, connection.getModuleCount());
		assertEquals(List.of(201, 202), List.of(connection.getSerialNumer(0), connection.getSerialNumer(1)));
		assertEquals("127.0.0.3", connection.getIpAddress(1));
		assertEquals(5, connection.getDeviceType(1));
	}

	@Test
	void defaultsAreTheFactoryAddresses()
	{
		// The defaults need neither a modules file nor a connection.
		assertEquals("192.168.0.160", connection.getDefaultLocalAddress().getHostAddress());
		assertEquals("192.168.0.0", connection.getDefaultDeviceAddress().getHostAddress());
		assertEquals(15560, connection.getDefaultDevicePort());
	}
}
