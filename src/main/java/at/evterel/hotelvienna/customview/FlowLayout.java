/*
 * Arranges children left to right in rows and starts a new row when the next child, with its
 * margins, would overflow the width inside the padding. onMeasure walks the children once to find
 * the widest row and the sum of the row heights, and reports them unless the parent fixes the
 * size. onLayout wraps the measured children again into parallel lists of rows, row heights and
 * row start offsets, then places each child. The layout's gravity moves each row within its free
 * width and moves the block of rows vertically. A child's own layout_gravity aligns it vertically
 * inside its row.
 */
package at.evterel.hotelvienna.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import at.evterel.hotelvienna.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out children in rows, wrapping to a new row when the next child does not fit
 * into the remaining width.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Determines whether we're on a device supporting layout direction
     * @return true if device supports layout direction, false otherwise
     */
    private static boolean supportsRtl() {
        // Gravity.START is only used when this returns true; otherwise LEFT is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private int gravity = Gravity.TOP | (supportsRtl() ? Gravity.START : Gravity.LEFT);
    /**
     * rows, rowHeights and rowStarts are parallel lists with one entry per row; onLayout clears
     * and refills all three on every pass.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowStarts = new ArrayList<Integer>();
    /**
     * Reused between passes; onLayout either creates it or clears it before wrapping.
     */
    private List<View> currentRow = null;

    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // A missing attribute gives -1. Only a positive value is applied, so the default
            // top-start gravity stays otherwise.
            final int index = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (index > 0) {
                setGravity(index);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        // Children added without params match the parent in both directions. onMeasure then gives
        // each one the full inner width, so each gets a row of its own.
        return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(final LayoutParams lp) {
        // Only the width and height of the source are taken over; margins start at zero and
        // gravity at -1.
        return new FlowLayoutParams(lp);
    }


    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        rows.clear();
        rowHeights.clear();
        rowStarts.clear();
        int rowWidth = 0;
        int rowHeight = 0;
        // Rows wrap within the padding, as onMeasure wrapped them.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();
        int verticalOffset = getPaddingTop();
        int rowTop;
        if (currentRow == null) {
            currentRow = new ArrayList<View>();
        } else {
            currentRow.clear();
        }

        float offsetRatio = 0;
        // offsetRatio is the share of a row's free width placed before its first child: 0 for
        // left, 1 for right, 0.5 for center. Any other value keeps 0.
        switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.START:
                offsetRatio = 0;
                break;
            case Gravity.RIGHT:
                offsetRatio = 1.0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                offsetRatio = 0.5f;
                break;
        }


        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final FlowLayoutParams elp = (FlowLayoutParams) child.getLayoutParams();
            final int eleWidth = child.getMeasuredWidth() + elp.leftMargin + elp.rightMargin;
            final int eleHeight = child.getMeasuredHeight() + elp.bottomMargin + elp.topMargin;
            if (rowWidth + eleWidth > width) {
                rowHeights.add(rowHeight);
                rows.add(currentRow);
                // For example, an inner width of 400 and a row width of 300 with centered gravity
                // gives (400 - 300) * 0.5 = 50.
                final int leftOffset = (int) ((width - rowWidth) * offsetRatio);
                rowStarts.add(leftOffset + getPaddingLeft());
                rowWidth = 0;
                verticalOffset += rowHeight;
                currentRow = new ArrayList<View>();
                rowHeight = 0;
            }
            rowWidth += eleWidth;
            rowHeight = Math.max(rowHeight, eleHeight);
            currentRow.add(child);
        }
        // The last row is always closed here, so there is at least one row even when every child
        // is GONE.
        rowHeights.add(rowHeight);
        rows.add(currentRow);
        final int leftOffset = (int) ((width - rowWidth) * offsetRatio);
        rowStarts.add(leftOffset + getPaddingLeft());
        verticalOffset += rowHeight;

        int verticalOffsetInitial = 0;
        // For example, height 500 with 300 of rows and no padding gives an offset of 200 for BOTTOM
        // and 100 for CENTER_VERTICAL; the bottom padding stays clear.
        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                verticalOffsetInitial = height - verticalOffset - getPaddingBottom();
                break;
            case Gravity.CENTER_VERTICAL:
                verticalOffsetInitial = (height - verticalOffset - getPaddingBottom()) / 2;
                break;
        }

        final int rowCount = rows.size();
        // rowTop holds the top of the current row, starting at the top padding.
        rowTop = getPaddingTop();
        // rowTop grows by each row's height. rowStart begins at the row's offset, left padding
        // included, and grows by each child's width and margins.
        for (int i = 0; i < rowCount; i++) {
            rowHeight = rowHeights.get(i);
            currentRow = rows.get(i);
            int rowStart = rowStarts.get(i);
            final int elements = currentRow.size();
            for (int j = 0; j < elements; j++) {
                final View child = currentRow.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                final FlowLayoutParams elp = (FlowLayoutParams) child.getLayoutParams();
                // A MATCH_PARENT height is resolved only now, once the row height is known. For
                // example, a row of 120 with top and bottom margins of 10 measures the child at
                // exactly 100.
                final boolean hasDefinedHeight = elp.height != FlowLayoutParams.MATCH_PARENT;
                if (!hasDefinedHeight) {
                    int hSpec;
                    int wSpec;
                    // Widths follow onMeasure: the layout's width within the padding, not a row's.
                    if (elp.width == FlowLayoutParams.MATCH_PARENT) {
                        wSpec = MeasureSpec.makeMeasureSpec(width - (elp.leftMargin + elp.rightMargin), MeasureSpec.EXACTLY);
                    } else if (elp.width >= 0) {
                        wSpec = MeasureSpec.makeMeasureSpec(elp.width, MeasureSpec.EXACTLY);
                    } else {
                        wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    }
                    hSpec = MeasureSpec.makeMeasureSpec(rowHeight - elp.topMargin - elp.bottomMargin, MeasureSpec.EXACTLY);
                    child.measure(wSpec, hSpec);
                }
                final int realWidth = child.getMeasuredWidth();
                final int realHeight = child.getMeasuredHeight();
                final int topOffset = getVerticalOffsetFor(rowHeight, realHeight, elp);
                // The top adds the row's top, the child's top margin, its offset within the row
                // and the shared vertical offset from the layout gravity.
                child.layout(rowStart + elp.leftMargin, rowTop + elp.topMargin + topOffset + verticalOffsetInitial,
                        rowStart + realWidth + elp.leftMargin,
                        rowTop + realHeight + elp.topMargin + topOffset + verticalOffsetInitial);
                rowStart += realWidth + elp.leftMargin + elp.rightMargin;
            }
            rowTop += rowHeight;
        }
    }

    /**
     * Uses the child's layout_gravity only when it has a vertical part; otherwise it is treated as
     * TOP. The whole value is matched, so a combination such as BOTTOM|RIGHT falls to the default
     * of 0. For example, a row of 100 and a child of 60 with no margins gives 40 for BOTTOM and 20
     * for CENTER.
     */
    private int getVerticalOffsetFor(final int rowHeight, final int realHeight, final FlowLayoutParams elp) {
        int gravity = Gravity.TOP;
        if (Gravity.isVertical(elp.gravity)) {
            gravity = elp.gravity;
        }
        switch (gravity) {
            case Gravity.TOP:
                return 0;
            case Gravity.BOTTOM:
                return rowHeight - realHeight - elp.topMargin - elp.bottomMargin;
            case Gravity.CENTER:
            case Gravity.CENTER_VERTICAL:
                return (rowHeight - realHeight - elp.topMargin - elp.bottomMargin) / 2;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // initialize variables
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int width = widthSize - getPaddingLeft() - getPaddingRight();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = getPaddingTop() + getPaddingBottom();
        final int count = getChildCount();
        int rowWidth = 0;
        int rowHeight = 0;
        int maxRowWidth = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // The last child closes the last row even when it is GONE, so that row's width and
            // height are still counted.
            final boolean lastPosition = i == count - 1;
            if (child.getVisibility() == View.GONE) {
                if (lastPosition) {
                    maxRowWidth = Math.max(maxRowWidth, rowWidth);
                    height += rowHeight;
                }
                continue;
            }
            int hspec;
            int wspec;
            // The child is measured here and then again below with this layout's own specs; the
            // second measurement is the one used.
            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, height);
            final FlowLayoutParams elp = (FlowLayoutParams) child.getLayoutParams();

            // MATCH_PARENT gets exactly the inner width minus the margins, a fixed width is used
            // exactly, and WRAP_CONTENT may use at most the inner width.
            if (elp.width == FlowLayoutParams.MATCH_PARENT) {
                wspec = MeasureSpec.makeMeasureSpec(width - (elp.leftMargin + elp.rightMargin), MeasureSpec.EXACTLY);
            } else if (elp.width >= 0) {
                wspec = MeasureSpec.makeMeasureSpec(elp.width, MeasureSpec.EXACTLY);
            } else {
                wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }

            // A fixed height is used exactly. Otherwise the child is left unconstrained when this
            // layout is, or is capped at the given height.
            if (elp.height >= 0) {
                hspec = MeasureSpec.makeMeasureSpec(elp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                hspec = MeasureSpec.UNSPECIFIED;
            } else {
                hspec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            }
            child.measure(wspec, hspec);
            final int childWidth = child.getMeasuredWidth() + elp.leftMargin + elp.rightMargin;
            final int childHeight = child.getMeasuredHeight() + elp.topMargin + elp.bottomMargin;
            rowWidth += childWidth;
            // The child that overflows opens the next row. For example, with an inner width of 300
            // and children of 120, 120 and 100, the third makes 340, so a row of 240 is recorded
            // and the new row starts at 100.
            if (rowWidth > width) {
                maxRowWidth = Math.max(maxRowWidth, rowWidth - childWidth);
                height += rowHeight;
                rowHeight = childHeight;
                rowWidth = childWidth;
            } else {
                rowHeight = Math.max(rowHeight, childHeight);
            }
            if (lastPosition) {
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                height += rowHeight;
            }
        }

        // Both paddings are added once, after the widest row is known.
        maxRowWidth += getPaddingLeft() + getPaddingRight();
        // Unless the width is EXACTLY (the size given), the widest row plus padding is reported.
        // Height follows heightSize only when it is EXACTLY.
        if (widthMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(maxRowWidth, (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
        } else {
            setMeasuredDimension(widthSize, (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
        }
    }

    /**
     * Sets the gravity of this FlowLayout.
     *
     * @param gravity The new gravity.
     * @see Gravity
     */
    public void setGravity(int gravity) {
        // Does nothing when the value is unchanged. A missing horizontal part becomes START (or
        // LEFT) and a missing vertical part becomes TOP, so Gravity.BOTTOM alone becomes
        // bottom-start.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= (supportsRtl() ? Gravity.START : Gravity.LEFT);
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.gravity = gravity;
            requestLayout();
        }
    }

    /**
     * Margin layout params that also carry a per-child gravity, read by getVerticalOffsetFor.
     */
    public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Gravity for all elements individually.
         */
        public int gravity = -1;

        public FlowLayoutParams(final int width, final int height) {
            super(width, height);
        }

        public FlowLayoutParams(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                // A missing layout_gravity stays -1, which getVerticalOffsetFor treats as TOP.
                this.gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                a.recycle();
            }

        }

        public FlowLayoutParams(final LayoutParams source) {
            super(source);
        }
    }
}
