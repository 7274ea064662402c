/*
 * Lists the states of the big-city revenue banner; each state pairs a string resource for its
 * message with a drawable for its status icon. Several states share an icon: disconnected, failed
 * and anonymous use the offline icon, while connected and loading use the loading icon.
 */
package fensalix.sleep.activities.city;

import fensalix.sleep.R;

/**
 * States of the big-city revenue banner, each with its message and icon.
 */
public enum LoadingState {
    disconnected(R.string.city_loading_disconnected, R.drawable.city_status_offline),
    connected(R.string.city_loading_connected, R.drawable.city_status_loading),
    loading(R.string.city_loading_loading, R.drawable.city_status_loading),
    done(R.string.city_loading_done, R.drawable.city_status_done),
    failed(R.string.city_loading_failed, R.drawable.city_status_offline),
    anonymous(R.string.city_loading_anonymous, R.drawable.city_status_offline);

    private final int messageId;
    private final int iconId;

    LoadingState(int messageId, int iconId) {
        this.messageId = messageId;
        this.iconId = iconId;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getIconId() {
        return iconId;
    }
}
