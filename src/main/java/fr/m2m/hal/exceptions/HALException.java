/*
 * Unchecked, so HAL calls can fail without a throws clause; IPlatformConnection's connection
 * exception extends it.
 */
package fr.m2m.hal.exceptions;

/**
 * Unchecked failure of the hardware abstraction layer.
 */
public class HALException extends RuntimeException
{
	public HALException(String message)
	{
		super(message);
	}

	public HALException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
