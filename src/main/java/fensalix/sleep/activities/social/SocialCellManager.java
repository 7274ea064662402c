/*
 * Turns joined and invited participations into the ordered row list for the social screen. The
 * order is an image row, the joined separator and joined rows, then the pending separator and
 * invited rows if there are any, and finally a button row when actions are enabled.
 */
package fensalix.sleep.activities.social;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.models.circle.Participation;

public class SocialCellManager {
    private static List<ParticipationCell> cells = new ArrayList<>();
    private static List<ParticipationCell> cachedCells = new ArrayList<>();
    private static List<ParticipationCell> pendingCells = new ArrayList<>();

    public static List<ParticipationCell> buildCells(boolean actionsEnabled, List<Participation> joinedParticipations, List<Participation> invitedParticipations) {
        List<ParticipationCell> joinedCells = new ArrayList<>();
        List<ParticipationCell> invitedCells = new ArrayList<>();

        // cells is static and is returned directly, so each call clears and refills the same list
        // that an earlier caller still holds.
        cells.clear();
        cells.add(new ParticipationCell(SocialCellType.image_display));

        for(Participation participation : joinedParticipations) {
            joinedCells.add(new ParticipationCell(SocialCellType.participant_joined, participation));
        }
        for(Participation participation : invitedParticipations) {
            invitedCells.add(new ParticipationCell(SocialCellType.participant_invited, participation));
        }

        cells.add(new ParticipationCell(SocialCellType.joined_separator));
        cells.addAll(joinedCells);

        // The pending section appears only when there is at least one invitation, while the joined
        // separator is always added, even for an empty joined list.
        if(invitedCells.size() > 0) {
            cells.add(new ParticipationCell(SocialCellType.pending_separator));
            cells.addAll(invitedCells);
        }

        if(actionsEnabled) {
            // More than one joined row or any invited row gives button; for example, one joined
            // and zero invited gives empty_button.
            if(joinedCells.size() > 1 || invitedCells.size() > 0) {
                cells.add(new ParticipationCell(SocialCellType.button));
            } else {
                cells.add(new ParticipationCell(SocialCellType.empty_button));
            }
        }

        return cells;
    }
}
