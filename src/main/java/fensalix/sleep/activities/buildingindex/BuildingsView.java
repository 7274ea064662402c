/*
 * Shows a list of buildings as a paged grid. setupArgs builds one page per rowCount × columnCount
 * slice of the data and hands the prebuilt pages to a ViewPager through ArrangeAdapter. The
 * ViewPager comes from the layout inflated in the constructor and is looked up in onFinishInflate,
 * so setupArgs must run after inflation finishes. Taps go to BuildingClickListener, which reads
 * the cell's data index from its tag and, only for buildings already seen, publishes the building
 * on clickSubject to subscribers of subscribeItemClick.
 */
package fensalix.sleep.activities.buildingindex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.YFMath;
import fensalix.sleep.tools.YFTouchListener;

public class BuildingsView extends FrameLayout {
	
	private static final String TAG = "BuildingIndexView";
	
	private ViewPager viewPager;
	private BuildingClickListener buildingClickListener;
	private YFTouchListener touchListener;

	private List<View> views;
	private List<BuildingType> data;
	
	private PublishSubject<BuildingType> clickSubject;
	
	public BuildingsView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.layout_buildingindex, null));
		
		data				= new ArrayList<>();
		
		buildingClickListener		= new BuildingClickListener();
		touchListener		= new YFTouchListener();
		
		clickSubject = PublishSubject.create();
	}
	
	public void setupArgs(int columnCount, int rowCount, List<BuildingType> data) {
		this.data = data;
		views = new ArrayList<>();
		// Weights share the page height (sum 310) and the row width (sum 375), and columnCount and
		// rowCount must be positive or the divisions below throw. With 3 columns and 3 rows each
		// image gets (310 - 40) / 3 = 90. A row then fills 32 + 3·90 + 2·20 = 342 of 375, and a
		// page fills exactly 3·90 + 2·20 = 310.
		int totalWeight = 310;
		int padding = 20;
		int imgWidth = (totalWeight - padding * (columnCount - 1)) / columnCount;
		int imgHeight = (totalWeight - padding * (rowCount - 1)) / rowCount;

		// The page count rounds up, so 10 buildings in a 3×3 grid give 2 pages, the second holding
		// one building; empty data yields no pages.
		for (int i = 0; i < Math.ceil((double)data.size() / (rowCount * columnCount)); i++) {
			LinearLayout view = new LinearLayout(getContext());
			view.setClipChildren(false);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setWeightSum(totalWeight);
			
			for (int r = 0; r < rowCount; r++) {
				LinearLayout rview = new LinearLayout(getContext());
				rview.setClipChildren(false);
				rview.setOrientation(LinearLayout.HORIZONTAL);
				rview.setWeightSum(375);
				view.addView(rview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, imgHeight));
				
				FrameLayout pview = new FrameLayout(getContext());
				// A leading spacer of weight 32 comes before the first cell of every row.
				rview.addView(pview, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 32));
				
				for (int c = 0; c < columnCount; c++) {

					// Index is row-major across pages. Once it passes the end of the data, the
					// rest of that row is skipped, but later rows are still added, empty.
					int idx = rowCount * columnCount * i + r * columnCount + c;
					if (idx >= data.size()) {
						break;
					}
					
					BuildingType bt = data.get(idx);
					SimpleDraweeView sdv = new SimpleDraweeView(getContext());
					sdv.setTag(idx);
					sdv.setOnClickListener(buildingClickListener);
					sdv.setOnTouchListener(touchListener);
					
					FrameLayout sdvContainer = new FrameLayout(getContext());
					sdvContainer.setClipChildren(false);
					sdvContainer.addView(sdv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
					rview.addView(sdvContainer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, imgWidth));
					
					// The decode size scales the screen by the cell's share of the 375 and 517
					// reference sizes.
					BitmapLoader.setupFrescoImageAuto(sdv, Uri.parse(bt.getImageUrl()), null, new Point(YFMath.screenSize().x * imgWidth / 375, YFMath.screenSize().y*imgHeight/517), null);

					if (!bt.isSeen()) {
						// Unseen buildings are drawn as a 30%-alpha black silhouette, because
						// SRC_IN keeps only the image's alpha.
						sdv.setColorFilter(Color.argb(Math.round(0.3f * 255.0f), 0, 0, 0), PorterDuff.Mode.SRC_IN);
					}

					if (c < columnCount - 1) {
						pview = new FrameLayout(getContext());
						rview.addView(pview, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, padding));
					}
					
				}
				
				if (r < rowCount - 1) {
					pview = new FrameLayout(getContext());
					view.addView(pview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, padding));
				}
			}
						
			views.add(i, view);
		}
		
		viewPager.setAdapter(new ArrangeAdapter());
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	public Subscription subscribeItemClick(Action1<BuildingType> action) {
		return clickSubject.subscribe(action);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		viewPager = (ViewPager) findViewById(R.id.buildingindex_viewpager);
		// Keeps two pages on each side attached, so neighbouring grids stay built.
		viewPager.setOffscreenPageLimit(2);
	}
	
	private class ArrangeAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in setupArgs. destroyItem only detaches them, so the same view
			// is added again when the page returns.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	private class BuildingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the index into the list last passed to setupArgs.
			int idx = (int)v.getTag();
			BuildingType bt = data.get(idx);
			if (bt.isSeen()) {
				clickSubject.onNext(data.get((int) v.getTag()));
			}
		}
		
	}
}
