// Stand-in for the application framework's server entry (fr.deli.application), not served by any registry.
package fr.deli.application.main;

public class ApplicationServeur
{
	private static String[] args = new String[0];

	/** Arguments of the application, as its command line would give them. */
	public static void setArgs(String[] arguments)
	{
		args = arguments.clone();
	}
}
