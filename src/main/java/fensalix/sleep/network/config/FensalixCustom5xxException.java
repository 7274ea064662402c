package fensalix.sleep.network.config;

import java.io.IOException;

/**
 * Custom exception for 5xx server errors
 */

public class FensalixCustom5xxException extends IOException{}
