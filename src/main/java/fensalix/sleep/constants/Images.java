package fensalix.sleep.constants;

import fensalix.sleep.R;

/**
 * Pictures of the app's own screens, as drawable resources.
 */
public class Images {
    /**
     * One picture for each page of the walkthrough.
     */
    public static final int[] WALKTHROUGH_IMAGES = {
            R.drawable.walkthrough_image_1,
            R.drawable.walkthrough_image_2,
            R.drawable.walkthrough_image_3,
            R.drawable.walkthrough_image_4
    };
}
