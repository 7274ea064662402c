package fensalix.sleep.activities.common;

import android.content.Intent;

/**
 * A screen that wants the host Activity's results; YFContainer hands them to the top screen.
 */
public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
