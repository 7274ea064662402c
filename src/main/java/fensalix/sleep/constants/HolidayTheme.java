package fensalix.sleep.constants;

/**
 * The seasonal look an event switches the city to.
 */
public enum HolidayTheme {
    snowTheme
}
