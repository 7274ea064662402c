package fensalix.sleep.activities.buildingindex;

import android.content.Context;

import rx.functions.Action1;

import fensalix.sleep.models.Building;

/**
 * The building dialog under the name the YFView screens use (BuildingInfoDialog).
 */
public class BuildingDetailDialog extends BuildingInfoDialog {

    public BuildingDetailDialog(Context context, Building building, Action1<Void> onClose) {
        super(context, building, onClose);
    }

    public BuildingDetailDialog(Context context, Building building) {
        super(context, building, null);
    }
}
