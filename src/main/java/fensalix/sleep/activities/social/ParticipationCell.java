/*
 * Row model for the social list that pairs a cell type with an optional Participation; separator,
 * image and button rows use the one-argument constructor and leave participation null.
 */
package fensalix.sleep.activities.social;

import fensalix.sleep.models.circle.Participation;

public class ParticipationCell {
    private SocialCellType cellType;
    private Participation participation;

    public ParticipationCell(SocialCellType type) {
        cellType = type;
    }
    public ParticipationCell(SocialCellType type, Participation participation) {
        cellType = type;
        this.participation = participation;
    }
    public SocialCellType getCellType() {
        return cellType;
    }
    public Participation getParticipation() {
        return participation;
    }
}
