// Stand-in for the host application's resource model (fr.m2m.resources), not served by any registry: a
// data entry held in a folder, <folder>/M2kConfig.xml, <folder>/acquiInfo.xml and <folder>/acq_files/.
package fr.m2m.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;

public class FolderImpactDataEntry implements IImpactDataEntry
{
	private record FileEntry(Path getRootPath) implements IEntry
	{
		@Override
		public boolean exists()
		{
			return Files.exists(getRootPath);
		}

		@Override
		public InputStream read() throws IOException
		{
			return Files.newInputStream(getRootPath);
		}

		@Override
		public SeekableByteChannel readBinary() throws IOException
		{
			return Files.newByteChannel(getRootPath);
		}
	}

	private final Path folder;

	public FolderImpactDataEntry(Path folder)
	{
		this.folder = folder;
	}

	private IEntry entry(String name)
	{
		return new FileEntry(folder.resolve(name));
	}

	@Override
	public IEntry getM2KConfigXmlEntry()
	{
		return entry("M2kConfig.xml");
	}

	@Override
	public IEntry getAcquiInfoXmlEntry()
	{
		return entry("acquiInfo.xml");
	}

	@Override
	public IEntry getAcqDescXmlEntry()
	{
		return entry("acq_files/acq_desc.xml");
	}

	@Override
	public IEntry getAcqDescEntry()
	{
		return entry("acq_files/acq_desc.bin");
	}

	@Override
	public IEntry getAcqAdEntry()
	{
		return entry("acq_files/acq_ad.bin");
	}

	@Override
	public IEntry getAcqDataEntry()
	{
		return entry("acq_files/acq_data.bin");
	}

	/** The recorded data file; its folder holds all the binary data of the entry. */
	@Override
	public IEntry getDataEntry()
	{
		return getAcqDataEntry();
	}
}
