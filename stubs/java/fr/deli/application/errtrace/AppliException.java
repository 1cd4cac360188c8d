// Stand-in for the application framework's checked exception (fr.deli.application), not served by any registry.
package fr.deli.application.errtrace;

public class AppliException extends Exception
{
	public AppliException(String message)
	{
		super(message);
	}

	public AppliException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/** Reports the failure on the standard error stream. */
	public void process()
	{
		printStackTrace();
	}
}
