package fensalix.sleep.constants;

import fensalix.sleep.activities.walkthrough.CoinsAndTicketsConstants;
import fensalix.sleep.activities.walkthrough.GettingStartedConstants;

/**
 * The pages of the basic and the coin tutorials (string and drawable resources, page i at index
 * i): the same catalogue as GettingStartedConstants and CoinsAndTicketsConstants.
 */
public class TutorialContent {
    public static final int[] basicTopTexts = GettingStartedConstants.INSTANCE.getTitleIds();
    public static final int[] basicBottomTexts = GettingStartedConstants.INSTANCE.getContentIds();
    public static final int[] basicImageUrls = GettingStartedConstants.INSTANCE.getImageIds();
    public static final int[] coinTopTexts = CoinsAndTicketsConstants.INSTANCE.getTitleIds();
    public static final int[] coinBottomTexts = CoinsAndTicketsConstants.INSTANCE.getContentIds();
    public static final int[] coinImageUrls = CoinsAndTicketsConstants.INSTANCE.getImageIds();
}
