/*
 * An empty public class in the config package, with no members at all.
 */
package fensalix.sleep.network.config;

public class Url{}
