/*
 * Shows a list of Tutorials as swipeable pages with a row of dot indicators. init inflates the
 * tutorials_frame layout, keeps its ViewPager and dot row, and registers the page listener.
 * setTutorialsList must then be called: it builds one dot per item, installs a TutorialsAdapter
 * and selects page 0. Each swipe calls setNavigationIndex, which highlights the dot matching the
 * shown page. The adapter inflates each page on demand and fills its text and image, reusing
 * images through a soft-reference cache keyed by position.
 */
package com.sys.battery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.utils.DensityUtil;
import com.sys.battery.control.R;
import com.sys.battery.model.Tutorials;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class TutorialsFrame extends FrameLayout {
	private ViewPager    mTutorialsPager;
	private LinearLayout mTutorialsNavigation;
	
	/**
	 * One shared instance, used when the inflated root is added so that it fills this frame.
	 */
	private final FrameLayout.LayoutParams mFillParentParams = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot row in step with swipes; an index with no matching dot is ignored
			// there.
			setNavigationIndex(position);
		}
		
	};
			
	public TutorialsFrame(Context context) {
		super(context);
		init(context);
	}

	public TutorialsFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public TutorialsFrame(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	private void init(Context context) {
		try {
			// With a null parent the root's XML layout params are not applied, so the view is
			// added below with explicit fill-parent params.
			View rootView = inflate(context, R.layout.tutorials_frame, null);
			mTutorialsPager = (ViewPager) rootView.findViewById(R.id.tutorials_view_pager);
			mTutorialsPager.setOnPageChangeListener(mOnPageChangeListener);
			mTutorialsNavigation = (LinearLayout) rootView.findViewById(R.id.tutorials_navigation);
			addView(rootView, mFillParentParams);
		} catch (Throwable e) {
			// Failures are only printed, so a field may stay null and later calls then fail inside
			// their own catch.
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects exactly one dot; an index outside 0 to childCount-1 changes nothing, e.g. an empty
	 * list gives childCount 0, so index 0 returns early.
	 */
	private void setNavigationIndex(int selected) {
		int childCount = mTutorialsNavigation.getChildCount();
		if (selected < 0 || selected >= childCount) {
			return;
		}
		
		for (int i = 0; i < childCount; i++) {
			View child = mTutorialsNavigation.getChildAt(i);
			if (selected == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	public void setTutorialsList(List<Tutorials> tutorialList) {
		try {
			// A null list throws here, before any dot is removed, so the previous dots and pages
			// stay on screen.
			int count = tutorialList.size();
			// Dots of an earlier list are dropped, so there is one dot per page of this list.
			mTutorialsNavigation.removeAllViews();
			for (int i = 0; i < count; i++) {
				final ImageView dot = new ImageView(getContext());
				dot.setBackgroundResource(R.drawable.bg_dot);
				// Each dot is a 6dip square with 1dip on each side, so neighbouring dots sit 2dip
				// apart.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dipToPixel(6), DensityUtil.dipToPixel(6));
				params.leftMargin = DensityUtil.dipToPixel(1);
				params.rightMargin = DensityUtil.dipToPixel(1);
				dot.setLayoutParams(params);
				mTutorialsNavigation.addView(dot);
			}
			
			mTutorialsPager.setAdapter(new TutorialsAdapter(getContext(), tutorialList));
			
			int currentIndex = 0;
			mTutorialsPager.setCurrentItem(currentIndex);
			// Called directly so the first dot is highlighted without relying on the pager to
			// report a page change.
			setNavigationIndex(currentIndex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new adapter is made for each list, so its image cache never outlives that list.
	 */
	private class TutorialsAdapter extends PagerAdapter {
		private final List<Tutorials> mTutorialsList;
		private final LayoutInflater mInflater;
		/**
		 * Soft references let memory pressure reclaim the images; a cleared entry is reloaded on
		 * the next instantiateItem.
		 */
		private final HashMap<Integer, SoftReference<Drawable>> mDrawableCache = new HashMap<>();
		
		public TutorialsAdapter(Context context, List<Tutorials> tutorials) {
			mInflater       = LayoutInflater.from(context);
			mTutorialsList = tutorials;
		}

		public Tutorials getItem(int position) {
			return mTutorialsList.get(position);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			View convertView = mInflater.inflate(R.layout.tutorials_item, null);
			
			TextView           titleView        = (TextView) convertView.findViewById(R.id.tutorials_titles);
			TextView           descriptionView  = (TextView) convertView.findViewById(R.id.tutorials_description);
			TextView           stepView            = (TextView) convertView.findViewById(R.id.tutorials_step);
			ImageView          imageView      = (ImageView) convertView.findViewById(R.id.tutorials_image);
			LinearLayout 	   tipeLinearLayout = (LinearLayout) convertView.findViewById(R.id.tips_linearlayout);
			Tutorials         tutorials          = getItem(position);
			titleView.setText(tutorials.getTitle());
			descriptionView.setText(tutorials.getDescription());
			
			// Null or empty step hides both the step text and the tips row; otherwise the tips row
			// keeps its layout default, since each page is freshly inflated.
			if (TextUtils.isEmpty(tutorials.getStep())) {
				stepView.setVisibility(View.GONE);
				tipeLinearLayout.setVisibility(View.GONE);
			} else {
				stepView.setVisibility(View.VISIBLE);
				stepView.setText(tutorials.getStep());
			}
			
			if (DensityUtil.isSmallScreen()) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				
				SoftReference<Drawable> cacheDrawable = mDrawableCache.get(position);
				// Reload when the position was never cached or its image was reclaimed; the image
				// is set from the local drawable so it cannot be cleared in between.
				if (cacheDrawable == null || cacheDrawable != null && cacheDrawable.get() == null) {
					Drawable drawable = getResources().getDrawable(tutorials.getImage());
					SoftReference<Drawable> newCacheDrawable = new SoftReference<>(drawable);
					imageView.setImageDrawable(drawable);
					mDrawableCache.put(position, newCacheDrawable);
				} else {
					imageView.setImageDrawable(cacheDrawable.get());
				}
			}
			
			((ViewPager) container).addView(convertView, 0);
			// This view is also the key object; isViewFromObject matches it by identity and
			// destroyItem removes it.
			return convertView;
		}

		@Override
		public int getCount() {
			return mTutorialsList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable p, ClassLoader m) {}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state across saves, matching the empty restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
	}
}
