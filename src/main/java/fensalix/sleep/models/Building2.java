package fensalix.sleep.models;

/**
 * A building type as the main screen shows it.
 */
public interface Building2 {
    int getGid();

    String getImageUrl();

    int getLevel();
}
