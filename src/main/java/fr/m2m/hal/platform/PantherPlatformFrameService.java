/*
 * Opens recorded Panther acquisition data for frame access, while merging and generation stay
 * unsupported. openDataEntry builds the acquisition description from the entry's M2kConfig.xml
 * when it exists, and otherwise reads acquiInfo.xml and runs a coherency check against the general
 * properties. It then opens the entry's data, prepares it with the description's rafales, and
 * returns both wrapped in an AcquireFrameAccess.
 */
package fr.m2m.hal.platform;

import fr.m2m.acquire.captureapi.model.AcquireInfoAcqui;
import fr.m2m.acquire.captureapi.model.IM2kData;
import fr.m2m.acquire.captureapi.model.M2kDataBuilder;
import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.AcquireEntryDataAccess;
import fr.m2m.hal.access.AcquireFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfoCoherency;
import fr.m2m.resources.IEntry;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.util.Set;

public class PantherPlatformFrameService implements IPlatformFrameServices
{
	// runtime configuration
	public static final String PANTHER_M2KCONFIG_FILE = "M2kConfig.xml";

	// data description files
	public static final String PANTHER_ACQUIINFOXML_FILE = "acquiInfo.xml";

	// data files
	public static final String PANTHER_ACQFILES_FILE = "acq_files";
	public static final String PANTHER_ACQFILES_ACQAD_FILE = "acq_ad.bin";
	public static final String PANTHER_ACQFILES_ACQDATA_FILE = "acq_data.bin";
	public static final String PANTHER_ACQFILES_ACQDESC_FILE = "acq_desc.bin";
	public static final String PANTHER_ACQFILES_ACQDESCXML_FILE = "acq_desc.xml";
	public static final String PANTHER_ACQFILES_ACQGRID_FILE = "acq_grid.bin";

	// CIVA configuration files
	public static final String CIVA_FOLDERNAME = "M2kConfig_files";
	public static final String CIVA_CONFIG_FILE = "M2kConfig.xml";


	// IPlatformFrameServices

	@Override
	public IFrameAccess openDataEntry(IImpactDataEntry impactDataEntry, IGeneralPlatformProperties generalProperties) throws IOException
	{
		try {
			IEntry m2KConfigXmlEntry = impactDataEntry.getM2KConfigXmlEntry();

			IAcquiInfo acquiInfo;
			// An existing M2kConfig.xml entry takes priority, and that path skips the coherency
			// check applied to the acquiInfo.xml model.
			if(m2KConfigXmlEntry.exists()){
				IM2kData m2kData = M2kDataBuilder.build(m2KConfigXmlEntry);
				acquiInfo = new AcquireInfoAcqui(m2kData);
			} else {
				acquiInfo = PantherAcquiInfo.read(impactDataEntry.getAcquiInfoXmlEntry());

				// check the model coherency

				acquiInfo = PantherAcquiInfoCoherency.checkModel(acquiInfo, generalProperties);
			}

			AcquireEntryDataAccess entry = new AcquireEntryDataAccess();
			// The entry is opened before initUsData, which receives the rafales from the
			// description built above.
			entry.open(impactDataEntry);

			entry.initUsData(acquiInfo.getRafales());

			return new AcquireFrameAccess(entry, acquiInfo);

		} catch (IOException e) {
			// Any IOException from reading or opening is rethrown with the message "Bad file
			// format." and the original as cause; other exception types pass through unchanged.
			throw new IOException("Bad file format.", e);
		}
	}

	@Override
	public IHAL.IMergeResult mergeDataEntries(IImpactDataEntry mainEntry, Iterable<IHAL.IMergeInput> inputs, IGeneralPlatformProperties generalProperties) throws IOException
	{
		// Both merge and generation always throw UnsupportedOperationException, whatever the
		// arguments.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean generateNewDataEntries(IImpactDataEntry mainEntry, Set<Integer> subListIds, IGeneralPlatformProperties properties) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
