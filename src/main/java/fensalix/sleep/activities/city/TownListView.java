package fensalix.sleep.activities.city;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFLActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.models.town.Town;

/**
 * The user's towns from the local database. Tapping one opens it in the editor under the list.
 */
public class TownListView extends YFView {
    private ListView listView;
    private List<Town> towns;

    public TownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.townlist_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("town_id", towns.get(position).getTownId());
                YFLActivity activity = (YFLActivity) getYFContext();
                activity.storeSharedData(bundle);
                activity.navigateTo(0, 1);
            }
        });
        loadTowns();
    }

    private void loadTowns() {
        towns = Town.findAll();
        List<String> titles = new ArrayList<>();
        for (Town town : towns) {
            titles.add(town.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    /**
     * Called before the list comes back over the editor: the towns are read again.
     */
    public void prepareEnter() {
        setAlpha(1f);
        loadTowns();
    }

    public void onEntered() {
        listView.requestFocus();
    }

    /**
     * Fades the list out while the editor takes over.
     */
    public void playExitAnimation() {
        animate().alpha(0f).setDuration(400).start();
    }
}
