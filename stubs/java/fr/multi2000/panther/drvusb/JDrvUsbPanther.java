// Stand-in for the Panther USB and fibre driver (fr.multi2000.panther.drvusb), not served by any registry. No
// module is attached here: the properties file that the system property panther.modules names describes
// the attached ones (see README); without it, none is.
package fr.multi2000.panther.drvusb;

import com.sun.jna.Pointer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

public class JDrvUsbPanther
{
	public static final String MODULES_PROPERTY = "panther.modules";
	/** Driver result when the modules file can't be read. */
	public static final int ERROR_MODULES_FILE = -2;

	private static final JDrvUsbPanther INSTANCE = new JDrvUsbPanther();

	private final List<Properties> detected = new ArrayList<>();

	public static JDrvUsbPanther getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Mode 0 detects the USB modules, mode 1 simulates count modules. Gives the number detected, or
	 * a negative error code.
	 */
	public synchronized int detect(int mode, int count)
	{
		if (mode == 1) {
			detected.clear();
			for (int i = 0; i < count; i++) {
				detected.add(new Properties());
			}
			return count;
		}
		return attach("usb", module -> true);
	}

	/** Detects the fibre modules at these addresses and ports. */
	public synchronized int detectFibre(int[] hostIps, String[] addresses, int[] ports)
	{
		return attach("fibre", module -> {
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i].equals(module.getProperty("ip"))
						&& (ports[i] == Integer.parseInt(module.getProperty("port", "15560"))))
					return true;
			}
			return false;
		});
	}

	private int attach(String link, Predicate<Properties> reached)
	{
		detected.clear();
		String file = System.getProperty(MODULES_PROPERTY);
		if (file == null)
			return 0;
		Properties all = new Properties();
		try (Reader reader = new FileReader(file)) {
			all.load(reader);
		} catch (IOException e) {
			return ERROR_MODULES_FILE;
		}
		// module.<i>.<key>, modules numbered from 0
		for (int i = 0; all.containsKey("module." + i + ".link"); i++) {
			Properties module = new Properties();
			String prefix = "module." + i + ".";
			for (String key : all.stringPropertyNames()) {
				if (key.startsWith(prefix))
					module.setProperty(key.substring(prefix.length()), all.getProperty(key));
			}
			if (link.equals(module.getProperty("link")) && reached.test(module))
				detected.add(module);
		}
		return detected.size();
	}

	public synchronized void disconnect()
	{
		detected.clear();
	}

	public Pointer getHandle(int module)
	{
		return new Pointer(module + 1);
	}

	/** Restarts the COM firmware of a module, which takes it out of boot. */
	public synchronized void resetComFW(Pointer handle)
	{
		detected.get((int) Pointer.nativeValue(handle) - 1).remove("boot");
	}

	/** What the detected modules' EPROMs hold, in detection order. */
	public synchronized List<Properties> getDetectedModules()
	{
		return new ArrayList<>(detected);
	}
}
