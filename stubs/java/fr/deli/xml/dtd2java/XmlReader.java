// Stand-in for the XML binding library (fr.deli.xml.dtd2java), not served by any registry.
package fr.deli.xml.dtd2java;

import fr.deli.application.errtrace.AppliException;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.Reader;

public class XmlReader
{
	private final XmlClassLoader loader;

	public XmlReader(XmlClassLoader loader)
	{
		this.loader = loader;
	}

	public Object read(File file) throws AppliException
	{
		String uri = file.toURI().toString();
		return read(uri, new InputSource(uri));
	}

	public Object read(String systemId, Reader reader) throws AppliException
	{
		InputSource source = new InputSource(reader);
		source.setSystemId(systemId);
		return read(systemId, source);
	}

	private Object read(String name, InputSource source) throws AppliException
	{
		try {
			return loader.build(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement());
		} catch (AppliException e) {
			throw e;
		} catch (Exception e) {
			throw new AppliException("can't read XML " + name, e);
		}
	}
}
