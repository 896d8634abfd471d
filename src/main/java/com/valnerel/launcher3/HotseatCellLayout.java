/*
 * Keeps the hotseat as a single row whose column count grows and shrinks with its icons, up to
 * MAX_CELLX_COUNT columns. The drag callbacks turn the drag point into a column and call
 * syncLayoutParams, which inserts the mGhost placeholder or drops a child from a working list.
 * That list is then sorted by column, each cellX is renumbered from 0, the grid is resized when
 * the count changed, and a database update is requested. The geometry overrides put a gap on each
 * side of every cell, so one column spans the cell width plus two gaps. Flags shared across drag
 * calls record whether a database write is pending or already done, and an Alarm delays
 * contraction while folder interactions are recorded.
 */
package com.valnerel.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotseatCellLayout extends CellLayout implements DragController.DragListener {

	/**
	 * Duration passed to animateChildToPosition whenever children slide to renumbered columns.
	 */
	private static final int LAYOUT_ANIMATION_DURATION = 200;
	/**
	 * Timeout for the Alarm that delays contraction in onDragExit while folder interactions are
	 * recorded.
	 */
	private static final int LAYOUT_ANIMATION_DELAY_OUTSIDE = 450;
	/**
	 * Column currently held open for the dragged item, or -1 when none; any child added or removed
	 * resets it through onChildrenHierarchyChanged.
	 */
	private int mMotionPosition = -1;
	/**
	 * Scratch output of pointToCellExact; index 0 holds the column, index 1 the row.
	 */
	private int[] mTmpCell = new int[2];
	/**
	 * Views reported through notifyInteractWithFolder since the last onDragEnter; while non-empty,
	 * onDragExit defers contraction and removeViewInternal skips re-syncing these views.
	 */
	private ArrayList<View> mInteractViewsWithFolder = new ArrayList<View>();
	private Alarm mSyncLayoutParamsAlarm = new Alarm();


	private final int mDragOffsetX;
	private final int mDragOffsetY;
	/**
	 * Set once onDragEnter has expanded the row, so repeated enter calls do not open a second
	 * column; onDragExit clears it.
	 */
	private boolean mDragEntered;
	/**
	 * Raised by onMove and by a grid rebuild; updateToDatabase clears it whether or not it
	 * actually writes.
	 */
	private boolean mUpdateDatabaseNeeded;
	/**
	 * Set only by setDatabaseDisable and never cleared here; it suppresses database writes and,
	 * through isAnimated, animations.
	 */
	private boolean mIsIconFrozen;

	/**
	 * True while a deferred contraction waits on the alarm; onDragEnd then does nothing, and the
	 * alarm callback calls onDragEnd itself.
	 */
	private boolean mDeferDragOver;
	/**
	 * When true, the remove methods write to the database right after a removal that left an
	 * update pending; the constructor enables it.
	 */
	private boolean mAutomatedUpdateDatabase;
	/**
	 * Makes commitTempPlacement reach the base class once per drag and stops onDragEnd from
	 * writing a second time.
	 */
	private boolean mHaveUpdatedInDatabaseAlready;
	/**
	 * When set, the comparator sorts by originalCellX and syncLayoutParams leaves originalCellX
	 * unchanged.
	 */
	private boolean mLockToOriginalCellX;
	/**
	 * Cached children in column order, rebuilt by getSortedChildView.
	 */
	private ArrayList<View> mSortedChildViews = new ArrayList<View>(
			MAX_CELLX_COUNT);
	private boolean mChildViewSortNeeded;
	// Orders children by column; on a tie the ghost or a hidden child comes first.
	private Comparator<View> mComparator = new Comparator<View>() {

		@Override
		public int compare(View lhs, View rhs) {
			LayoutParams lp1 = (LayoutParams) lhs.getLayoutParams();
			LayoutParams lp2 = (LayoutParams) rhs.getLayoutParams();
			// This first assignment is always replaced in the block below, which picks original or
			// current column by the lock flag.
			int cellX1 = lp1.cellX;
			{
				if (mLockToOriginalCellX) {
					cellX1 = lp1.originalCellX;
				} else {
					cellX1 = lp1.cellX;
				}
			}
			int cellX2 = lp2.cellX;
			{
				if (mLockToOriginalCellX) {
					cellX2 = lp2.originalCellX;
				} else {
					cellX2 = lp2.cellX;
				}
			}
			// On a tie the ghost or hidden view sorts first, so renumbering gives it the contested
			// column and pushes the visible view right: a ghost and a child both at column 2 end
			// up at 2 and 3.
			if (cellX1 == cellX2) {
				if (lhs == mGhost || lhs.getVisibility() != View.VISIBLE) {
					return -1;
				}

				if (rhs == mGhost || rhs.getVisibility() != View.VISIBLE) {
					return 1;
				}
			}
			return cellX1 - cellX2;
		}
	};
	/**
	 * When false, the next removal skips the re-sync once and sets this back to true.
	 */
	private boolean mRemoveNeedSort = true;

	public HotseatCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutomaticallyUpdateDatebaseEnable(true);
		Resources res = getResources();
		mDragOffsetX = res.getDimensionPixelSize(R.dimen.dragViewOffsetX);
		mDragOffsetY = res.getDimensionPixelSize(R.dimen.dragViewOffsetY);
		// Any add or remove in the child container marks the sorted cache stale and forgets the
		// open column.
		mShortcutsAndWidgets
				.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					@Override
					public void onChildViewRemoved(View parent, View child) {
						onChildrenHierarchyChanged();
					}

					@Override
					public void onChildViewAdded(View parent, View child) {
						onChildrenHierarchyChanged();
					}
				});
		mChildViewSortNeeded = true;
		// Placeholder that syncLayoutParams adds to its working list to reserve a column for an
		// item that is not yet a child; the list pass only renumbers it and skips it when marking
		// cells.
		mGhost = new Space(context);
		mGhost.setLayoutParams(generateLayoutParams(0, 0, 1, 1));
	}

	public void setDatabaseDisable() {
		// One-way switch: nothing in this class clears it again.
		mIsIconFrozen = true;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// A hotseat cannot size itself from content, so an unbounded spec is rejected outright.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"CellLayout cannot have UNSPECIFIED dimensions");
		}

		int childWidthSize = widthSpecSize
				- (getPaddingLeft() + getPaddingRight() );
		int childHeightSize = heightSpecSize
				- (getPaddingTop() + getPaddingBottom() );

		// The cell size comes from the device grid only when a fixed size is unset; with zero
		// columns or rows it becomes 0 by 0.
		if ((mFixedCellWidth < 0 || mFixedCellHeight < 0)) {
			int cw = 0;
			int ch = 0;
			if (mCountX != 0 && mCountY != 0) {
				cw = grid.calculateCellWidth(childWidthSize, mCountX);
				ch = grid.calculateCellHeight(childHeightSize, mCountY);
			}

			// The child container is told new dimensions only when the cell size actually changed.
			if (cw != mCellWidth || ch != mCellHeight) {
				mCellWidth = cw;
				mCellHeight = ch;
				mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight,
						mWidthGap, mHeightGap, mCountX, mCountY);
			}
		}

		int newWidth = widthSpecSize;
		int newHeight = heightSpecSize;

		// Stores the raw spec size so setupGap can recompute gaps later, for example from
		// setGridSize, without a new measure pass.
		rememberRawSize(widthSpecSize, heightSpecSize);
		setupGap();

		int count = getChildCount();
		// Each child gets exactly the padded area, so the child container covers the whole row.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth
					- getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY);
			int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight
					- getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
			child.measure(childWidthMeasureSpec, childheightMeasureSpec);
		}
		setMeasuredDimension(newWidth, newHeight);

	}

	/**
	 * Runs on every add or remove in the child container, so the next getSortedChildView re-sorts.
	 */
	protected void onChildrenHierarchyChanged() {
		mChildViewSortNeeded = true;
		mMotionPosition = -1;
	}

	private int mDisciplinedWidth;
	private int mDisciplinedHeight;

	private void rememberRawSize(int width, int height) {
		mDisciplinedWidth = width;
		mDisciplinedHeight = height;
	}

	private void setupGap() {
		setupGap(mCountX);
	}

	// The free space is split into a gap on each side of every cell.
	private void setupGap(int countHor) {
		// Example: width 500, no padding, 4 columns of 100 leave 100 free over 8 gaps, so each gap
		// is 12 and 4 pixels go unused; with 0 columns all free space becomes the gap.
		int widthGaps = countHor * 2;
		int heightGaps = mCountY * 2;

		int hSpace = mDisciplinedWidth - getPaddingLeft() - getPaddingRight();
		int vSpace = mDisciplinedHeight - getPaddingTop() - getPaddingBottom();

		int hFreeSpace = hSpace - (mCellWidth * countHor );
		int vFreeSpace = vSpace - (mCountY * mCellHeight );

		mWidthGap = widthGaps > 0 ? hFreeSpace / widthGaps : hFreeSpace;
		mHeightGap = heightGaps > 0 ? vFreeSpace / heightGaps : vFreeSpace;

		mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight,
				mWidthGap, mHeightGap, countHor, mCountY);
	}


	private final Space mGhost;


	/**
	 * Returns the cache itself, not a copy, rebuilding it when its size disagrees with the child
	 * count or a re-sort was requested; callers that add or remove entries copy it first.
	 */
	private ArrayList<View> getSortedChildView() {
		if (mSortedChildViews.size() != mShortcutsAndWidgets.getChildCount()
				|| mChildViewSortNeeded) {
			mSortedChildViews.clear();
			for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
				View v = mShortcutsAndWidgets.getChildAt(i);
				mSortedChildViews.add(v);

			}
			// A freshly filled list is always re-sorted below.
			mChildViewSortNeeded = true;
		}
		if (mChildViewSortNeeded) {
			Collections.sort(mSortedChildViews, mComparator);
			mChildViewSortNeeded = false;
		}
		return mSortedChildViews;
	}



	@Override
	protected void commitTempPlacement() {
		// Only the first commit of a drag reaches the base class and counts as the database write;
		// later commits just mark the order stale.
		if (!mHaveUpdatedInDatabaseAlready) {
			super.commitTempPlacement();
			mHaveUpdatedInDatabaseAlready = true;
			mUpdateDatabaseNeeded = false;
		}

		mChildViewSortNeeded = true;
	}

	@Override
	public void notifyDragStopped(View child) {
		// The stopped child shows again and the row is renumbered with animation.
		child.setVisibility(View.VISIBLE);
		syncLayoutParams(true);
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		// Clears per-drag database bookkeeping and folder interactions left from an earlier drag.
		mUpdateDatabaseNeeded = false;
		mHaveUpdatedInDatabaseAlready = false;
		mInteractViewsWithFolder.clear();
	}

	@Override
	public void onDragEnd() {
		// While a contraction is deferred, this is skipped; the alarm callback calls it again once
		// the contraction has run.
		if (!mDeferDragOver) {
			if (!mHaveUpdatedInDatabaseAlready && mUpdateDatabaseNeeded) {
				updateToDatabase();
			}
			mHaveUpdatedInDatabaseAlready = false;
			mUpdateDatabaseNeeded = false;
			mInteractViewsWithFolder.clear();
		}

	}

	@Override
	public void onMove(View view, int newCellX, int newCellY, int newCellHSpan,
			int newCellVSpan) {
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
		// Compared before super.onMove, while lp still holds the old cell, so only a real change
		// flags a re-sort and a database write.
		if (lp.cellX != newCellX || lp.cellY != newCellY
				|| lp.cellHSpan != newCellHSpan || lp.cellVSpan != newCellVSpan) {
			mChildViewSortNeeded = true;
			mUpdateDatabaseNeeded = true;
		}

		super.onMove(view, newCellX, newCellY, newCellHSpan, newCellVSpan);
	}


	/**
	 * Insert: expansion is needed only when the base grid is fully taken and fewer than
	 * MAX_CELLX_COUNT columns exist. Removal: contraction needs at least one column, an unfinished
	 * drag and a base grid with room. A null drag object means no change.
	 */
	private boolean isTransformNeeded(boolean insert, DropTarget.DragObject d) {
		if (d == null) {
			return false;
		}
		boolean retVal = false;

		if (insert) {
			retVal = mCountX < MAX_CELLX_COUNT
					&& super.isFull() ;
		} else {
			retVal = mCountX > 0 && !d.dragComplete && !super.isFull();
		}
		return retVal;
	}

	@Override
	public boolean isFull() {
		return mCountX >= MAX_CELLX_COUNT;
	}

	@Override
	void onDragEnter(DropTarget.DragObject d) {
		if (isTransformNeeded(true, d)) {
			if (!mDragEntered) {
				// Moves the drag point to the centre of the drag region: d.x 300, offset 10,
				// xOffset 40, region width 80 gives 310.
				int x = d.x + mDragOffsetX;
				int y = d.y + mDragOffsetY;

				x -= d.xOffset;
				y -= d.yOffset;

				int vX = (x + (d.dragView.getDragRegion().width() / 2));
				int vY = (y + (d.dragView.getDragRegion().height() / 2));

				pointToCellExact(vX, vY, mTmpCell);
				// For a folder source the column count is lowered by one first, and
				// syncLayoutParams compares this lowered count with the visible children.
				if (d.dragSource instanceof Folder) {
					mCountX--;
				}

				// Expands at the hovered column and remembers it, so later onDragOver and
				// onDragExit calls work from it.
				syncLayoutParams(mTmpCell[0], true, isAnimated());
				mMotionPosition = mTmpCell[0];
				mDragEntered = true;
			}
		}

		// Recorded folder interactions are dropped on every enter, whether or not the row
		// expanded.
		mInteractViewsWithFolder.clear();
	}

	@Override
	public void notifyInteractWithFolder(View with) {
		mInteractViewsWithFolder.add(with);
	}

	/**
	 * Expands or contracts the row by one column around activePosition by editing a copy of the
	 * sorted children and passing it to the list version; returns whether that pass ran.
	 */
	private boolean syncLayoutParams(int activePosition, boolean expandMode,
			boolean animated) {
		ArrayList<View> sortedChildren = new ArrayList<View>(
				getSortedChildView());
		int count = mShortcutsAndWidgets.getChildCount();
		int oldCountX = mCountX;
		// The cache must match the container one to one; otherwise the expand logic cannot
		// continue and throws.
		if (count != sortedChildren.size()) {
			throw new RuntimeException("expand logic crash here count:" + count
					+ "\tsortedChildren.size():" + sortedChildren.size());
		}
		boolean syncLayoutParamsNeeded = false;
		int invisibleChildCount = 0;
		View childToBeRemovedOrAdded = null;
		// Counts hidden children that are not FolderIcons; the first one found is the view to
		// reposition on expand or to drop on contract.
		for (int i = 0; i < count; i++) {
			View v = mShortcutsAndWidgets.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE
					&& !(v instanceof FolderIcon)) {
				invisibleChildCount++;
				if (childToBeRemovedOrAdded == null) {
					childToBeRemovedOrAdded = v;
				}
			}
		}
		if (expandMode) {
			// Expands only if there is no spare column yet: 3 columns and 3 visible children
			// expand, while 4 columns with 3 visible children do nothing and return false.
			if (oldCountX <= count - invisibleChildCount) {
				// With no hidden child the ghost takes activePosition; otherwise the hidden child
				// is moved there, and the tie rule in the comparator puts either one before the
				// visible child in that column.
				if (childToBeRemovedOrAdded == null) {
					LayoutParams lpGhost = (LayoutParams) mGhost
							.getLayoutParams();
					lpGhost.originalCellX = activePosition;
					lpGhost.tmpCellX = activePosition;
					lpGhost.cellX = activePosition;
					sortedChildren.add(mGhost);
				} else {
					CellLayout.LayoutParams lpAdded = (CellLayout.LayoutParams) childToBeRemovedOrAdded
							.getLayoutParams();
					lpAdded.tmpCellX = activePosition;
					lpAdded.cellX = activePosition;
				}

				// Growth past the limit is refused: 5 children plus a ghost make 6 entries, so
				// nothing changes.
				if (sortedChildren.size() <= MAX_CELLX_COUNT) {
					syncLayoutParamsNeeded = true;
				}
			}
		} else {
			// Contracts when columns exceed visible children: 4 columns with 3 visible and 1
			// hidden drop the hidden one and shrink to 3. With no hidden child, whatever sits at
			// activePosition is dropped instead.
			if (oldCountX > count - invisibleChildCount) {
				if (childToBeRemovedOrAdded == null) {
					childToBeRemovedOrAdded = getChildAt(activePosition, 0);
				}
				if (childToBeRemovedOrAdded != null) {
					sortedChildren.remove(childToBeRemovedOrAdded);
				}
				syncLayoutParamsNeeded = true;
			}
		}

		if (syncLayoutParamsNeeded) {
			syncLayoutParams(sortedChildren, animated, false);
		}
		return syncLayoutParamsNeeded;
	}

	/**
	 * Sorts the given views, assigns each its index as column, keeps occupancy marks in step,
	 * resizes the grid when the count differs, fixes screen ids and writes pending changes to the
	 * database.
	 */
	private void syncLayoutParams(List<View> children, boolean animated,
			boolean forceInvalidate) {
		int oldCount = mCountX;
		int newCount = children.size();

		// When the count changes, the grid is rebuilt and occupancy is re-marked in the second
		// loop; otherwise marks are patched view by view in the first loop.
		final boolean reconstructNeeded = oldCount != newCount;
		boolean invalidateNeeded = false;
		ArrayList<Integer> storeOccupied = null;
		Collections.sort(children, mComparator);
		for (int i = 0; i < newCount; i++) {

			View v = children.get(i);
			LayoutParams lp = (LayoutParams) v.getLayoutParams();

			if (lp.cellX != i) {
				invalidateNeeded = true;


				// storeOccupied holds columns this pass has already marked. With columns 0, 0, 1
				// renumbered to 0, 1, 2, the third view's old column 1 was just marked for the
				// second view, so it is not unmarked.
				if (!reconstructNeeded && (storeOccupied == null || !storeOccupied.contains(lp.cellX))) {
					markCellsAsUnoccupiedForView(v, mOccupied);
					markCellsAsUnoccupiedForView(v, mTmpOccupied);
				}

				lp.cellX = i;
				lp.tmpCellX = i;
				// originalCellX follows the new column unless locked, so a locked drag keeps
				// sorting by where icons started.
				if (!mLockToOriginalCellX) {
					lp.originalCellX = i;
				}
				if (!reconstructNeeded) {


					// Only views whose parent is the child container are animated; others are just
					// renumbered.
					if (animated && v.getParent() == mShortcutsAndWidgets) {
						animateChildToPosition(v, i, 0,
								LAYOUT_ANIMATION_DURATION, 0, true, true);
					}
					if (storeOccupied == null) {
						storeOccupied = new ArrayList<Integer>(
								MAX_CELLX_COUNT);
					}
					storeOccupied.add(i);
					markCellsAsOccupiedForView(v, mOccupied);
					markCellsAsOccupiedForView(v, mTmpOccupied);

				}
			}
		}

		// The rebuild clamps the size to 0 through MAX_CELLX_COUNT, then marks each visible
		// non-ghost view and either animates it or writes column i and row 0 straight into its
		// ItemInfo tag.
		if (reconstructNeeded || forceInvalidate) {
			if (reconstructNeeded) {
				setGridSize(Math.max(0,
						Math.min(MAX_CELLX_COUNT, newCount)),
						mCountY);
			}
			for (int i = 0; i < newCount; i++) {
				View v = children.get(i);
				if (v != mGhost && v.getVisibility() == View.VISIBLE) {
					markCellsAsOccupiedForView(v, mOccupied);
					markCellsAsOccupiedForView(v, mTmpOccupied);

					if (animated) {
						animateChildToPosition(v, i, 0,
								LAYOUT_ANIMATION_DURATION, 0, true, true);
					} else {
						ItemInfo info = (ItemInfo) v.getTag();
						info.cellX = i;
						info.cellY = 0;
					}
				}
			}
			mUpdateDatabaseNeeded = true;
		}
		// A layout pass is requested only when some column number changed.
		if (invalidateNeeded) {
			mShortcutsAndWidgets.requestLayout();
			mShortcutsAndWidgets.invalidate();
		}

		// Screen ids must match the new columns before the pending write below.
		fixScreenIdIfNecessary();
		if (mUpdateDatabaseNeeded) {
			updateToDatabase();
		}
	}

	/**
	 * Renumbers the cached children in place without forcing a rebuild.
	 */
	public void syncLayoutParams(boolean animated) {
		syncLayoutParams(getSortedChildView(), animated, false);
	}

	/**
	 * forceInvalidate runs the rebuild loop even when the column count is unchanged.
	 */
	void syncLayoutParams(boolean animated, boolean forceInvalidate) {
		syncLayoutParams(getSortedChildView(), animated, forceInvalidate);
	}



	@Override
	void onDragExit(DropTarget.DragObject d) {
		super.onDragExit(d);
		boolean isTransformNeeded = isTransformNeeded(false, d);

		final CellInfo cellInfo = getTag();
		// True when the cell recorded in this layout's tag carries the dragged item, so
		// contraction can happen without an expansion on enter.
		final boolean forceTransformViaMyself = cellInfo != null
				&& cellInfo.cell != null && d != null
				&& cellInfo.cell.getTag() == d.dragInfo;

		if ((isTransformNeeded || mInteractViewsWithFolder.size() > 0)
				&& (mDragEntered || forceTransformViaMyself)) {
			final int position;
			// With no open column remembered, the column is computed from the drag point exactly
			// as in onDragEnter.
			if (mMotionPosition < 0) {
				int dragLayerX = d.x + mDragOffsetX;
				int dragLayerY = d.y + mDragOffsetY;

				dragLayerX -= d.xOffset;
				dragLayerY -= d.yOffset;

				int vX = (dragLayerX + (d.dragView.getDragRegion().width() / 2));
				int vY = (dragLayerY + (d.dragView.getDragRegion().height() / 2));

				pointToCellExact(vX, vY, mTmpCell);

				position = mTmpCell[0];
			} else {
				position = mMotionPosition;
			}

			if (mInteractViewsWithFolder.size() > 0) {
				// Wait for the folder interaction to settle before contracting.
				mDeferDragOver = true;
				// A newer exit replaces any pending deferred contraction, so only the latest
				// position is used, and the callback then finishes the drag bookkeeping that
				// onDragEnd skipped.
				mSyncLayoutParamsAlarm.cancelAlarm();
				final int position1 = position;
				mSyncLayoutParamsAlarm
						.setOnAlarmListener(new OnAlarmListener() {
							@Override
							public void onAlarm(Alarm alarm) {
								mDeferDragOver = false;
								syncLayoutParams(position1, false, true);
								onDragEnd();
							}
						});
				mSyncLayoutParamsAlarm
						.setAlarm(LAYOUT_ANIMATION_DELAY_OUTSIDE);
			} else {
				// Without folder interactions the row contracts at once, animated when isAnimated
				// allows.
				syncLayoutParams(position, false, true);
			}
		}

		mDragEntered = false;
	}

	@Override
	public void onDragOver(DropTarget.DragObject d) {
		// With zero columns there is nothing to track.
		if (mCountX != 0) {

			int x = d.x + mDragOffsetX;
			int y = d.y + mDragOffsetY;

			x -= d.xOffset;
			y -= d.yOffset;

			int vX = (x + (d.dragView.getDragRegion().width() / 2));
			int vY = (y + (d.dragView.getDragRegion().height() / 2));

			pointToCellExact(vX, vY, mTmpCell);
			// A free hovered column becomes the open one; over a taken column with a column
			// already open, the gap moves. Example: 4 columns with column 1 open and the pointer
			// over column 3 shrink to 3, then grow with column 3 open.
			if (!isOccupied(mTmpCell[0], 0)) {
				mMotionPosition = mTmpCell[0];
			} else if (mMotionPosition >= 0) {
				// The dragged icon leaves its column and the others make room under the finger.
				syncLayoutParams(mMotionPosition, false, false);
				syncLayoutParams(mTmpCell[0], true, isAnimated());
				mMotionPosition = mTmpCell[0];
			}
		}
	}

	/**
	 * Chooses whether removals write to the database right away.
	 */
	void setAutomaticallyUpdateDatebaseEnable(boolean enable) {
		mAutomatedUpdateDatabase = enable;
	}

	boolean getIsUpdateDatabaseAutomatically() {
		return mAutomatedUpdateDatabase;
	}

	/**
	 * Freezes sorting to original columns until unlockOriginalPosition.
	 */
	void lockOriginalPosition() {
		mLockToOriginalCellX = true;
	}

	void unlockOriginalPosition() {
		mLockToOriginalCellX = false;
	}


	@Override
	public boolean addViewToCellLayout(View child, int index, int childId,
			CellLayout.LayoutParams params, boolean markCells) {
		LayoutParams lp = (LayoutParams) params;
		int requiredCellX = lp.cellX;
		boolean syncAgainNeeded = false;
		boolean needUpdateDB = false;
		// A requested column inside the grid that is taken makes room there by expanding; a column
		// at or past the limit is rejected and nothing is added.
		if (requiredCellX < mCountX && requiredCellX >= 0) {
			if (isOccupied(requiredCellX, 0) || getChildAt(requiredCellX, 0) != null) {
				syncAgainNeeded = syncLayoutParams(requiredCellX, true,
						isAnimated());
			}
		} else if (requiredCellX >= MAX_CELLX_COUNT) {
			return false;
		} else {
			// A negative column, or one between the count and the limit, tries to open column 0;
			// if that works the view is placed there for now.
			if (syncLayoutParams(0, true, false)) {
				lp.cellX = 0;
				syncAgainNeeded = true;
			}
		}

		// Example: 3 full columns and cellX 4 first open column 0, giving 4 columns, then this
		// clamps cellX to 3, the last column, and asks for a database write.
		if (requiredCellX >= mCountX) {
			syncAgainNeeded = true;
			params.cellX = mCountX - 1;
			needUpdateDB = true;
		}

		boolean addViewToCellLayout = super.addViewToCellLayout(child, index,
				childId, params, markCells);

		// A forced re-sync after adding renumbers all children, the new one included, without
		// animation.
		if (syncAgainNeeded) {
			syncLayoutParams(false, true);
		}
		if (needUpdateDB) {
			updateToDatabase();
		}

		return addViewToCellLayout;
	}

	private boolean isAnimated() {
		// Animations run only when icons are not frozen, the workspace is unlocked and this layout
		// is visible.
		return !mIsIconFrozen
				&& !mLauncher.isWorkspaceLocked()
				&& getVisibility() == View.VISIBLE;
	}

	public void setRemoveNeedSort(boolean removeNeedSort) {
		mRemoveNeedSort = removeNeedSort;
	}

	/**
	 * Called after a view has left the container, so the contraction below sees only the remaining
	 * children.
	 */
	private void removeViewInternal(View view) {
		if (view == null) {
			return;
		}
		if (!mRemoveNeedSort) {
			mRemoveNeedSort = true;
			return;
		}
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view
				.getLayoutParams();
		// Views reported as folder interactions are left to the deferred alarm; for others a
		// pending alarm is cancelled and run now, before this contraction.
		if (!mInteractViewsWithFolder.contains(view)) {
			if (mSyncLayoutParamsAlarm.alarmPending()) {
				mSyncLayoutParamsAlarm.cancelAlarm();
				mSyncLayoutParamsAlarm.run();
			}
			// Contracts at the removed view's column: removing one of 4 children shrinks the row
			// to 3 columns.
			syncLayoutParams(lp.cellX, false, isAnimated());
		}

	}

	@Override
	public void updateToDatabase() {
		// Frozen icons skip the write but still clear the pending flag.
		if (!mIsIconFrozen) {

			fixScreenIdIfNecessary();
			// Each ItemInfo child is flagged for a database update right before the base class
			// writes.
			setDBUpdateEnable(true);
			super.updateToDatabase();

		}

		mUpdateDatabaseNeeded = false;
	}

	@Override
	public void removeView(View view) {
		if (view == null)
			return;


		// Only children of the container are handled; any other view is ignored and the base class
		// is not called.
		if (view.getParent() == mShortcutsAndWidgets) {
			mShortcutsAndWidgets.removeView(view);

			removeViewInternal(view);

			if (mUpdateDatabaseNeeded && mAutomatedUpdateDatabase) {
				updateToDatabase();
			}

		}
	}

	@Override
	public void removeViewAt(int index) {
		// The index counts children of the container, not of this layout.
		View view = mShortcutsAndWidgets.getChildAt(index);
		if (view != null && view.getParent() == mShortcutsAndWidgets) {
			mShortcutsAndWidgets.removeViewAt(index);

			removeViewInternal(view);

			if (mUpdateDatabaseNeeded && mAutomatedUpdateDatabase) {
				updateToDatabase();
			}
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		if (view != null && view.getParent() == mShortcutsAndWidgets) {
			mShortcutsAndWidgets.removeViewInLayout(view);

			removeViewInternal(view);

			if (mUpdateDatabaseNeeded && mAutomatedUpdateDatabase) {
				updateToDatabase();
			}
		}

	}

	@Override
	public void removeViews(int start, int count) {
		// Bulk range removal is refused; views must go one at a time so the row can contract each
		// time.
		throw new UnsupportedOperationException("Don't do this");
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		throw new UnsupportedOperationException("Don't do this");
	}

	@Override
	public void removeAllViewsInLayout() {
		// The grid collapses to zero columns before the children go, and only when there are
		// children.
		if (mShortcutsAndWidgets.getChildCount() > 0) {
			setGridSize(0, mCountY);
			mShortcutsAndWidgets.removeAllViewsInLayout();
		}
	}

	@Override
	public void removeAllViews() {
		if (mShortcutsAndWidgets.getChildCount() > 0) {
			setGridSize(0, mCountY);
			mShortcutsAndWidgets.removeAllViews();
		}
	}

	@Override
	boolean getIsDragOverlapping() {
		// The hotseat never reports drag overlap.
		return false;
	}

	@Override
	void cellToPoint(int cellX, int cellY, int[] result) {

		final int cellWidth = mCellWidth;
		final int cellHeight = mCellHeight;

		final int hStartPadding = getPaddingLeft();
		final int vStartPadding = getPaddingTop();


		// Left edge is padding plus column times (cell plus two gaps) plus one gap: padding 0,
		// cell 100, gap 12, column 2 give 260.
		result[0] = hStartPadding + cellX
				* (cellWidth + mWidthGap
						* 2) + mWidthGap;
		result[1] = vStartPadding
				+ cellY
				* (cellHeight + mHeightGap
						* 2) + mHeightGap;

	}

	@Override
	void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY,
			int[] result) {

		final int cellWidth = mCellWidth;
		final int cellHeight = mCellHeight;

		final int hStartPadding = getPaddingLeft();
		final int vStartPadding = getPaddingTop();


		// Adds half the region's extent to the cell's left edge: column 2, span 1 with the values
		// above gives 260 + 50 = 310.
		result[0] = hStartPadding
				+ cellX
				* (cellWidth + mWidthGap
						* 2) + mWidthGap
				+ (spanX * cellWidth + (spanX - 1)
						* mWidthGap * 2) / 2;
		result[1] = vStartPadding
				+ cellY
				* (cellHeight + mHeightGap
						* 2) + mHeightGap
				+ (spanY * cellHeight + (spanY - 1)
						* mHeightGap * 2) / 2;

	}

	@Override
	void regionToRect(int cellX, int cellY, int spanX, int spanY, Rect result) {
		final int cellWidth = mCellWidth;
		final int cellHeight = mCellHeight;
		final int hStartPadding = getPaddingLeft();
		final int vStartPadding = getPaddingTop();



		final int left = hStartPadding + cellX
				* (cellWidth + mWidthGap
						* 2) + mWidthGap;
		final int top = vStartPadding
				+ cellY
				* (cellHeight + mHeightGap
						* 2) + mHeightGap;

		// Spans cover their cells plus the two gaps between each pair: span 2 of 100 with gap 12
		// is 224 wide.
		final int width = spanX * cellWidth + (spanX - 1)
				* (2 * mWidthGap);
		final int height = spanY * cellHeight + (spanY - 1)
				* (2 * mHeightGap);

		result.set(left, top, left + width, top + height);

	}

	@Override
	public void cellToRect(int cellX, int cellY, int cellHSpan, int cellVSpan,
			Rect resultRect) {
		final int cellWidth = mCellWidth;
		final int cellHeight = mCellHeight;
		final int hStartPadding = getPaddingLeft();
		final int vStartPadding = getPaddingTop();

		// Same spacing as regionToRect, so both agree on cell bounds.
		int width = cellWidth * cellHSpan + (cellHSpan - 1) * 2
				* mWidthGap;

		int left = hStartPadding + cellX
				* ( cellWidth
						+ 2 * mWidthGap
						) + mWidthGap;
		int top = vStartPadding
				+ cellY
				* ( cellHeight
						+ 2 * mHeightGap
				) + mHeightGap;
		int height = cellHeight * cellVSpan + (cellVSpan - 1)
				* 2 * mHeightGap;
		resultRect.set(left, top, left + width, top + height);
	}

	@Override
	public int[] cellSpansToSize(int hSpans, int vSpans) {



		// Size of a span including the gaps inside it, as in regionToRect.
		int[] size = { mCellWidth * hSpans
				+ (hSpans - 1) * 2 * mWidthGap,
				mCellHeight * vSpans
						+ (vSpans - 1)
						* 2
						* mHeightGap };

		return size;
	}

	@Override
	void cellToCenterPoint(int cellX, int cellY, int[] result) {
		cellToPoint(cellX, cellY, result);

		int width = mCellWidth;
		int height = mCellHeight;

		// Centre is the cell's left edge plus half a cell, with the same gap rules as cellToPoint.
		result[0] += width / 2;
		result[1] += height / 2;
	}

	@Override
	void pointToCellExact(int x, int y, int[] result) {

		final int hStartPadding = getPaddingLeft();
		final int vStartPadding = getPaddingTop();


		// Integer division by the column pitch ignores the leading gap: with pitch 124, x 130 maps
		// to column 1; results are clamped into the grid, and zero columns or rows clamp to 0.
		result[0] = (x - hStartPadding)
				/ ( mCellWidth +
mWidthGap * 2);
		result[1] = (y - vStartPadding)
				/ ( mCellHeight +
mHeightGap * 2);


		int xAxis = mCountX;
		int yAxis = mCountY;

		if (result[0] < 0) {
			result[0] = 0;
		}
		if (result[0] >= xAxis) {
			result[0] = Math.max(0, xAxis - 1);
		}
		if (result[1] < 0) {
			result[1] = 0;
		}
		if (result[1] >= yAxis) {
			result[1] = Math.max(0, yAxis - 1);
		}
	}

	@Override
	public int getDesiredWidth() {

		// Matches the gap layout: every column takes the cell width plus two gaps.
		return getPaddingLeft()
				+ getPaddingRight()
				+ mCountX
				* (mCellWidth + mWidthGap * 2);
	}

	@Override
	public int getDesiredHeight() {
		return getPaddingTop()
				+ getPaddingBottom()
				+ mCountY
				* (mCellHeight + mHeightGap * 2);
	}


	@Override
	public void setGridSize(int x, int y) {
		// Gaps are recomputed only when the size really changes, keeping the saved raw size in
		// use.
		if (mCountX != x || mCountY != y) {
			super.setGridSize(x, y);
			setupGap();
		}
	}

	/**
	 * Swaps in a temporary column and row count with matching gaps while explorer runs, then
	 * restores both; the base grid and occupancy are not resized.
	 */
	void setTempGridSize(int x, int y, Runnable explorer) {
		int oldCountX = mCountX, oldCountY = mCountY;
		mCountX = x;
		mCountY = y;
		setupGap();
		explorer.run();
		mCountX = oldCountX;
		mCountY = oldCountY;
		setupGap();
	}



	private float mShadowTransitionProgress;






	static final boolean DRAW_BACKGROUND_SHADOW = true;
	/**
	 * Upper bound on columns, used by isFull, expansion and addViewToCellLayout.
	 */
	static final int MAX_CELLX_COUNT = 5;

	/**
	 * Redraws only when the value changes.
	 */
	public void setShadowTransitionProgress(float progress) {
		if (mShadowTransitionProgress != progress) {
			mShadowTransitionProgress = progress;
			invalidate();
		}
	}

	public float getShadowTransitionProgress() {
		return mShadowTransitionProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public CellLayout.LayoutParams generateLayoutParams(int cellX, int cellY,
			int cellHSpan, int cellVSpan) {
		return new LayoutParams(cellX, cellY, cellHSpan, cellVSpan);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Cell params with the original column and row recorded at init, used when sorting is locked.
	 */
	public static class LayoutParams extends CellLayout.LayoutParams {
		public LayoutParams(CellLayout.LayoutParams source) {
			super(source);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(cellX, cellY, cellHSpan, cellVSpan);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public int originalCellX;
		public int originalCellY;

		@Override
		public void setup(int cellWidth, int cellHeight, int hStartPadding,
				int wStartPadding) {


			if (isLockedToGrid) {
				int myCellHSpan = cellHSpan;
				int myCellVSpan = cellVSpan;
				int myCellX = useTmpCoords ? tmpCellX : cellX;
				int myCellY = useTmpCoords ? tmpCellY : cellY;

				// hStartPadding and wStartPadding are used as per-side gaps: x is column times
				// (cellWidth + 2h) + h + leftMargin, the same spacing as cellToPoint, and only
				// grid-locked params are positioned.
				width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * hStartPadding * 2)
						- leftMargin - rightMargin;
				height = myCellVSpan * cellHeight
						+ ((myCellVSpan - 1) * wStartPadding * 2) - topMargin
						- bottomMargin;

				x = cellWidth * myCellX + (hStartPadding * 2 * myCellX) + hStartPadding+leftMargin;
				y = cellHeight * myCellY + (wStartPadding * 2 * myCellY) + wStartPadding+topMargin;
			}

		}

		@Override
		public void setup(int cellWidth, int cellHeight, int hStartPadding,
				int wStartPadding, boolean invertX, final int colCount) {
			setup(cellWidth, cellHeight, hStartPadding, wStartPadding);
		}

		@Override
		protected void init(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super.init(cellX, cellY, cellHSpan, cellVSpan);
			// Original coordinates start equal to the given cell, so an unlocked sort and a locked
			// one agree at first.
			originalCellX = cellX;
			originalCellY = cellY;
		}

	}

	private void fixScreenIdIfNecessary() {
		// Applies the per-item screen id rule to each child's tag.
		for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
			View child = mShortcutsAndWidgets.getChildAt(i);
			Object obj = child.getTag();
			fixScreenIdIfNecessary((ItemInfo) obj);
		}
	}

	private void setDBUpdateEnable(boolean enable) {
		// Children whose tag is not an ItemInfo are left alone.
		for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
			View child = mShortcutsAndWidgets.getChildAt(i);
			Object obj = child.getTag();
			if (obj instanceof ItemInfo) {
				((ItemInfo) obj).requiresDbUpdate = enable;
			}
		}
	}

	// In the hotseat the screen id mirrors the item's column.
	private void fixScreenIdIfNecessary(ItemInfo item) {
		if (item.cellX != item.screenId) {
			item.screenId = item.cellX;
		}
	}
}
