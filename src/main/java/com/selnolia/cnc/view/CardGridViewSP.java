/*
 * Lays out adapter items as cards in a fixed-column grid with uniform row pitch, scrolls it
 * vertically through mScroller, and moves a highlighted selection by D-pad, mouse wheel, touch or
 * incoming focus. layoutChildren recycles every child, then lays out only the rows around the
 * scroll offset, using the column width that checkMeasure computes once. A selection change is
 * first stored in mNextSelectedPosition; moveItem and selectItem apply it at once when its card is
 * laid out, and otherwise the next layout pass applies it once the card is fully on screen. The
 * selector drawable is redrawn every frame and eases toward the selected cell, and an adapter
 * observer clamps the selection and scroll when the data changes.
 */
package com.selnolia.cnc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnolia.cnc.R;

/**
 * Each position p sits in column p % mNumColumn and row p / mNumColumn, with its cell centre at
 * mHorizontalBorder + column * (mHorizontalSpace + mColumnWidth) + mColumnWidth / 2 and
 * mVerticalBorder + row * (mVerticalSpace + mRowHeight) + mRowHeight / 2; with the defaults and a
 * column width of 172, position 7 is centred at (500, 350).
 */
public class CardGridViewSP extends CardAdapterView {	
	// 观察数据变化的对象
	AdapterDataSetObserver mDataSetObserver = null;
	// 事件处理回调
	EventHandler mHandler = new EventHandler();
	
	// 选择框
	Drawable mSelector = null;
	// 选择框原始边界矩阵
	Rect mSelectorBounds = new Rect();
	// 是否将selector绘制在视图最上面
	boolean mDrawSelectorOnTop;
	
	// 列数量
	int mNumColumn = 5;
	// 水平距离
	int mHorizontalSpace = 20;
	// 垂直距离
	int mVerticalSpace = 20;
	// 水平边距
	int mHorizontalBorder = 30;
	// 垂直边距
	int mVerticalBorder = 30;
	// 行高度
	int mRowHeight = 200;
	// 列宽度
	int mColumnWidth;
	

	// 下一个将要被选择的
	int mNextSelectedPosition = 0;
	// 最后一个被选择的
	int mLastSelectPosition = -1;
	
	// 是否被测量过
	boolean mHasMeasure = false;
	
	// 点击时的事件状态
	int mEventState = TOUCH_DONE;
	
	// 按下时的坐标位置
	int mTouchDownX = 0;
	int mTouchDownY = 0;
	// 按下时的滚动y坐标
	private int mTouchDownScrollY;
	// 当滑动的时候，上一个y坐标点和事件时间
	private float mLastTouchY;
	private long mLastTouchTime;
	
	// 按下时所在的位置
	int mMotionPosition = -1;

	// 没有触摸事件
	private static final int TOUCH_DONE 		= 0x00;
	// 已按下，等待点击或长按
	private static final int TOUCH_DOWN 		= 0x01;
	// 正在滑动
	private static final int TOUCH_SCROLL 		= 0x02;
	// 已触发长按
	private static final int TOUCH_LONG_PRESS 	= 0x03;
	
	// 是否已经粗略的放置过
	boolean mHasInitiallyFit = false;
	/**
	 * When true, drawSelector keeps the selector vertically inside the visible area even while it
	 * slides toward a card that is off screen.
	 */
	boolean mIsCheckSelectorEdge = false;
	
	/**
	 * Without attributes all sizes keep the field defaults.
	 */
	public CardGridViewSP(Context context) {
		super(context);
	}

	public CardGridViewSP(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttribute(context, attrs);
	}

