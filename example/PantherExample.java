// The host's part: connects Panther modules and prints them, or opens a recorded data folder.
//   simu <type code>...   simulated modules, codes 1 to 5
//   usb [modules file]    the USB modules that the device stand-in's modules file describes
//   open <folder>         a data folder: its trigger count and the first trigger's coder positions

import fr.m2m.hal.access.IAcquireFileDataAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.platform.PantherPlatformConnection;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.resources.FolderImpactDataEntry;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

public class PantherExample
{
	/**
	 * args[0] picks the mode; open needs exactly one folder, while simu and usb go on to the
	 * shared connection code below.
	 */
	public static void main(String[] args) throws Exception
	{
		// Without arguments no mode matches, so the usage message is printed.
		String command = (args.length > 0) ? args[0] : "";
		if (command.equals("open") && (args.length == 2)) {
			// Open mode needs no module connection: the frame service reads the folder directly,
			// with no general properties.
			IFrameAccess frames = new PantherPlatformFrameService().openDataEntry(new FolderImpactDataEntry(Path.of(args[1])), null);
			// try-with-resources closes the data access even when a read throws.
			try (IAcquireFileDataAccess data = frames.getDataAccess()) {
				System.out.println("triggers: " + data.getNbTriggers());
				// Guards trigger 0 against a recording without triggers.
				if (data.getNbTriggers() > 0)
					System.out.println("trigger 0 coder positions: " + Arrays.toString(data.getCoderPos(0, null)));
			}
			return;
		}
		if (!command.equals("simu") && !command.equals("usb")) {
			System.err.println("usage: simu <type code>... | usb [modules file] | open <folder>");
			// Exit status 2 marks a usage error, which also covers open with the wrong argument
			// count.
			System.exit(2);
		}

		// The relative folder is resolved against the working directory.
		PantherPlatformConnection connection = new PantherPlatformConnection(new File("src/main/hal"));
		boolean connected;
		if (command.equals("simu")) {
			// Every argument after simu is parsed as a type code; a non-number throws
			// NumberFormatException, and no codes at all pass an empty array.
			connected = connection.connectSimu(Arrays.stream(args, 1, args.length).mapToInt(Integer::parseInt).toArray());
		} else {
			// The property is set before connectUSB so that the connection sees this modules file.
			if (args.length > 1)
				System.setProperty(JDrvUsbPanther.MODULES_PROPERTY, args[1]);
			connected = connection.connectUSB();
		}
		if (!connected) {
			System.out.println("no module");
			return;
		}
		for (int i = 0; i < connection.getModuleCount(); i++) {
			// ER card revisions 0 and 1 are printed whatever getERCardCount reports.
			System.out.printf("module %d: '%s' serial %d, type %d, MAC %s, IP %s, revisions: device %d, CPU %d, COM %d, %d ER cards (%d, %d)%n",
					i, connection.getDeviceName(i), connection.getSerialNumer(i), connection.getDeviceType(i),
					connection.getMacAddress(i), connection.getIpAddress(i), connection.getDeviceRevision(i),
					connection.getCPUCardRevision(i), connection.getCOMCardRevision(i), connection.getERCardCount(i),
					connection.getERCardRevision(i, 0), connection.getERCardRevision(i, 1));
		}
		for (PantherDevice device : connection.createDevices()) {
			System.out.printf("%s serial %d: %d channels to %d elements, firmware %s and %s%n",
					device.getClass().getSimpleName(), device.getSerialNumber(), device.getMux().getNbVoies(),
					device.getMux().getNbElements(), device.getHexFileCPU(), device.getHexFileER());
		}
		connection.disconnect();
	}
}
