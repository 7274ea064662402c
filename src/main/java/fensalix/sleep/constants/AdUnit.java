package fensalix.sleep.constants;

/**
 * The ad placements that the result screen asks AdmobManager for.
 */
public enum AdUnit {
    result
}
