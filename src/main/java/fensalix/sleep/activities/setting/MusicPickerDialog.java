/*
 * Queries MediaStore for external audio flagged as music, sorted by title, and fills two parallel
 * lists with content URIs and titles. The list view shows the titles. Tapping a row reads both
 * lists at that position, saves the pair as the alarm sound, hands the title to the pick action
 * and closes the dialog.
 */
package fensalix.sleep.activities.setting;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * Lists the music on the device (the alarm sound permission is held by then). Picking one stores
 * its URI and title as the alarm sound and hands the title to the pick action.
 */
public class MusicPickerDialog extends Dialog {
    private final Action1<String> pickAction;
    /**
     * Parallel to uris: the same index is the same track, so both must be appended together.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();

    public MusicPickerDialog(Context context, Action1<String> pickAction) {
        super(context);
        this.pickAction = pickAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_musicpicker);

        // The projection order fixes the column indices used below: 0 is the id and 1 is the
        // title. The selection leaves out audio not flagged as music.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // The query can return null; then both lists stay empty and the empty view shows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Appending the row id to the collection URI gives that track's content URI; id 42
                // becomes .../audio/media/42.
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                titles.add(cursor.getString(1));
            }
            // Closed once the rows are copied; the lists keep the data for the adapter.
            cursor.close();
        }

        ListView list = (ListView) findViewById(R.id.musicpicker_list);
        // ListView shows this view instead of the list whenever the adapter has no rows.
        list.setEmptyView(findViewById(R.id.musicpicker_empty));
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SUDataManager suDataManager = CoreDataManager.getSuDataManager();
                suDataManager.setAlarmSoundUri(uris.get(position));
                suDataManager.setAlarmSoundTitle(titles.get(position));
                // Called without a null check, so the constructor must receive a non-null action.
                pickAction.call(titles.get(position));
                dismiss();
            }
        });
    }
}
