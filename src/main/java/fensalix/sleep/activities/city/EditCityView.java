package fensalix.sleep.activities.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.models.town.Town;
import fensalix.sleep.models.town.block.TownBlock;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * The town editor: the town whose id is in the shared bundle ("town_id"), drawn block by block
 * with TownView. Its towns button hands over to the town list under it.
 */
public class EditCityView extends YFView {
    private TownView townView;
    private TextView titleText;
    private EditControlView editControlView;

    private int townId;

    public EditCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        townView = (TownView) findViewById(R.id.editcity_townview);
        titleText = (TextView) findViewById(R.id.editcity_title);
        editControlView = (EditControlView) findViewById(R.id.editcity_controls);
        findViewById(R.id.editcity_townlistbutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((YFLActivity) getYFContext()).navigateTo(0, 1);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        prepare();
        reload(true, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });
    }

    /**
     * Takes the town to edit from the shared bundle and remembers it for the next visit.
     */
    public void prepare() {
        townId = ((YFLActivity) getYFContext()).getSharedData().getInt("town_id");
        CoreDataManager.getSuDataManager().setPrevEditTownId(townId);
        editControlView.showControls();
    }

    /**
     * Reads the town and its blocks from the local database and draws them; done runs after.
     */
    public void reload(boolean fromDatabase, Action1<Void> done) {
        Town town = Town.findByTownId(townId);
        titleText.setText(town == null ? "" : town.getTitle());
        if (fromDatabase) {
            townView.setupBlocks(TownBlock.loadForTown(townId));
        }
        done.call(null);
    }

    public EditControlView getEditControlView() {
        return editControlView;
    }

    public TownView getTownView() {
        return townView;
    }
}
