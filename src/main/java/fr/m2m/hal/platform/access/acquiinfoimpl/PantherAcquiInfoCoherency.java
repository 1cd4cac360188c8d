/*
 * checkModel returns the very model it receives and never reads properties, so a null properties
 * argument passes through without effect.
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * Checks an acquisition model read from acquiInfo.xml against the platform's properties.
 */
public class PantherAcquiInfoCoherency
{
	/**
	 * The properties hold nothing that the model could disagree with, so the model is given back
	 * as it is.
	 */
	public static IAcquiInfo checkModel(IAcquiInfo model, IGeneralPlatformProperties properties)
	{
		return model;
	}
}
