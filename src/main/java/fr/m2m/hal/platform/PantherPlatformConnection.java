/*
 * Connects the HAL to Panther modules through the native driver, by USB, by simulation or by fibre
 * links to given IP addresses, and turns the module EPROMs it reads into device objects. The
 * constructor loads the native libraries and fetches the driver singletons. Each connect method
 * first calls disconnect, then asks the driver to detect modules and stores their EPROMs in the
 * eproms field. That field is the shared state: null means not connected, and the per-module
 * getters and createDevices read it by module index. detectFiber probes the local network one
 * last-byte value at a time. saveFiberConnection and loadFiberConnection keep chosen links in a
 * properties file under the HAL root's tmp folder.
 */
package fr.m2m.hal.platform;

import com.sun.jna.Pointer;

import fr.cea.impact.core.utils.collection.CollectionUtil;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.deli.application.errtrace.AppliException;
import fr.deli.application.main.ApplicationServeur;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.multi2000.eprom.EpromNative;
import fr.m2m.multi2000.eprom.EpromSelector;
import fr.multi2000.chassisextend.ChassisServerEx;
import fr.multi2000.deviceextend.Eprom;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceextend.PantherMuxDevice;
import fr.multi2000.multiplexeur.Multiplexeur;
import fr.multi2000.panther.PantherEprom;
import fr.multi2000.panther.PanthersManager;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PantherPlatformConnection implements IPlatformConnection
{
	private static final String HAL_DIR_TMP = "tmp";
	private static final String HAL_PLATFORM_DIRECTORY = "PlatformDesktop/Panther";

	private static final String PANTHER_CONNECTION_FILE = "pantherConnection.properties";

	/**
	 * Root folder given to the constructor; the tmp folder for saved fibre links lives under it.
	 */
	private final File halRoot;
	/**
	 * Folder under halRoot holding the mux XML descriptions and firmware binaries that
	 * createDevices resolves by name; it is also published as the install dir property.
	 */
	private final File platformRoot;
	private final EpromNative dll;
	private final JDrvUsbPanther drv;

	/**
	 * EPROMs of the connected modules, one per module in detection order; null when no connection
	 * is open, which is what disconnect and getModuleCount test.
	 */
	private PantherEprom[] eproms = null;


	// constructor

	public PantherPlatformConnection(File halRoot)
	{
		this.halRoot = halRoot;
		platformRoot = new File(halRoot, HAL_PLATFORM_DIRECTORY);

		// The application arguments and install directory are set before the native singletons are
		// obtained at the end of the constructor.
		ApplicationServeur.setArgs(new String[]{"signalHR"});
		System.setProperty("fr.deli.application.install.dir", platformRoot.getPath());

		// load native libraries
		System.loadLibrary("JDll_x64");
		System.loadLibrary("EpromDll_x64");
		System.loadLibrary("DriverUsbCypress_x64");
		System.loadLibrary("panther_x64");
		System.loadLibrary("DriverF1Usb_x64");
		System.loadLibrary("sf1_filter_calc_x64");

		// These properties are set only after the six libraries above are loaded, and before
		// EpromNative and JDrvUsbPanther are first fetched below.
		System.setProperty("fr.deli.jdll.library.no_load", "true");
		System.setProperty("fr.m2m.multi2000.eprom.library.no_load", "true");
		System.setProperty("fr.multi2000.panther.drvusb.library.no_load", "true");
		System.setProperty("fr.m2m.filtresiir.library.no_load", "true");

		// get instance of singletons that uses native libraries
		dll = EpromNative.getDll();
		// Both fields are final, so every connection and detection made by this object goes
		// through these two instances.
		drv = JDrvUsbPanther.getInstance();
	}


	// IPlatformConnection

	@Override
	public IIPNetAddress getDefaultLocalAddress()
	{
		return InetAddressDecoder.decode("192.168.0.160");
	}

	@Override
	public IIPNetAddress getDefaultDeviceAddress()
	{
		return InetAddressDecoder.decode("192.168.0.0");
	}

	@Override
	public int getDefaultDevicePort()
	{
		// The same port is passed to each probe in detectFiber and stored in each FiberConnection
		// it returns.
		return 15560;
	}

	@Override
	public List<INetwork> scanNetworks() throws IOException
	{
		// Takes every address the local host name resolves to and keeps only IPv4 ones that map to
		// a network interface, named by that interface's display name, so the list may be empty.
		InetAddress[] addrs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

		List<INetwork> ret = new ArrayList<>();
		for (InetAddress addr : addrs) {
			if (addr instanceof Inet4Address) {
				NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
				if (ni != null) {
					ret.add(new Network(ni.getDisplayName(), addr));
				}
			}
		}
		return ret;
	}

	@Override
	public IFiberDetection detectFiber(INetwork network)
	{
		// Runs the full scan with a delegate that never cancels and drops the progress text.
		return detectFiber(network, new IDetectionDelegate()
		{

			@Override
			public boolean hasToCancel()
			{
				return false;
			}

			@Override
			public void setInformations(String info)
			{
				// do nothing;
			}
		});
	}

	@Override
	public IFiberDetection detectFiber(INetwork network, IDetectionDelegate delegate)
	{
		FiberDetection ret = new FiberDetection();
		byte[] netAddr = network.getAddress().getAddress();

		// Only four-byte IPv4 addresses can be scanned; any other length raises HALException.
		if (netAddr.length == 4) {
			// split the local address into its fields
			int ip0 = netAddr[0] & 0xFF;
			int ip1 = netAddr[1] & 0xFF;
			int ip2 = netAddr[2] & 0xFF;
			int ip3 = netAddr[3] & 0xFF;

			// Probes last-byte values 1 to 254 on the local network's first three bytes, skipping
			// the local host's own value; cancellation is checked before each probe, so the probe
			// already underway finishes.
			for (int i = 1; (i < 255) && (delegate.hasToCancel() == false); ++i) {
				if (i == ip3)
					continue;

				String[] addrs = new String[1];
				int[] ports = new int[]{15560};
				int[] ips = new int[1];
				addrs[0] = ip0 + "." + ip1 + "." + ip2 + "." + i;

				for (int k = 0; k < netAddr.length; ++k) {
					int ipField = netAddr[k] & 0xFF;
					ips[0] |= ipField << (8 * (3 - k));
				}
				delegate.setInformations("checking address " + addrs[0] + " ...");

				// try to detect a panther
				int ioDetect = drv.detectFibre(ips, addrs, ports);
				// A positive result is the number of modules found at this address and zero means
				// none; a negative result is an error code whose negation goes into the exception.
				if(ioDetect > 0) {

					try {
						PantherEprom[] eproms = this.readEproms(ioDetect, true);

						for (PantherEprom eprom : eproms) {
							// A module in master/slave mode 2 is filed under its associated serial
							// rather than its own, so it lands in the same connectionMap list as
							// any module keyed by that serial.
							int serial = (eprom.getMasterSlaveMode() == 2)
									? eprom.getAssociatedSerial()
									: eprom.getSerialNumber();

							IIPNetAddress localAddress = network.getAddress();
							IIPNetAddress moduleAddress = InetAddressDecoder.decode(this.formatIpAddress(eprom.getIPAddress()));
							int port = 15560;

							ret.connectionMap.computeIfAbsent(serial, integer -> new ArrayList<>())
									.add(new FiberConnection(localAddress, moduleAddress, port));
						}
					} catch (AppliException e) {
						// EPROM read failures are reported with code 1000, after the driver is
						// released.
						this.drv.disconnect();
						throw new IPlatformConnection.HALPlatformConnectionException(1000, e);
					}
				} else if(ioDetect < 0) {
					this.drv.disconnect();
					throw new IPlatformConnection.HALPlatformConnectionException(-ioDetect);
				}
				// The driver is released after each probed address, and before a failure is thrown, so
				// the next probe starts unconnected.
				this.drv.disconnect();
			}
		} else {
			throw new HALException("ip6 address not supported");
		}
		return ret;
	}

	@Override
	public void saveFiberConnection(List<IFiberConnection> connections) throws IOException
	{
		// Creates halRoot/tmp if needed, then writes one indexed entry per connection in list
		// order, so loadFiberConnection returns them in the same order.
		File tmpDir = new File(this.halRoot.getAbsolutePath(), HAL_DIR_TMP);

		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		File sourceFile = new File(tmpDir, PANTHER_CONNECTION_FILE);

		PantherConnectionProperties properties = new PantherConnectionProperties();
		properties.setModuleCount(connections.size());

		for (int i : CollectionUtil.rangeOver(connections)) {
			IFiberConnection connection = connections.get(i);
			properties.setLocalIp(i, connection.getLocalAddress().getHostAddress());
			properties.setModuleIp(i, connection.getModuleAddress().getHostAddress());
			properties.setModuleUdpPort(i, connection.getPort());
		}

		properties.save(sourceFile);
	}

	@Override
	public List<IFiberConnection> loadFiberConnection() throws IOException
	{
		File tmpDir = new File(this.halRoot.getAbsolutePath(), HAL_DIR_TMP);
		File sourceFile = new File(tmpDir, PANTHER_CONNECTION_FILE);

		// A missing file yields an empty list rather than an error; the list from
		// Collections.emptyList cannot be modified.
		if (sourceFile.exists()) {
			PantherConnectionProperties properties = new PantherConnectionProperties();
			properties.load(sourceFile);

			List<IFiberConnection> ret = new ArrayList<>();
			for (int i : MathUtil.count(properties.getModuleCount())) {
				IIPNetAddress localIp = InetAddressDecoder.decode(properties.getLocalIp(i));
				IIPNetAddress moduleIp = InetAddressDecoder.decode(properties.getModuleIp(i));
				int modulePort = properties.getModuleUdpPort(i);

				ret.add(new FiberConnection(localIp, moduleIp, modulePort));
			}
			return ret;
		}
		return Collections.emptyList();
	}

	@Override
	public boolean connectUSB() throws IPlatformConnection.HALPlatformConnectionException
	{
		// Dropping any earlier connection first means eproms only ever describes the latest
		// detection.
		this.disconnect();

		// Arguments 0 and 0 are used for real USB detection, where connectSimu passes 1 and a
		// module count.
		int ioDetect = this.drv.detect(0, 0);
		if(ioDetect > 0) {
			try {
				this.eproms = this.readEproms(ioDetect, false);
				boolean needSecondDetect = false;
				for (int i = 0; i < ioDetect; ++i) {
					// A negative device type marks a module in boot, so its COM firmware is reset
					// and the EPROMs are read again afterwards; Evo modules are reset too but
					// trigger no second read.
					if (this.eproms[i].getTypeAppareil() < 0) { // panther en boot
						Pointer p = this.drv.getHandle(i);
						this.drv.resetComFW(p);
						needSecondDetect = true;
					} else if (this.eproms[i].isPantherEvo()) {
						Pointer p = this.drv.getHandle(i);
						this.drv.resetComFW(p);
					}
				}
				if (needSecondDetect) {
					// The second read still expects the same ioDetect module count.
					this.eproms = this.readEproms(ioDetect, false);
				}
			} catch (AppliException e) {
				throw new IPlatformConnection.HALPlatformConnectionException(1000, e);
			}
			return true;
		} else if( ioDetect == 0 ) {
			return false;
		} else {
			// Negative driver results are errors, and the exception carries the positive code: -3
			// becomes 3.
			throw new IPlatformConnection.HALPlatformConnectionException(-ioDetect);
		}
	}

	@Override
	public boolean connectSimu(int moduleTypes[]) throws IPlatformConnection.HALPlatformConnectionException
	{
		this.disconnect();

		// moduleTypes must hold at least as many entries as the driver reports, since each
		// simulated module i reads moduleTypes[i].
		int ioDetect = this.drv.detect(1, moduleTypes.length);
		if(ioDetect > 0) {
			this.eproms = new PantherEprom[ioDetect];

			for (int i = 0; i < ioDetect; ++i) {
				this.eproms[i] = new PantherEprom(0);
				this.eproms[i].setIndexSimulation(i);
				this.eproms[i].setSerialNumber(i+1); // serial start at 1
				// Codes 1 to 5 match the values getDeviceType returns for these type and nbVoies
				// pairs, so a simulated module reports back the code it was created with.
				switch (moduleTypes[i]) {
				case 1: // panther 64 voies
					this.eproms[i].setTypeAppareil(19);
					this.eproms[i].setNbVoies(64);
					break;
				case 2: // panther 128 voies
					this.eproms[i].setTypeAppareil(19);
					this.eproms[i].setNbVoies(128);
					break;
				case 3: // mux panther 16 voies
					this.eproms[i].setTypeAppareil(20);
					this.eproms[i].setNbVoies(16);
					break;
				case 4: // mux panther 32 voies
					this.eproms[i].setTypeAppareil(20);
					this.eproms[i].setNbVoies(32);
					break;
				case 5: // mux panther 64 voies
					this.eproms[i].setTypeAppareil(21);
					this.eproms[i].setNbVoies(64);
					break;
				default:
					throw new UnsupportedOperationException();
				}

				// A lone module gets mode 0; with several, index 0 gets mode 1 and the rest mode
				// 2, the mode for which detectFiber uses the associated serial.
				if (ioDetect == 1) {
					this.eproms[i].setMasterSlaveMode(0);
				} else if (i == 0) {
					this.eproms[i].setMasterSlaveMode(1);
				} else {
					this.eproms[i].setMasterSlaveMode(2);
				}
			}
			return true;
		} else if( ioDetect == 0 ) {
			return false;
		} else {
			throw new IPlatformConnection.HALPlatformConnectionException(-ioDetect);
		}
	}

	@Override
	public boolean connectFiber(List<IFiberConnection> connections) throws IPlatformConnection.HALPlatformConnectionException
	{
		this.disconnect();

		// The three arrays are parallel: entry i of each describes connection i.
		String[] panthersIp = new String[connections.size()];
		int[] panthersPort = new int[connections.size()];
		int[] hostsIp = new int[connections.size()];

		for (int i = 0; i < connections.size(); ++i) {
			panthersIp[i] = connections.get(i).getModuleAddress().getHostAddress();
			panthersPort[i] = connections.get(i).getPort();

			String hostIpString = connections.get(i).getLocalAddress().getHostAddress();
			int from = 0;
			int to = hostIpString.indexOf(".");

			for (int k = 0; k < 4; ++k) {
				String ipField;
				if (to > 0) {
					ipField = hostIpString.substring(from, to);
				} else {
					ipField = hostIpString.substring(from);
				}
				from = to + 1;
				to = hostIpString.indexOf(".", from);

				int ipFieldInt = Integer.parseInt(ipField) & 0xFF;
				hostsIp[i] |= ipFieldInt << (8 * (3 - k));
			}
		}

		// try to detect the panthers
		int ioDetect = this.drv.detectFibre(hostsIp, panthersIp, panthersPort);
		// Results follow the same rule as in detectFiber, but on success the driver is left
		// connected here; disconnect releases it later.
		if(ioDetect > 0) {

			try {
				this.eproms = this.readEproms(ioDetect, true);
			} catch (AppliException e) {
				throw new IPlatformConnection.HALPlatformConnectionException(1000, e);
			}
			return true;
		} else if( ioDetect == 0 ) {
			return false;
		} else {
			throw new IPlatformConnection.HALPlatformConnectionException(-ioDetect);
		}
	}

	@Override
	public void disconnect()
	{
		// The driver is only released while a connection is recorded, so calling this twice or
		// before any connect does nothing.
		if(this.eproms != null ) {
			this.drv.disconnect();
			this.eproms = null;
		}
	}

	@Override
	public int getModuleCount()
	{
		// Zero when not connected; the per-module getters below need a connection and an index
		// from 0 to this count minus one.
		return (this.eproms != null) ? this.eproms.length : 0;
	}

	@Override
	public String getDeviceName(int module)
	{
		return this.eproms[module].getDeviceName();
	}

	@Override
	public String getMacAddress(int module)
	{
		return this.formatMacAddress(this.eproms[module].getMacAddress());
	}

	@Override
	public String getIpAddress(int module)
	{
		return this.formatIpAddress(this.eproms[module].getIPAddress());
	}

	@Override
	public int getSerialNumer(int module)
	{
		return this.eproms[module].getSerialNumber();
	}

	@Override
	public int getDeviceType(int module)
	{
		// Maps the EPROM's type and nbVoies back to the codes used by connectSimu; type 21 gives 5
		// without checking nbVoies, and any other combination throws.
		switch (this.eproms[module].getTypeAppareil()) {
			case 19: // panther 64/128 voies
				switch (this.eproms[module].getNbVoies()) {
					case 64: return 1;
					case 128: return 2;
					default:
						throw new UnsupportedOperationException();
				}
			case 20: // carte mux panther 16/32 voies
				switch (this.eproms[module].getNbVoies()) {
					case 16: return 3;
					case 32: return 4;
					default:
						throw new UnsupportedOperationException();
				}
			case 21: // carte mux panther 64 voies
				return  5;
			default:
				throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getDeviceRevision(int module)
	{
		return this.eproms[module].getDeviceRevision();
	}

	@Override
	public int getCPUCardRevision(int module)
	{
		return this.eproms[module].getCarteCPURevision();
	}

	@Override
	public int getERCardCount(int module)
	{
		return this.eproms[module].getNbCardER();
	}

	@Override
	public int getERCardRevision(int module, int card)
	{
		// Only two ER cards can be addressed: 0 reads the first and 1 the second, whatever
		// getERCardCount reports.
		switch(card) {
			case 0: return eproms[module].getEr1Card().revision;
			case 1: return eproms[module].getEr2Card().revision;
			default:
				throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getCOMCardRevision(int module)
	{
		return eproms[module].getComCard().revision;
	}

	@Override
	public List<PantherDevice> createDevices() throws AppliException
	{
		// retrieve devices properties

		ChassisServerEx.StructInitApp[] initApps = new ChassisServerEx.StructInitApp[this.eproms.length];

		// Reads eproms directly, so a connection must be open; each module gets one init record
		// with its mux file and firmware pair chosen by type and Evo flag.
		for( int k=0 ; k<this.eproms.length ; ++k ) {
			initApps[k] = new ChassisServerEx.StructInitApp();
			initApps[k].eprom = this.eproms[k];
			initApps[k].typeApp = this.eproms[k].getTypeAppareil();
			initApps[k].nbVoies = this.eproms[k].getNbVoies();

			switch (initApps[k].typeApp) {
				case 19: // panther 64/128 voies
					initApps[k].muxFileAuto = "panther.xml";
					break;
				case 20: // carte mux panther 16/32 voies
					initApps[k].muxFileAuto = "panther_mux.xml";
					break;
				case 21: // carte mux panther 64 voies
					initApps[k].muxFileAuto = "panther_mux_64x128.xml";
					break;
				default:
					throw new UnsupportedOperationException();
			}

			// Evo modules get the 156MHz firmware pair and the others the 125MHz pair, both
			// resolved later against platformRoot.
			if (this.eproms[k].isPantherEvo()) {
				initApps[k].hexFileCPU = "URS_COM_156MHz.bin";
				initApps[k].hexFileER = "URS_ER64_156MHz.bin";

			} else {
				initApps[k].hexFileCPU = "URS_COM_125MHz.bin";
				initApps[k].hexFileER = "URS_ER64_125MHz.bin";
			}
		}

		// validate the configuration

		initApps = PanthersManager.getInstance().validConfiguration(initApps);

		// create devices

		List<PantherDevice> ret = new ArrayList<>(initApps.length);

		// Devices are built from the array validConfiguration returned, not the one built above,
		// so their order and count follow that result.
		for(ChassisServerEx.StructInitApp initApp : initApps) {

			File muxFile = new File(this.platformRoot, initApp.muxFileAuto);
			File hexFileCPU = new File(this.platformRoot, initApp.hexFileCPU);
			File hexFileER = new File(this.platformRoot, initApp.hexFileER);

			// retrieve multiplexer topology

			XmlClassLoader xmlLoader = new XmlClassLoader();
			XmlReader reader = new XmlReader(xmlLoader);
			Multiplexeur mux = (Multiplexeur)reader.read(muxFile);

			PantherDevice device;
			// Type 19 gives a plain PantherDevice, and types 20 and 21 give a PantherMuxDevice,
			// both for the Capture platform.
			switch(initApp.typeApp) {
				case 19: // panther 64/128 voies
				device = new PantherDevice(mux, PantherDevice.ESoftwarePlatform.Capture);
				break;

				case 20: // carte mux panther 16/32
				case 21: // carte mux panther 64
				device = new PantherMuxDevice(mux, PantherDevice.ESoftwarePlatform.Capture);
				break;
				default:
					throw new UnsupportedOperationException();
			}

			// set filepaths of firmwares

			device.setHexFileCPU(hexFileCPU.getPath());
			device.setHexFileER(hexFileER.getPath());

			// set the EPROM and serial number

			device.setEprom(initApp.eprom);
			// The serial set here is the module's own, even for modules that detectFiber groups
			// under an associated serial.
			device.setSerialNumber(initApp.eprom.getSerialNumber());

			ret.add(device);
		}
		return ret;
	}


	// private methods

	private PantherEprom[] readEproms(int moduleCount, boolean bFibre) throws AppliException
	{
		// Detects hardware, fills one EPROM pointer per module, then wraps pointer k as module k;
		// moduleCount comes from the caller's detect result.
		long[] ePromPtr = new long[moduleCount];

		this.dll.detectHardware();
		this.dll.fillEpromPtr(ePromPtr);
		PantherEprom[] ret = new PantherEprom[moduleCount];

		for(int k=0 ; k<moduleCount ; ++k) {
			Eprom eprom= EpromSelector.createEprom(this.dll, ePromPtr[k], bFibre, k);
			// Any EPROM that is not a Panther one aborts the whole read with
			// UnsupportedOperationException.
			if( !( eprom instanceof PantherEprom ) )
				throw new UnsupportedOperationException();
			ret[k] = (PantherEprom) eprom;
		}
		return ret;
	}

	private String formatMacAddress(int[] macTab)
	{
		// Each field in hex on at least two digits. For example, 10 gives "0a". Values outside 0 to
		// 255 give more than two digits.
		return String.format("%02x:%02x:%02x:%02x:%02x:%02x", macTab[0], macTab[1], macTab[2], macTab[3], macTab[4], macTab[5]);
	}

	private String formatIpAddress(int[] ipTab)
	{
		return String.format("%d.%d.%d.%d", ipTab[0], ipTab[1], ipTab[2], ipTab[3]);
	}
}
