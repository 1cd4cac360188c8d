/*
 * AcquireFrameAccess only returns these two; IPlatformFrameServices.openDataEntry hands one back
 * for a recorded entry.
 */
package fr.m2m.hal.access;

import fr.m2m.capture.modelacqui.IAcquiInfo;

/**
 * Recorded frames: the data access and the acquisition model that describes them.
 */
public interface IFrameAccess {
	IAcquireFileDataAccess getDataAccess();

	IAcquiInfo getAcquiInfo();
}
