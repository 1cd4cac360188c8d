// Stand-in for the host application's resource model (fr.m2m.resources), not served by any registry.
package fr.m2m.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;

/**
 * A file of a data entry.
 */
public interface IEntry
{
	boolean exists();

	InputStream read() throws IOException;

	SeekableByteChannel readBinary() throws IOException;

	Path getRootPath();
}
