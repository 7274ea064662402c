/*
 * Checks the order of cell types that SocialCellManager.buildCells produces from joined and
 * invited participation lists.
 */
package fensalix.sleep.activities.social;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import fensalix.sleep.models.circle.Participation;

public class SocialCellManagerTest {

    private static List<SocialCellType> types(List<ParticipationCell> cells) {
        List<SocialCellType> types = new ArrayList<>();
        for (ParticipationCell cell : cells) types.add(cell.getCellType());
        return types;
    }

    @Test
    public void aLoneMemberGetsTheEmptyButtonAndInvitationsAPendingSection() {
        // A lone joined member gets the empty button; adding one invitation inserts a pending
        // separator and invited row and ends with the regular button.
        List<Participation> one = Collections.singletonList(new Participation());
        assertEquals(Arrays.asList(SocialCellType.image_display, SocialCellType.joined_separator,
                        SocialCellType.participant_joined, SocialCellType.empty_button),
                types(SocialCellManager.buildCells(true, one, Collections.<Participation>emptyList())));

        assertEquals(Arrays.asList(SocialCellType.image_display, SocialCellType.joined_separator,
                        SocialCellType.participant_joined, SocialCellType.pending_separator,
                        SocialCellType.participant_invited, SocialCellType.button),
                types(SocialCellManager.buildCells(true, one, one)));
    }
}
