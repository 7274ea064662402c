/*
 * Lists five tutorial topics in a vertical RecyclerView and opens the matching screen when one is
 * tapped. The labels are built once in onFinishInflate. When a cell is bound, its position is
 * stored as the tag on the cell root, and a single shared click listener reads that tag and passes
 * it to navigateTo, which maps the index to a layout. On attach the view installs the adapter, the
 * back-click subscription and its theme registration, and on detach it removes them. The adapter
 * registers itself with the theme manager while it is attached to the RecyclerView.
 */
package fensalix.sleep.activities.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.jakewharton.rxbinding.view.RxView;

import rx.Subscription;
import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.tools.ScreenSize;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

public class TutorialView extends YFView implements ThemeAware {
    private TextView titleView;
    private ImageView backButton;
    private CellClickListener cellClickListener;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * The list order is the index contract with navigateTo: 0 core concept, 1 basic, 2 coin, 3
     * overlay permission, 4 alarm setting.
     */
    private List<String> labels;

    private Set<Subscription> subscriptions = new HashSet<>();

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) getYFContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here, before any adapter exists, because getItemCount and binding read this list.
        labels = new ArrayList<>();
        labels.add(0, getYFContext().getString(R.string.tutorial_core_concept_title));
        labels.add(1, getYFContext().getString(R.string.tutorial_basic_title));
        labels.add(2, getYFContext().getString(R.string.tutorial_coin_title));
        labels.add(3, getYFContext().getString(R.string.tutorial_overlay_permission));
        labels.add(4, getYFContext().getString(R.string.tutorial_alarm_setting));
        // One listener instance is shared by every cell; the tag on the clicked view tells the
        // cells apart.
        cellClickListener = new CellClickListener();
        titleView = (TextView) findViewById(R.id.tutorial_title);
        backButton = (ImageView) findViewById(R.id.tutorial_backbutton);
        TextStyler.style(getYFContext(), titleView, null, 0, 20);
        recyclerView = (RecyclerView) findViewById(R.id.tutorial_recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getYFContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        backButton.setOnTouchListener(touchFeedbackListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscriptions.add(RxView.clicks(backButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                ((YFActivity) getYFContext()).onBackPressed();
            }
        }));
        // Setting a fresh adapter on each attach also triggers its onAttachedToRecyclerView, which
        // registers the adapter for theme changes.
        recyclerView.setAdapter(new CellAdapter());

        ThemeManager.register(this);
    }

    /**
     * The index is the adapter position stored as the cell's tag, so it follows the order of
     * labels.
     */
    private void navigateTo(int index) {
        switch (index) {
            case 0:
                ((YFActivity) getYFContext()).showView(R.layout.activity_walkthrough, null, false, false);
                break;
            case 1:
            // Indices 1 and 2 match TutorialDetailView's pageIdx cases, basic and coin
            // respectively.
            case 2:
                Bundle bundle = new Bundle();
                bundle.putInt("pageIdx", index);
                ((YFActivity) getYFContext()).showView(R.layout.activity_tutorialdetail, bundle, false, false);
                break;
            case 3:
            // The web view screen receives index 3 or 4 under the same "pageIdx" key.
            case 4:
                Bundle webviewBundle = new Bundle();
                webviewBundle.putInt("pageIdx", index);
                ((YFActivity) getYFContext()).showView(R.layout.activity_tutorial_webview, webviewBundle, false, false);
                break;
            // Any other index is ignored and nothing is opened.
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        // Clearing the adapter detaches CellAdapter, whose onDetachedFromRecyclerView then
        // unregisters it from the theme manager.
        recyclerView.setAdapter(null);
        ThemeManager.unregister(this);
    }

    @Override
    public Action1<ThemeColors> getColorListener() {
        return colorListener;
    }

    /**
     * Only the header is recolored here; cell text color is handled by the adapter's own listener.
     */
    private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
        @Override
        public void call(ThemeColors colors) {
            titleView.setTextColor(colors.getTextColor());
            backButton.setColorFilter(colors.getIconColor());
        }
    };

    private class CellClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in bindCellViewHolder, and the cast unboxes it.
            navigateTo((int) v.getTag());
        }
    }

    /**
     * Caches the cell's root, title and divider so that binding does not repeat findViewById.
     */
    private static class CellViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout cellRoot;
        private TextView cellTitle;
        private FrameLayout cellDivider;

        public CellViewHolder(View itemView) {
            super(itemView);
            cellRoot = (FrameLayout) itemView.findViewById(R.id.tutorial_cell_root);
            cellTitle = (TextView) itemView.findViewById(R.id.tutorial_cell_title);
            cellDivider = (FrameLayout) itemView.findViewById(R.id.tutorial_cell_divider);
        }
    }

    private class CellAdapter extends RecyclerView.Adapter implements ThemeAware{
        /**
         * Updated by the theme listener but overwritten from ThemeManager's current theme on every
         * bind, so only cells bound after a change pick it up; cells that are already bound keep
         * their color.
         */
        private int textColor;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCellViewHolder(parent, viewType);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            ThemeManager.register(this);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            ThemeManager.unregister(this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCellViewHolder((CellViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        public CellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for correct layout params but not attached, because
            // RecyclerView adds the view itself.
            View listItem = inflater.inflate(R.layout.listitem_tutorial, parent, false);
            FrameLayout cellRoot = (FrameLayout) listItem.findViewById(R.id.tutorial_cell_root);
            // The listener is set once per created holder, while the tag it reads is refreshed on
            // every bind.
            cellRoot.setOnClickListener(cellClickListener);
            return new CellViewHolder(listItem);
        }

        public void bindCellViewHolder(CellViewHolder holder, int position) {
            textColor = ThemeManager.getCurrent().getTextColor();
            // Holders are reused for different positions, so the tag must be reset on each bind or
            // clicks would open the wrong screen.
            holder.cellRoot.setTag(position);
            holder.cellTitle.setText(labels.get(position));
            holder.cellTitle.setTextColor(textColor);
            TextStyler.style(getYFContext(), holder.cellTitle, null, 0, 16);
            // The last cell's divider stretches across the whole row
            if (position >= labels.size() - 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.cellDivider.getLayoutParams();
                lp.weight = 375;
            }

            // The title is measured at an exact width of 360/375 of the screen width with
            // unbounded height to learn its wrapped height; on a 1080-pixel-wide screen that is
            // 1080*360/375 = 1036.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenSize.getSize().x * 360 / 375, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.cellTitle.measure(widthSpec, heightSpec);
            // The height is the measured text height plus padding of 22/667 of the screen height,
            // but never less than 7.5% of the screen height. For y = 1920, the padding is 63 and
            // the floor is 144, so a 50-pixel text gets 144 and a 100-pixel text gets 163.
            holder.cellTitle.getLayoutParams().height = Math.max(holder.cellTitle.getMeasuredHeight() + ScreenSize.getSize().y * 22 / 667, ScreenSize.getSize().y * 75 / 1000);
        }

        @Override
        public Action1<ThemeColors> getColorListener() {
            return colorListener;
        }

        /**
         * Only records the new text color; it does not rebind or notify, so visible cells keep
         * their old color until they are rebound.
         */
        private Action1<ThemeColors> colorListener = new Action1<ThemeColors>() {
            @Override
            public void call(ThemeColors colors) {
                textColor = colors.getTextColor();
            }
        };
    }
}
