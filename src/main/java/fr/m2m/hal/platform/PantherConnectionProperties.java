/*
 * Wraps a java.util.Properties of flat keys: moduleCount, plus module.<index>.localIp, .moduleIp
 * and .udpPort for each module. Setters change it only in memory. save writes it to the file, and
 * load merges a file's entries in, overwriting matching keys and keeping the others.
 */
package fr.m2m.hal.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Saved fibre connections, module by module, in a properties file.
 */
public class PantherConnectionProperties
{
	private final Properties properties = new Properties();

	public void save(File file) throws IOException
	{
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "Panther fibre connections");
		}
	}

	public void load(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
	}

	public int getModuleCount()
	{
		// Gives 0 when the key is absent, for instance before any load; text that isn't an integer
		// throws NumberFormatException.
		return Integer.parseInt(properties.getProperty("moduleCount", "0"));
	}

	public void setModuleCount(int count)
	{
		properties.setProperty("moduleCount", Integer.toString(count));
	}

	public String getLocalIp(int module)
	{
		// Returns null when that module has no saved entry, and so does getModuleIp.
		return properties.getProperty("module." + module + ".localIp");
	}

	public void setLocalIp(int module, String ip)
	{
		properties.setProperty("module." + module + ".localIp", ip);
	}

	public String getModuleIp(int module)
	{
		return properties.getProperty("module." + module + ".moduleIp");
	}

	public void setModuleIp(int module, String ip)
	{
		properties.setProperty("module." + module + ".moduleIp", ip);
	}

	public int getModuleUdpPort(int module)
	{
		// Unlike the count, there is no default: a missing port passes null to parseInt, which
		// throws NumberFormatException.
		return Integer.parseInt(properties.getProperty("module." + module + ".udpPort"));
	}

	public void setModuleUdpPort(int module, int port)
	{
		properties.setProperty("module." + module + ".udpPort", Integer.toString(port));
	}
}
