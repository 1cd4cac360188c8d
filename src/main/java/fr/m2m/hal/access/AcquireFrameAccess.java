/*
 * Holds a data access and its acquisition model side by side and returns both unchanged; it never
 * closes the data access, which whoever takes it from getDataAccess must close.
 */
package fr.m2m.hal.access;

import fr.m2m.capture.modelacqui.IAcquiInfo;

public class AcquireFrameAccess implements IFrameAccess {
	private final IAcquireFileDataAccess dataAccess;
	private final IAcquiInfo acquiInfo;

	public AcquireFrameAccess(IAcquireFileDataAccess dataAccess, IAcquiInfo acquiInfo) {
		this.dataAccess = dataAccess;
		this.acquiInfo = acquiInfo;
	}

	@Override
	public IAcquireFileDataAccess getDataAccess() {
		return dataAccess;
	}

	@Override
	public IAcquiInfo getAcquiInfo() {
		return acquiInfo;
	}
}