	public CardGridViewSP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttribute(context, attrs);
	}
	
	/**
	 * The fallback values match the field initialisers, so an attribute left out of the layout
	 * behaves as if this method had not run; the TypedArray is recycled right after use, as the
	 * platform requires.
	 */
	private void setAttribute(Context context, AttributeSet attrs){
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.Card);
		mNumColumn = typeArray.getInt(R.styleable.Card_numColumns, 5);
		mRowHeight = typeArray.getDimensionPixelOffset(R.styleable.Card_rowHeight, 200);
		mItemScaleRatio = typeArray.getFloat(R.styleable.Card_itemScaleRatio, 1.2f);
		mVerticalSpace = typeArray.getDimensionPixelOffset(R.styleable.Card_verticalSpace, 20);
		mHorizontalSpace = typeArray.getDimensionPixelOffset(R.styleable.Card_horizontalSpace, 20);
		mVerticalBorder = typeArray.getDimensionPixelOffset(R.styleable.Card_verticalBorder, 30);
		mHorizontalBorder = typeArray.getDimensionPixelOffset(R.styleable.Card_horizontalBorder, 30);
		typeArray.recycle();
	}

	/**
	 * The selector goes either behind the cards (drawn before the children) or over them (drawn
	 * after).
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		
		if (mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
	}

	/**
	 * Keeps the selector's state in step with this view's pressed and focused state.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateSelectorState();
	}
	
	/**
	 * Registers only when no observer is set, because setAdapter may already have registered one
	 * before attachment.
	 */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		if (mAdapter != null && mDataSetObserver == null){
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		if (mAdapter != null && mDataSetObserver!= null){
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mDataSetObserver = null;
		}
	}
	
	/*****************************************************************************
	 * 初始化选择框
	 ****************************************************************************/
	/**
	 * Set a Drawable that should be used to highlight the currently selected
	 * item.
	 * 
	 * @param resID
	 *            A Drawable resource to use as the selection highlight.
	 */
	public void setSelector(int resID) {
		setSelector(getResources().getDrawable(resID));
	}

	public void setSelector(int resId, int width, int height) {
		setSelector(getResources().getDrawable(resId), width, height);
	}
	
	/**
	 * Set a Drawable that should be used to highlight the currently selected
	 * item.
	 * 
	 * @param selector
	 *            A Drawable to use as the selection highlight.
	 */
	public void setSelector(Drawable selector) {
		// Negative sizes make setSelector(Drawable, int, int) fall back to the intrinsic size and
		// then to the cell size.
		setSelector(selector, -1, -1);
	}
	
	/**
	 * Starting the search from the selected card makes the next focus target depend on where the
	 * highlight is, not on the grid's own bounds.
	 */
	@Override
	public View focusSearch(int direction) {
		View selectedView = mRecycler.getActiveView(mSelectedPosition);
		if (selectedView != null) {
			return selectedView.focusSearch(direction);
		}
		return super.focusSearch(direction);
	}
	
	/**
	 * Indicate whether the selector should be drawn on top of the children or
	 * behind.
	 * 
	 * @param onTop
	 *            If true, the selector will be drawn on the item it is
	 *            highlighting. The default is false.
	 */
	public void setDrawSelectorOnTop(boolean onTop) {
		mDrawSelectorOnTop = onTop;
	}
	
	
	/**
	 * On gaining focus from another view, the entry card is picked by geometry, the grid scrolls
	 * one row if that card is outside the viewport, and the selector jumps straight to the card
	 * instead of gliding; on losing focus only the view's selected state is cleared, so the
	 * positions survive for the next focus gain.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus) {
			if (previouslyFocusedRect != null) {
				int focPosition = computeFocusPosition(direction, previouslyFocusedRect);
				if (focPosition != -1) {
					mNextSelectedPosition = focPosition;
					// 根据选择的位置重新计算滚动
					int rowTop = mVerticalBorder + (mRowHeight + mVerticalSpace) * (focPosition / mNumColumn);
					if (rowTop < mScroller.getFinalY()) {
						// Scrolls up one row pitch and no further than zero; for example a final Y
						// of 440 with the default pitch of 220 becomes 220.
						int y = Math.max(0,
								(mScroller.getFinalY() - mRowHeight - mVerticalSpace));
						mScroller.startScroll(0, mScroller.getCurrY(), 0, y - mScroller.getCurrY());
						invalidate();
					} else {
						int rowBottom =  rowTop + mRowHeight;
						if (rowBottom > mScroller.getFinalY() + getHeight()) {
							// y is the desired bottom edge, one row pitch lower but no lower than
							// the content bottom; with 23 items in 5 columns that bottom is 60 +
							// 220 * 4 + 200 = 1140, and the scroll target is y minus the view
							// height.
							int y = Math.min(mScroller.getFinalY()
									+ getHeight() + mRowHeight + mVerticalSpace,
									mVerticalBorder * 2 + (mRowHeight + mVerticalSpace)
											* ((mAdapter.getCount() - 1) / mNumColumn) + mRowHeight);
							mScroller.startScroll(0, mScroller.getCurrY(),
									0, y - getHeight() - mScroller.getCurrY());
							invalidate();
						}
					}
					// Placing the selector on the target cell at once keeps it from sliding across
					// from its old place.
					if (mSelector != null) {
						int x = mHorizontalBorder + focPosition % mNumColumn * (mHorizontalSpace + mColumnWidth)
								+ mColumnWidth / 2;
						int y = mVerticalBorder + (focPosition / mNumColumn)
								* (mVerticalSpace + mRowHeight)
								+ mRowHeight / 2;
						int halfW = mSelectorBounds.width() / 2;
						int halfH = mSelectorBounds.height() / 2;
						mSelectorBounds.set(x - halfW, y - halfH, x + halfW, y + halfH);
						mSelector.setBounds(mSelectorBounds);
					}
				}
			}
			// Runs even when no entry card was computed, so the stored pending position is applied
			// again.
			moveItem(mNextSelectedPosition);
		} else {
			View selectedView = getSelectedView();
			if (selectedView != null)
				setViewSelected(selectedView, false);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * Returns -1 for an empty adapter. Entering upward tries the last mNumColumn positions and
	 * defaults to the last item; entering downward tries the first visible row and defaults to its
	 * first cell. Entering leftward tries the last cell of each visible row, and entering
	 * rightward the first cell of each visible row. The horizontal cases return -1 when nothing
	 * overlaps, and forward or backward keep the pending position.
	 */
	private int computeFocusPosition(int direction, Rect previouslyFocusedRect) {
		int itemCount = mAdapter == null ? 0 : mAdapter.getCount();
		if (itemCount == 0) {
			return -1;
		}
		int focPosition = -1;
		int start = 0;
		int end = 0;
		switch (direction) {
		case FOCUS_UP: {
			end = itemCount - 1;
			start = Math.max(0, itemCount - mNumColumn);
			focPosition = verticalFocus(start, end, previouslyFocusedRect, end);
			break;
		}
		case FOCUS_DOWN: {
			start = mNumColumn * (getFirstVisiblePosition() / mNumColumn);
			end = Math.min(itemCount - 1, start + mNumColumn - 1);
			focPosition = verticalFocus(start, end, previouslyFocusedRect, start);
			break;
		}
		case FOCUS_LEFT: {
			start = mNumColumn * (getFirstVisiblePosition() / mNumColumn);
			end = Math.min(itemCount - 1, start + mNumColumn - 1);
			focPosition = horizontalFocus(previouslyFocusedRect, end, getLastVisiblePosition(),
					true);
			break;
		}
		case FOCUS_RIGHT: {
			start = mNumColumn * (getFirstVisiblePosition() / mNumColumn);
			end = getLastVisiblePosition();
			focPosition = horizontalFocus(previouslyFocusedRect, start, end, false);
			break;
		}
		case FOCUS_BACKWARD:
		case FOCUS_FORWARD: {
			focPosition = mNextSelectedPosition;
		}
		}
		return focPosition;
	}

	/**
	 * Scans only laid-out views from start to end and keeps the one whose horizontal span overlaps
	 * the previous focus rectangle the most; an equal overlap keeps the earlier position, and with
	 * no overlap at all defaultPosition is returned.
	 */
	private int verticalFocus(int start, int end, Rect previouslyFocusedRect,
			int defaultPosition) {
		View v;
		int focPosition = defaultPosition;
		int overlapWidth;
		int maxOverlapWidth = 0;
		for (int position = start; position <= end; position++) {
			v = mRecycler.getActiveView(position);
			if (v == null) {
				continue;
			}
			// 只有view和previouslyFoucs在水平方向上存在相交的部分才计算
			if (v.getLeft() <= previouslyFocusedRect.right
					&& v.getRight() >= previouslyFocusedRect.left) {
				// The four branches all compute min(right) - max(left); for example a focus
				// rectangle from 100 to 300 and a card from 250 to 422 overlap by 50.
				if (v.getLeft() < previouslyFocusedRect.left) {
					if (v.getRight() < previouslyFocusedRect.right) {
						overlapWidth = v.getRight() - previouslyFocusedRect.left;
					} else {
						overlapWidth = previouslyFocusedRect.right - previouslyFocusedRect.left;
					}
				} else {
					if (v.getRight() < previouslyFocusedRect.right) {
						overlapWidth = v.getRight() - v.getLeft();
					} else {
						overlapWidth = previouslyFocusedRect.right - v.getLeft();
					}
				}
				if (overlapWidth > maxOverlapWidth) {
					maxOverlapWidth = overlapWidth;
					focPosition = position;
				}
			} else {
				// 第一个元素位于之前焦点的右侧，选择起始位置
				if (position == 0
						&& v.getLeft() > previouslyFocusedRect.right) {
					focPosition = start;
					break;
				}
				// 最后一个元素位于之前焦点的左侧，选择结束位置
				if (position == end
						&& v.getRight() < previouslyFocusedRect.left) {
					focPosition = end;
					break;
				}
			}
		}
		return focPosition;
	}

	/**
	 * Walks down a column by stepping mNumColumn positions and keeps the laid-out view that
	 * overlaps the previous focus rectangle the most vertically. In forward mode a step that would
	 * pass end is cut to end, so end itself is tested before a further step leaves the loop; with
	 * 5 columns, a start of 4 and an end of 17 the visited positions are 4, 9, 14 and 17.
	 */
	private int horizontalFocus(Rect previouslyFocusedRect, int start, int end,
			boolean forward) {
		View v;
		int focPosition = -1;
		int overlapHeight;
		int maxOverlapHeight = 0;
		for (int position = start; position <= end;) {
			v = mRecycler.getActiveView(position);
			if (v != null) {
				// 只有view和previouslyFoucs在垂直方向上存在相交的部分才计算
				if (v.getTop() <= previouslyFocusedRect.bottom
						&& v.getBottom() >= previouslyFocusedRect.top) {
					if (v.getTop() < previouslyFocusedRect.top) {
						if (v.getBottom() < previouslyFocusedRect.bottom) {
							overlapHeight = v.getBottom() - previouslyFocusedRect.top;
						} else {
							overlapHeight = previouslyFocusedRect.bottom
									- previouslyFocusedRect.top;
						}
					} else {
						if (v.getBottom() < previouslyFocusedRect.bottom) {
							overlapHeight = v.getBottom() - v.getTop();
						} else {
							overlapHeight = previouslyFocusedRect.bottom - v.getTop();
						}
					}
					if (overlapHeight > maxOverlapHeight) {
						maxOverlapHeight = overlapHeight;
						focPosition = position;
					}
				}
			}
			if (forward) {
				if (position < end) {
					position = Math.min(mNumColumn + position, end);
				} else {
					position = mNumColumn + position;
				}
			} else {
				position = mNumColumn + position;
			}
		}
		return focPosition;
	}
	
	/*****************************************************************************
	 * 初始化选择框
	 ****************************************************************************/
	/**
	 * Set the selector drawable and its size; a size of zero or less falls
	 * back to the drawable's intrinsic size, or without one to the cell's.
	 */
	public void setSelector(Drawable selector, int width, int height) {
		// Detaching the old drawable's callback and cancelling its scheduled frames stops it from
		// invalidating this view later.
		if (mSelector != null) {
			mSelector.setCallback(null);
			unscheduleDrawable(mSelector);
		}
		mSelector = selector;
		// The width falls back first to the drawable's intrinsic width and then to the column
		// width at the time of the call.
		int w = width;
		if (width > 0){
			w = width;
		}else if (selector.getIntrinsicWidth() > 0){
			w = mSelector.getIntrinsicWidth();
		}else{
			w = mColumnWidth;
		}
		
		int h;
		if (height > 0){
			h = height;
		}else if (mSelector.getIntrinsicHeight() > 0){
			h = mSelector.getIntrinsicHeight();
		}else{
			h = mRowHeight;
		}
		
		// The rectangle starts at the origin; only its size matters here, since drawSelector moves
		// its centre every frame.
		mSelectorBounds.set(0, 0, w, h);
		selector.setBounds(mSelectorBounds);
		mSelector.setState(getDrawableState());
	}
	
	/**
	 * An empty state set hides the pressed and focused look when shouldShowSelector rules the
	 * selector out.
	 */
	private void updateSelectorState() {
		if (mSelector != null) {
			if (shouldShowSelector()) {
				mSelector.setState(getDrawableState());
			} else {
				mSelector.setState(StateSet.NOTHING);
			}
		}
	}

	/**
	 * Outside touch mode the selector always shows; in touch mode it shows only while this view is
	 * pressed, because touchModeDrawsInPressedState returns true.
	 */
	boolean shouldShowSelector() {
		return !isInTouchMode() || (touchModeDrawsInPressedState() && isPressed());
	}

	private boolean touchModeDrawsInPressedState() {
		return true;
	}
	
	/**
	 * Draws nothing without a selection or without items. The centre eases toward the target cell:
	 * from 100 toward 500 it goes 380, 464, 489, 497, 499, 500, and it always lands because
	 * Math.round of 0.7 and of -0.7 moves one pixel. invalidate keeps frames coming until the
	 * target is reached.
	 */
	private void drawSelector(Canvas canvas) {
		if (mSelector != null && mSelectedPosition != -1) {
			if (mAdapter == null || mAdapter.getCount() <= 0){
				return;
			}
			int centerX = mSelectorBounds.centerX();
			int centerY = mSelectorBounds.centerY();
			int targetX = mHorizontalBorder + mSelectedPosition
					% mNumColumn * (mHorizontalSpace + mColumnWidth)
					+ mColumnWidth / 2;
			int targetY = mVerticalBorder + (mSelectedPosition / mNumColumn)
					* (mVerticalSpace + mRowHeight)
					+ mRowHeight / 2;
			// 选择框每帧向目标位置移动剩余距离的70%
			centerX = centerX + Math.round((targetX - centerX) * 0.7F);
			centerY = centerY + Math.round((targetY - centerY) * 0.7F);
			int halfW = mSelectorBounds.width() / 2;
			int halfH = mSelectorBounds.height() / 2;
			// Clamps the selector's top and bottom to the current scroll window.
			if (mIsCheckSelectorEdge) {
				if (centerY - halfH < getScrollY()) {
					centerY = getScrollY() + halfH;
				} else if (centerY + halfH > getScrollY() + getHeight()) {
					centerY = getScrollY() + getHeight() - halfH;
				}
			}
			mSelectorBounds.set(centerX - halfW, centerY - halfH, centerX
					+ halfW, centerY + halfH);
			Drawable selector = mSelector;
			selector.setBounds(mSelectorBounds);
			selector.draw(canvas);
			if (centerX != targetX || centerY != targetY)
				invalidate();
		}
	}

	
	/*****************************************************************************
	 * 设置行列
	 ****************************************************************************/
	@Override
	protected void checkMeasure(){
		if (!mHasMeasure){
			mColumnWidth = (getWidth() - mHorizontalBorder * 2 - mHorizontalSpace * (mNumColumn - 1)) / mNumColumn;
			mHasMeasure = mColumnWidth >= 0;
		}
	}
	
	/***************************************************************************
	 * 适配器数据变化观察
	 **************************************************************************/
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			int itemCount = mAdapter == null ? 0 : mAdapter.getCount();
			View selectedView = mRecycler.getActiveView(mSelectedPosition);
			if (selectedView != null){
				setViewSelected(getSelectedView(), false);
				if (mItemChangeListener != null) {
					mItemChangeListener.onItemDisSelected(CardGridViewSP.this, selectedView, mSelectedPosition);
				}
			}
			
			if (itemCount == 0) {
				mNextSelectedPosition = 0;
				mSelectedPosition = -1;
				mRecycler.recycleAllViews();
				mLastSelectPosition = -1;
				removeAllViewsInLayout();
			} else {
				// Setting -1 makes the selection differ from the pending one, so the next
				// layoutChildren selects the pending card again.
				mSelectedPosition = -1;
				if (mNextSelectedPosition < 0){
					mNextSelectedPosition = 0;
				}
				if (mNextSelectedPosition > itemCount - 1){
					mNextSelectedPosition = itemCount - 1;
				}
				int contentBottom = mVerticalBorder * 2
						+ (mRowHeight + mVerticalSpace)
						* ((itemCount - 1) / mNumColumn) + mRowHeight;
				// With 23 items the content bottom is 1140; at a view height of 720 and a current
				// Y of 600 the window would end at 1320, so the final Y becomes 420.
				if (mScroller.getCurrY() + getHeight() > contentBottom) {
					mScroller.setFinalY(Math.max(contentBottom - getHeight(), 0));
				}
				mRecycler.makeAllViewDirty();
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
		}
		
	}
	
	/*****************************************************************************
	 * 重写setAdapter
	 ****************************************************************************/
	@Override
	public void setAdapter(CardBaseAdapter adapter){
		if (mAdapter != null && mDataSetObserver != null){
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		reset();
		mAdapter = adapter;
		if (mAdapter != null){
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		requestLayout();
	}
	
	@Override
	public void setSelection(int position) {
		// Selected as the D-pad selects: the grid keeps the focus, and a position not laid out
		// yet waits for the layout.
		mNextSelectedPosition = position;
		if (mRecycler.getActiveView(mNextSelectedPosition) != null){
			moveItem(mNextSelectedPosition);
		}
	}

	/**
	 * Writes the index directly, with no listener call and no change to any view's selected state;
	 * if it then differs from mNextSelectedPosition, the next layout pass selects the pending
	 * position.
	 */
	public void setSelectionPosition(int position){
		mSelectedPosition = position;
	}

	
	private void reset(){
		removeAllViewsInLayout();
	}
	
	/********************************************************************************
	 * 布局控制
	 *******************************************************************************/
	@Override
	protected void layoutChildren() {
		int itemCount = mAdapter == null ? 0 : mAdapter.getCount();
		if (itemCount <= 0 || !mHasMeasure) {
			return;
		}
		detachAllViewsFromParent();
		mRecycler.recycleAllViews();

		int top = mScroller.getCurrY();
		int bottom = getHeight() + top;
		// With the defaults and a scroll of 440, (440 - 30 + 20) / 220 is 1, so the first visible
		// position is 5; a scroll of 0 gives -10 / 220, which Java truncates to 0.
		mFirstVisiblePosition = (top - mVerticalBorder + mVerticalSpace) / (mRowHeight + mVerticalSpace) * mNumColumn;
		for (int position = mFirstVisiblePosition; position < itemCount; position++) {
			View child;
			// A recycled view for the same position keeps its earlier measurement; a new one is
			// measured with an unspecified spec built from the cell size, so the card picks its
			// own size and is then centred in its cell.
			child = mRecycler.takeRecycleView(position);
			if (child == null) {
				child = mRecycler.obtainView(position);
				ViewGroup.LayoutParams p = generateWrapLayoutParams();
				child.setLayoutParams(p);
				int cellWidthSpec = getChildMeasureSpec(
						MeasureSpec.makeMeasureSpec(mColumnWidth,
								MeasureSpec.UNSPECIFIED), 0, p.width);
				int cellHeightSpec = getChildMeasureSpec(
						MeasureSpec.makeMeasureSpec(mRowHeight,
								MeasureSpec.UNSPECIFIED), 0, p.height);
				child.measure(cellWidthSpec, cellHeightSpec);
			}
			int cx = mHorizontalBorder + position % mNumColumn
					* (mHorizontalSpace + mColumnWidth) + mColumnWidth / 2;
			int cy = mVerticalBorder + (mVerticalSpace + mRowHeight)
					* (position / mNumColumn) + mRowHeight / 2;
			int halfW = child.getMeasuredWidth() / 2;
			int halfH = child.getMeasuredHeight() / 2;
			child.layout(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
			mLastVisiblePosition = position;
			if (cy - halfH > bottom) {
				break;
			}
		}

		// The pending selection is applied only when its card is laid out and on screen; it waits
		// while the card is absent, while its top is above the scroll offset (and not negative),
		// or while its bottom is past the window bottom.
		if (mSelectedPosition != mNextSelectedPosition) {
			View v = mRecycler.getActiveView(mNextSelectedPosition);
			if (v == null
					|| (v.getTop() < mScroller.getCurrY() && v.getTop() >= 0)
					|| (v.getBottom() > mScroller.getCurrY() + getHeight())) {

			} else {
				selectItem(mNextSelectedPosition);
			}
		}
		mRecycler.fillAllActiveToLayout(mLastSelectPosition, mSelectedPosition);
	}
	
	/**
	 * The card only takes the selected state while the grid has focus, but the positions and the
	 * listener update either way. If no view is laid out for position, the old card is still
	 * deselected but mSelectedPosition keeps its old value.
	 */
	private void selectItem(int position){
		View deselectedView = mRecycler.getActiveView(mSelectedPosition);
		if (deselectedView != null) {
			setViewSelected(deselectedView, false);
			if (mItemChangeListener != null){
				mItemChangeListener.onItemDisSelected(this, deselectedView, mSelectedPosition);
			}
		}
		View selectedView = mRecycler.getActiveView(position);
		if (selectedView != null) {
			if (isFocused()) {
				setViewSelected(selectedView, true);
			}
			
			mLastSelectPosition = mSelectedPosition;
			mSelectedPosition = position;
			if (mItemChangeListener != null){
				mItemChangeListener.onItemSelected(this, selectedView, position);
			}
		}
	}
	
	/**********************************************************************************
	 * 事件处理
	 *********************************************************************************/
	private boolean up() {
		if (mSelectedPosition >= mNumColumn) {
			mNextSelectedPosition = mSelectedPosition - mNumColumn;
			
			int row = Math.max(mNextSelectedPosition / mNumColumn - 1, 0);
			int y = row * (mRowHeight + mVerticalSpace);
			
			if (y < mScroller.getCurrY()){
				mScroller.startScroll(0, mScroller.getCurrY(), 0, y - mScroller.getCurrY());
			}else{
				moveItem(mNextSelectedPosition);
			}
			invalidate();
			return true;
		}
		return false;
	}
	
	/**
	 * Moves one row down, clamped to the last item (with 23 items, 17 goes to 22). The scroll
	 * target fits the row after the target, or the last row, at the bottom with a border; a target
	 * of 12 in a 720 px view gives 30 + 3 * 220 + 200 + 30 - 720 = 200.
	 */
	private boolean down() {
		int endPosition = (mAdapter == null ? 0 : mAdapter.getCount()) - 1;
		if (mSelectedPosition / mNumColumn < endPosition / mNumColumn) {
			mNextSelectedPosition = Math.min(endPosition, mSelectedPosition + mNumColumn);
			
			int row = Math.min(mNextSelectedPosition / mNumColumn + 1, endPosition / mNumColumn);
			int y = Math.max(mVerticalBorder + row * (mRowHeight + mVerticalSpace)
					+ mRowHeight + mVerticalBorder - getHeight(), 0);

			if (y > mScroller.getCurrY()){
				mScroller.startScroll(0, mScroller.getCurrY(), 0, y - mScroller.getCurrY());
			}else{
				moveItem(mNextSelectedPosition);
			}
			invalidate();
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first column instead of wrapping to the previous row.
	 */
	private boolean left() {
		if (mSelectedPosition % mNumColumn > 0) {
			moveItem(mSelectedPosition - 1);
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the last item and at the last column.
	 */
	private boolean right() {
		if (mSelectedPosition < mAdapter.getCount() - 1 && mSelectedPosition % mNumColumn != mNumColumn - 1){
			moveItem(mSelectedPosition + 1);
			return true;
		}
		return false;
	}
	
	/**
	 * Children are detached before fillAllActiveToLayout is given the previous and the new
	 * selection, and invalidate starts the selector's glide.
	 */
	private void moveItem(int nextPosition){
		mNextSelectedPosition = nextPosition;
		selectItem(mNextSelectedPosition);
		detachAllViewsFromParent();
		mRecycler.fillAllActiveToLayout(mLastSelectPosition, mSelectedPosition);
		invalidate();
	}
	
	/**********************************************************************************
	 * 触摸处理
	 *********************************************************************************/
	private void onTouchDown(MotionEvent ev){
		mTouchDownX = (int) ev.getX();
		mTouchDownY = (int) ev.getY();
		mTouchDownScrollY = getScrollY();
		int x = mTouchDownX + getScrollX();
		int y = mTouchDownY + getScrollY();
		mMotionPosition = pointToPosition(x, y);
		
		if (mMotionPosition != -1 && mSelectedPosition != mMotionPosition) {
			mNextSelectedPosition = mMotionPosition;
			// 根据选择的位置重新计算滚动
			int rowTop = mVerticalBorder + (mRowHeight + mVerticalSpace) * (mMotionPosition / mNumColumn);
			if (rowTop < mScroller.getFinalY()) {
				int nextScrollY = Math.max(0,
						(mScroller.getFinalY() - mRowHeight - mVerticalSpace));
				mScroller.startScroll(0, mScroller.getCurrY(), 0, nextScrollY
						- mScroller.getCurrY());
				invalidate();
			} else {
				int rowBottom =  rowTop + mRowHeight;
				if (rowBottom > mScroller.getFinalY() + getHeight()) {
					int nextScrollBottom = Math.min(mScroller.getFinalY()
							+ getHeight() + mRowHeight + mVerticalSpace,
							mVerticalBorder * 2 + (mRowHeight + mVerticalSpace)
									* ((mAdapter.getCount() - 1) / mNumColumn) + mRowHeight);
					mScroller.startScroll(0, mScroller.getCurrY(),
							0, nextScrollBottom - getHeight()
									- mScroller.getCurrY());
					invalidate();
				}else{
					moveItem(mNextSelectedPosition);
				}
			}
		}
		
		mEventState = TOUCH_DOWN;
		// Long press fires after 500 ms unless a move, an up or a cancel stops it.
		mHandler.sendEmptyMessageDelayed(EventHandler.LONG_PRESS, 500L);
	}
	
	/**
	 * Maps a point to a position in the list.
	 * 
	 * @param x
	 *            X in local coordinate
	 * @param y
	 *            Y in local coordinate
	 * @return The position of the item which contains the specified point, or
	 *         -1 if the point does not intersect an item.
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = new Rect();
		for (int i = mFirstVisiblePosition; i <= mLastVisiblePosition; i++) {
			View child = mRecycler.getActiveView(i);
			if (child != null
					&& child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Past a 10 px slop the gesture becomes a drag and the pending long press is cancelled. The
	 * scroll follows the finger from the down position and is clamped to 0 through the maximum,
	 * which with 23 items and a 720 px view is 60 + 1100 - 20 - 720 = 420; computeScroll is called
	 * right away instead of waiting for a frame.
	 */
	private void onTouchMove(MotionEvent ev){
		if (Math.abs(ev.getX() - mTouchDownX) > 10
				|| Math.abs(ev.getY() - mTouchDownY) > 10) {
			mEventState = TOUCH_SCROLL;
			
			mHandler.removeMessages(EventHandler.LONG_PRESS);

			int finalY = (int) (mTouchDownScrollY + mTouchDownY - ev.getY());
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			int row = (count - 1) / mNumColumn;
			finalY = Math.min(
					finalY,
					mVerticalBorder
							* 2
							+ (mRowHeight + mVerticalSpace)
							* (row + 1) - mVerticalSpace - getHeight());

			finalY = Math.max(0, finalY);
			mScroller.setFinalY(finalY);
			computeScroll();
		}
	}

	/**
	 * A touch still in the down state is a tap and clicks when it started on a card. Any other
	 * state, including one after a long press, flings: speed is pixels per millisecond since the
	 * previous event, and the distance is speed squared times 100, against the finger's direction.
	 * For example 30 px upward in 10 ms gives 900 px, clamped to the scroll range.
	 */
	private void onTouchUp(MotionEvent ev){
		if (mEventState == TOUCH_DOWN){
			mHandler.removeMessages(EventHandler.LONG_PRESS);
			if (mMotionPosition != -1) {
				performClick();
			}
		}else{
			float velocity = (ev.getY() - mLastTouchY) / (ev.getEventTime() - mLastTouchTime);
			int flingDistance = (int) (velocity * velocity * 100);
			int finalY = mScroller.getCurrY() + (velocity > 0F ? -flingDistance : flingDistance);

			int count = mAdapter == null ? 0 : mAdapter.getCount();
			int row = (count - 1) / mNumColumn;
			finalY = Math.min(
					finalY,
					mVerticalBorder
							* 2
							+ (mRowHeight + mVerticalSpace)
							* (row + 1) - mVerticalSpace - getHeight());

			finalY = Math.max(0, finalY);
			mScroller.startScroll(0, mScroller.getCurrY(), 0, finalY
					- mScroller.getCurrY());
			invalidate();
			
			// 选中项滚出可见区域时，选择可见区域中间的一项
			int selectedRowTop = mVerticalBorder + (mRowHeight + mVerticalSpace)
					* (mSelectedPosition / mNumColumn);
			// With a final Y of 420 and a 720 px view the centre row is (360 + 420 - 30) / 220 =
			// 3, so the pending position becomes 3 * 5 + 2 = 17; layoutChildren selects it once it
			// is on screen.
			if (selectedRowTop + mRowHeight < finalY
					|| selectedRowTop > finalY + getHeight()) {
				int centerRow = (getHeight() / 2 + finalY - mVerticalBorder)
						/ (mRowHeight + mVerticalSpace);
				mNextSelectedPosition = Math.min(centerRow * mNumColumn + mNumColumn / 2, count - 1);
			}
		}
		mEventState = TOUCH_DONE;
	}

	/*****************************************************************************
	 * 长按事件处理
	 ****************************************************************************/
	private class EventHandler extends Handler{
		static final int LONG_PRESS = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LONG_PRESS: {
				mEventState = TOUCH_LONG_PRESS;
				
				if (mMotionPosition != -1) {
					performLongClick();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	}
	
	/********************************************************************************
	 * 事件分发
	 ********************************************************************************/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mSelectedPosition != mNextSelectedPosition) {
			invalidate();
			return mAdapter == null ? false : mAdapter.getCount() > 0;
		}
		
		switch (keyCode){
		case KeyEvent.KEYCODE_DPAD_LEFT:{
			if (left())
				return true;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT:{
			if (right())
				return true;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP:{
			if (up())
				return true;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN:{
			if (down())
				return true;
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
	    if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 &&
	            event.getAction() == MotionEvent.ACTION_SCROLL) {
	        final float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
	        
	        if (vscroll > 0F){
	        	up();
	        	return true;
	        }else if (vscroll < 0F){
	        	down();
	        	return true;
	        }
	    }
	    return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()){
			return isClickable() || isLongClickable();
		}
		
		if (!isAttachedToWindow()) {
            return false;
        }
		
		switch (ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:{
			onTouchDown(ev);
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			onTouchMove(ev);
			break;
		}
		case MotionEvent.ACTION_UP:{
			onTouchUp(ev);
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			// A parent took the gesture: no long press follows.
			mHandler.removeMessages(EventHandler.LONG_PRESS);
			mEventState = TOUCH_DONE;
			break;
		}
		}
		
		mLastTouchY = ev.getY();
		mLastTouchTime = ev.getEventTime();
		return true;
	}
}
