// Stand-in for the EPROM library (fr.m2m.multi2000.eprom), not served by any registry: it holds the EPROM
// image of each module that the driver stand-in detected.
package fr.m2m.multi2000.eprom;

import fr.multi2000.panther.drvusb.JDrvUsbPanther;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class EpromNative
{
	private static final EpromNative DLL = new EpromNative();

	private final List<Properties> images = new ArrayList<>();

	public static EpromNative getDll()
	{
		return DLL;
	}

	public synchronized void detectHardware()
	{
		images.clear();
		images.addAll(JDrvUsbPanther.getInstance().getDetectedModules());
	}

	/** A pointer per detected module, 0 where there is none. */
	public synchronized void fillEpromPtr(long[] pointers)
	{
		for (int k = 0; k < pointers.length; k++) {
			pointers[k] = (k < images.size()) ? k + 1 : 0;
		}
	}

	/** The image at a pointer, null at none. */
	public synchronized Properties getImage(long pointer)
	{
		return ((pointer > 0) && (pointer <= images.size())) ? images.get((int) pointer - 1) : null;
	}
}
