package com.selnolia.cnc.view;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Base of the card views that show the items of a CardBaseAdapter. It keeps the adapter, the
 * scroll state, the selection and a RecycleBin holding the item views by position. Subclasses
 * place the items in layoutChildren, which runs on every layout pass and on every scroll step.
 */
public abstract class CardAdapterView extends ViewGroup {
	// 数据适配器
	protected CardBaseAdapter mAdapter = null;
	// 滚动控制，getCurrY()为当前的滚动位置
	protected Scroller mScroller;
	// 子视图回收
	protected RecycleBin mRecycler = new RecycleBin();
	// 选择项变化监听
	protected OnItemChangeListener mItemChangeListener = null;
	
	// 当前被选择的位置
	protected int mSelectedPosition = -1;
	// 第一个和最后一个已放置的位置
	protected int mFirstVisiblePosition;
	protected int mLastVisiblePosition;
	// 被选择项的放大比例
	protected float mItemScaleRatio = 1.2f;
	
	// 选择项缩放动画时长
	private static final long SCALE_DURATION = 200L;
	
	/**
	 * Told when an item gains or loses the selection.
	 */
	public interface OnItemChangeListener {
		void onItemSelected(CardAdapterView parent, View view, int position);
		
		void onItemDisSelected(CardAdapterView parent, View view, int position);
	}
	
	public CardAdapterView(Context context) {
		super(context);
		init(context);
	}

