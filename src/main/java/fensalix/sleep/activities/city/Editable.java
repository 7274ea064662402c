package fensalix.sleep.activities.city;

/**
 * Marks a view that the town editor can place and move.
 */
public interface Editable {
}
