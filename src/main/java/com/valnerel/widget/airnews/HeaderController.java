package com.valnerel.widget.airnews;

/**
 * Where the collapsible header stands: its scroll is 0 at its normal height, up to the shrink height when
 * positive (collapsed) and down to the expand height when negative (pulled over).
 */
public class HeaderController {

    public interface HeaderControllerIF {
        boolean isLastItem();

        boolean isFirstItem();

        int getItemCount();
    }

    private final int mMaxHeight;
    private final int mMaxScroll;
    private final int mMinScroll;
    private int mScroll = 0;
    private HeaderControllerIF mHeadControllerIF;

    HeaderController(int height, int expandHeight, int shrinkHeight) {
        mMaxHeight = height;
        mMaxScroll = Math.max(0, height - shrinkHeight);
        mMinScroll = Math.min(0, height - expandHeight);
    }

    public void setHeadControllerIF(HeaderControllerIF headControllerIF) {
        mHeadControllerIF = headControllerIF;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    int getCurrentHeight() {
        return mMaxHeight - mScroll;
    }

    public int getScroll() {
        return mScroll;
    }

    /** Moves the header by dy (positive collapses it) within its bounds; returns the part taken. */
    int move(int dy) {
        int target = Math.max(mMinScroll, Math.min(mMaxScroll, mScroll + dy));
        int consumed = target - mScroll;
        mScroll = target;
        return consumed;
    }

    boolean isFirstItem() {
        return mHeadControllerIF == null || mHeadControllerIF.isFirstItem();
    }

    public boolean isLastItem() {
        return mHeadControllerIF != null && mHeadControllerIF.getItemCount() > 0 && mHeadControllerIF.isLastItem();
    }

    /** How far the header is collapsed, 0 to 1. */
    public float getMovePercentage() {
        return mMaxScroll == 0 || mScroll <= 0 ? 0 : (float) mScroll / mMaxScroll;
    }

    /** How far the header is pulled over its normal height, 0 to 1. */
    public float getMoveOverPercentage() {
        return mMinScroll == 0 || mScroll >= 0 ? 0 : (float) mScroll / mMinScroll;
    }
}
