/*
 * Copies two ServerConfig host names into constants at class initialization.
 */
package unnamed;

public class StringAliases
{

	public final static String keyPrimary;

	public final static String keySecondary;

	static {
		keyPrimary = ServerConfig.timHost;
		keySecondary = ServerConfig.imHost;
	}
}
