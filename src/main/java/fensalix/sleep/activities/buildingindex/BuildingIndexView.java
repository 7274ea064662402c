/*
 * Shows the buildings from the repository as a paged grid of twelve per page in three columns,
 * inside a ViewPager with a circle indicator. onFinishInflate builds every GridView page once and
 * hands them to PagesAdapter, which only adds and removes those prebuilt views. Each page's
 * BuildingGridAdapter copies its own slice of the list and reports item ids as absolute indices,
 * so the shared click listener can look the building up in the full list and open its detail
 * dialog. Back-button clicks and theme updates are hooked up on attach and released on detach.
 */
package fensalix.sleep.activities.buildingindex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.jakewharton.rxbinding.view.RxView;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.city.image.ImageLoadCallback;
import fensalix.sleep.activities.city.image.ImageLoader;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.data.BuildingRepository;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.CircleIndicator;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class BuildingIndexView extends YFView implements ThemeAware {
    private int cellWidth;
    private int cellHeight;
    private int horizontalSpacing;
    private int verticalSpacing;

    /*
     * Views
     */
    private ViewPager pager;
    private ImageView backButton;
    private TextView titleView;

    private List<GridView> pages = new ArrayList<>();

    private List<Building> buildings = new ArrayList<>();

    private LayoutInflater inflater;
    private Set<Subscription> subscriptions = new HashSet<>();

    public BuildingIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sizes are scaled from a 375 x 667 reference screen with truncating integer division;
        // e.g. on a 750-pixel-wide screen cellWidth = 750 * 90 / 375 = 180.
        cellWidth = (ScreenSize.getSize().x * 90) / 375;
        cellHeight = (ScreenSize.getSize().y * 114) / 667;
        horizontalSpacing = (ScreenSize.getSize().x * 20) / 375;
        verticalSpacing = (ScreenSize.getSize().y * 20) / 667;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backButton = (ImageView) findViewById(R.id.buildingindex_backbutton);
        titleView = (TextView) findViewById(R.id.buildingindex_title);
        pager = (ViewPager) findViewById(R.id.buildingindex_buildingindex);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.buildingindex_indicator);

        TextStyler.apply(getYFContext(), titleView, null, Typeface.BOLD, 20);
        indicator.setIndicatorColors(Color.LTGRAY, Color.BLACK);

        // Pages are built before the adapter is attached, so the pager sees their final count from
        // PagesAdapter.getCount.
        buildPages();
        pager.setAdapter(new PagesAdapter());
        indicator.setViewPager(pager);

        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(touchFeedbackListener);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The subscription is kept in subscriptions so onDetachedFromWindow can unsubscribe it;
        // the click handler casts the context to YFActivity, so this view must live in one.
        subscriptions.add(
                RxView.clicks(backButton)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                ((YFActivity) getYFContext()).onBackPressed();
                            }
                        })
        );

        // Registering lets ThemeManager push colours through getThemeListener; the matching
        // unregister is in onDetachedFromWindow.
        ThemeManager.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }

        ThemeManager.unregister(this);
    }

    @Override
    public Action1<ThemeColors> getThemeListener() {
        return themeListener;
    }

    /**
     * Relies on titleView and backButton having been found in onFinishInflate, which runs before
     * the view is attached and registered.
     */
    private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            titleView.setTextColor(colors.getTextColor());

            backButton.setColorFilter(colors.getIconColor());
        }
    };

    private void buildPages() {
        buildings = BuildingRepository.getBuildings();

        // 12 buildings per page
        int numberOfPages = (int)Math.ceil(buildings.size() / 12f);

        // Page count rounds up: 25 buildings give ceil(25 / 12f) = 3 pages, the last holding one
        // building; an empty repository gives no pages.
        for (int i = 0; i < numberOfPages; ++i) {
            GridView gridView = new GridView(getYFContext());

            BuildingGridAdapter adapter = new BuildingGridAdapter(buildings, i);
            gridView.setAdapter(adapter);
            gridView.setColumnWidth(cellWidth);
            // With a fixed column width and STRETCH_SPACING_UNIFORM, cells keep cellWidth and
            // leftover width is spread as spacing between them.
            gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            gridView.setNumColumns(3);
            // A transparent selector hides the default highlight on pressed cells.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setOnItemClickListener(itemClickListener);

            pages.add(gridView);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // id comes from getItemId as offset + position, so page 2 (offset 24), position 1
            // gives id 25 and buildings.get(25). With no buildings there are no pages, so this
            // never runs with a zero size.
            Building building = buildings.get((int)id % buildings.size());
            new BuildingDetailDialog(getYFContext(), building).show();
        }
    };

    /**
     * instantiateItem adds the prebuilt page and returns that same view as its key, which
     * isViewFromObject compares by identity; destroyItem only detaches it, and the view stays in
     * pages for reuse.
     */
    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Each adapter holds at most twelve buildings copied from the full list at construction, so
     * later repository changes do not reach it.
     */
    private class BuildingGridAdapter extends BaseAdapter {
        /**
         * Shadows the outer view's buildings field; inside this adapter, buildings means only this
         * page's slice.
         */
        private List<Building> buildings = new ArrayList<>();
        private int offset = 0;

        public BuildingGridAdapter(List<Building> buildings, int page) {
            offset = page * 12;
            // For page 2 of 25 buildings, offset = 24 and the loop copies index 24 only.
            for (int i = offset; i < Math.min(buildings.size(), offset + 12); ++i) {
                this.buildings.add(buildings.get(i));
            }
        }

        @Override
        public int getCount() {
            return buildings.size();
        }

        @Override
        public Object getItem(int position) {
            return buildings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the index into the full list rather than into this page, which the item
            // click listener depends on.
            return offset + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the layout's root params are dropped; they are set
                // explicitly on the next line.
                convertView = inflater.inflate(R.layout.listitem_buildingindex, null);
            }

            convertView.setLayoutParams(new GridView.LayoutParams(cellWidth, cellHeight));

            final ImageView image = (ImageView) convertView.findViewById(R.id.buildingindex_image);

            final Building building = buildings.get(position);

            // Locked buildings become a silhouette: SRC_IN paints black at alpha round(255 * 0.3)
            // = 77 only where the image has pixels.
            if (!building.isUnlocked()) {
                image.setColorFilter(Color.argb(Math.round(255 * 0.3f), 0, 0, 0), PorterDuff.Mode.SRC_IN);
            } else {
                // Clearing is needed because a recycled convertView may still carry the filter
                // from a locked building.
                image.clearColorFilter();
            }

            // Loads asynchronously and writes into the captured ImageView when done; onFailure
            // does nothing, leaving whatever bitmap the view already shows.
            ImageLoader.load(building.getImagePath(), new ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(String message) {

                }
            });

            return convertView;
        }
    }
}
