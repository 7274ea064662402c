/*
 * Declares only an empty nested permission class, with no constants.
 */
package fensalix.sleep;

public final class Manifest {
	public static final class permission
	{
	}
}
