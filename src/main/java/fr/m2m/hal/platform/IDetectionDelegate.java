/*
 * Passed to IPlatformConnection.detectFiber with the network; hasToCancel returning true asks the
 * detection to stop.
 */
package fr.m2m.hal.platform;

/**
 * Follows a fibre detection and can cancel it.
 */
public interface IDetectionDelegate
{
	boolean hasToCancel();

	void setInformations(String info);
}