	public CardAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CardAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mScroller = new Scroller(context);
		setFocusable(true);
	}
	
	/*****************************************************************************
	 * 适配器与选择
	 ****************************************************************************/
	public abstract void setAdapter(CardBaseAdapter adapter);
	
	public abstract void setSelection(int position);
	
	public CardBaseAdapter getAdapter() {
		return mAdapter;
	}
	
	public int getFirstVisiblePosition() {
		return mFirstVisiblePosition;
	}
	
	public int getLastVisiblePosition() {
		return mLastVisiblePosition;
	}
	
	/**
	 * @return The view laid out for the selected position, or null.
	 */
	public View getSelectedView() {
		return mRecycler.getActiveView(mSelectedPosition);
	}
	
	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mItemChangeListener = listener;
	}
	
	/**
	 * Marks the view selected and scales it up to mItemScaleRatio, or unselected and back to its
	 * normal size.
	 */
	protected void setViewSelected(View view, boolean selected) {
		if (view == null) {
			return;
		}
		view.setSelected(selected);
		float scale = selected ? mItemScaleRatio : 1.0f;
		view.animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION).start();
	}
	
	protected ViewGroup.LayoutParams generateWrapLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/*****************************************************************************
	 * 测量与布局
	 ****************************************************************************/
	/**
	 * Computes the sizes that depend on the view's own size, once it is known.
	 */
	protected abstract void checkMeasure();
	
	/**
	 * Places the items visible at mScroller.getCurrY() and attaches them with
	 * mRecycler.fillAllActiveToLayout.
	 */
	protected abstract void layoutChildren();
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured in layoutChildren as they are placed.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		checkMeasure();
		layoutChildren();
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Rows that come into view get their views here.
			layoutChildren();
			// Keeps drawing frames until the scroll ends.
			postInvalidateOnAnimation();
		}
	}
	
	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// A view removed by anyone but the bin (removeAllViewsInLayout on reset, for instance) is
		// no longer laid out here, so the bin lets go of it.
		if (mRecycler != null && !mRecycler.mRemoving) {
			mRecycler.forgetView(child);
		}
	}
	
	/*****************************************************************************
	 * 视图回收
	 ****************************************************************************/
	/**
	 * Keeps the item views between layout passes.
	 * 
	 * A pass runs detachAllViewsFromParent, recycleAllViews, then takeRecycleView or obtainView
	 * for each visible position, then fillAllActiveToLayout. Views laid out in the previous
	 * pass come back unchanged for the same position; the others become scrap, handed to the
	 * adapter as convertView.
	 */
	protected class RecycleBin {
		// 当前布局中的视图，按位置
		private final SparseArray<View> mActiveViews = new SparseArray<View>();
		// 上次布局的干净视图，等待同一位置取回
		private final SparseArray<View> mRecycleViews = new SparseArray<View>();
		// 可作为convertView重用的视图
		private final ArrayList<View> mScrapViews = new ArrayList<View>();
		// 是子视图或已detach但尚未移除的视图
		private final ArrayList<View> mLayoutViews = new ArrayList<View>();
		// 在布局过程之外取得、还没有被测量放置的视图
		private final ArrayList<View> mPendingViews = new ArrayList<View>();
		// 每个视图取得时的类型
		private final HashMap<View, Integer> mViewTypes = new HashMap<View, Integer>();
		// 以上视图所属的适配器
		private CardBaseAdapter mBinAdapter = null;
		// recycleAllViews和fillAllActiveToLayout之间为true
		private boolean mInLayout = false;
		// 回收器自己移除视图时为true
		private boolean mRemoving = false;
		
		/**
		 * @return The view laid out for the position, or null.
		 */
		public View getActiveView(int position) {
			return mActiveViews.get(position);
		}
		
		/**
		 * Returns the active view of the position, or gets one from the adapter, passing a scrap
		 * view of the same type as convertView when there is one. The view is recorded as active.
		 * 
		 * @return The view, or null without an adapter or for a position outside it.
		 */
		public View obtainView(int position) {
			checkAdapter();
			if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
				return null;
			}
			View child = mActiveViews.get(position);
			if (child != null) {
				return child;
			}
			
			int type = mAdapter.getItemViewType(position);
			View scrap = takeScrapView(type);
			child = mAdapter.getView(position, scrap, CardAdapterView.this);
			if (scrap != null && scrap != child) {
				// The adapter did not use it, so it stays available.
				mScrapViews.add(scrap);
			}
			if (child == null) {
				return null;
			}
			// An adapter that keeps its own views may return one the bin still holds elsewhere.
			mScrapViews.remove(child);
			removeValue(mRecycleViews, child);
			removeValue(mActiveViews, child);
			
			mViewTypes.put(child, type);
			mActiveViews.put(position, child);
			if (!mInLayout && !mPendingViews.contains(child)) {
				// Not measured nor placed by a layout pass, so never taken back as clean.
				mPendingViews.add(child);
			}
			// The selected item scrolling back into view is shown selected again.
			if (position == mSelectedPosition && isFocused()) {
				child.setSelected(true);
				child.setScaleX(mItemScaleRatio);
				child.setScaleY(mItemScaleRatio);
			}
			return child;
		}
		
		/**
		 * After recycleAllViews, returns the clean view that was laid out at the position and
		 * makes it active again.
		 * 
		 * @return The view, or null if there is none for the position.
		 */
		public View takeRecycleView(int position) {
			View child = mRecycleViews.get(position);
			if (child != null) {
				mRecycleViews.remove(position);
				mActiveViews.put(position, child);
			}
			return child;
		}
		
		/**
		 * Moves every active view to the recycled set, starting a layout pass. Views not laid out
		 * by a pass go to the scrap instead.
		 */
		public void recycleAllViews() {
			checkAdapter();
			// Recycled views of an earlier pass that were never taken back are scrap now.
			for (int i = 0; i < mRecycleViews.size(); i++) {
				addScrapView(mRecycleViews.valueAt(i));
			}
			mRecycleViews.clear();
			
			for (int i = 0; i < mActiveViews.size(); i++) {
				View child = mActiveViews.valueAt(i);
				if (mLayoutViews.contains(child) && !mPendingViews.contains(child)) {
					mRecycleViews.put(mActiveViews.keyAt(i), child);
				} else {
					addScrapView(child);
				}
			}
			mActiveViews.clear();
			mPendingViews.clear();
			mInLayout = true;
		}
		
		/**
		 * After a data change no view may be reused as it is for its old position. Active and
		 * recycled views all become scrap, to be rebound through the adapter's convertView.
		 */
		public void makeAllViewDirty() {
			for (int i = 0; i < mActiveViews.size(); i++) {
				addScrapView(mActiveViews.valueAt(i));
			}
			for (int i = 0; i < mRecycleViews.size(); i++) {
				addScrapView(mRecycleViews.valueAt(i));
			}
			mActiveViews.clear();
			mRecycleViews.clear();
			mPendingViews.clear();
			mInLayout = false;
		}
		
		/**
		 * Attaches every active view to the layout in position order, then the previously selected
		 * one and the selected one last so they draw on top. Views detached from the layout and
		 * not active any more are removed and kept as scrap. Ends the layout pass.
		 */
		public void fillAllActiveToLayout(int lastSelectPosition, int selectedPosition) {
			View selected = mActiveViews.get(selectedPosition);
			View last = lastSelectPosition == selectedPosition ? null
					: mActiveViews.get(lastSelectPosition);
			for (int i = 0; i < mActiveViews.size(); i++) {
				View child = mActiveViews.valueAt(i);
				if (child != selected && child != last) {
					attachToLayout(child);
				}
			}
			if (last != null) {
				attachToLayout(last);
			}
			if (selected != null) {
				attachToLayout(selected);
			}
			
			View[] views = mLayoutViews.toArray(new View[mLayoutViews.size()]);
			for (View child : views) {
				if (mActiveViews.indexOfValue(child) < 0) {
					removeFromLayout(child);
					addScrapView(child);
				}
			}
			mRecycleViews.clear();
			mInLayout = false;
		}
		
		private void attachToLayout(View child) {
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = generateWrapLayoutParams();
			}
			if (child.getParent() == CardAdapterView.this) {
				// Still attached: moved to the end to keep the drawing order.
				detachViewFromParent(child);
				attachViewToParent(child, -1, p);
			} else if (mLayoutViews.contains(child)) {
				attachViewToParent(child, -1, p);
			} else {
				addViewInLayout(child, -1, p, true);
				mLayoutViews.add(child);
			}
		}
		
		private void removeFromLayout(View child) {
			mRemoving = true;
			try {
				if (child.getParent() == CardAdapterView.this) {
					removeViewInLayout(child);
				} else {
					removeDetachedView(child, false);
				}
			} finally {
				mRemoving = false;
			}
			mLayoutViews.remove(child);
		}
		
		/**
		 * Resets the selection look of the view and keeps it for reuse as convertView.
		 */
		private void addScrapView(View child) {
			child.animate().cancel();
			child.setSelected(false);
			child.setScaleX(1.0f);
			child.setScaleY(1.0f);
			Integer type = mViewTypes.get(child);
			if (type != null && type >= 0) {
				if (!mScrapViews.contains(child)) {
					mScrapViews.add(child);
				}
			} else if (!mLayoutViews.contains(child)) {
				mViewTypes.remove(child);
			}
		}
		
		private View takeScrapView(int type) {
			if (type < 0) {
				return null;
			}
			for (int i = mScrapViews.size() - 1; i >= 0; i--) {
				Integer scrapType = mViewTypes.get(mScrapViews.get(i));
				if (scrapType != null && scrapType == type) {
					return mScrapViews.remove(i);
				}
			}
			return null;
		}
		
		/**
		 * Views of another adapter must not be reused, so the bin starts over when it changes.
		 */
		private void checkAdapter() {
			if (mBinAdapter == mAdapter) {
				return;
			}
			mBinAdapter = mAdapter;
			View[] views = mLayoutViews.toArray(new View[mLayoutViews.size()]);
			for (View child : views) {
				removeFromLayout(child);
			}
			mActiveViews.clear();
			mRecycleViews.clear();
			mScrapViews.clear();
			mLayoutViews.clear();
			mPendingViews.clear();
			mViewTypes.clear();
			mInLayout = false;
		}
		
		/**
		 * Drops every reference to a view removed from the layout by someone else.
		 */
		private void forgetView(View child) {
			removeValue(mActiveViews, child);
			removeValue(mRecycleViews, child);
			mScrapViews.remove(child);
			mLayoutViews.remove(child);
			mPendingViews.remove(child);
			mViewTypes.remove(child);
		}
		
		private void removeValue(SparseArray<View> array, View child) {
			// indexOfValue compares with ==
			int index = array.indexOfValue(child);
			if (index >= 0) {
				array.removeAt(index);
			}
		}
	}
}
