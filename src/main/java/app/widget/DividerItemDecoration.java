/*
 * Supplies item offsets, and optionally drawn dividers, for a RecyclerView in one of two modes
 * chosen by spacingMode. In spacing mode, getItemOffsets gives items full outer gaps and half gaps
 * between grid columns. It reads span size and index from GridLayoutManager parameters, or else
 * derives the index from the position. Otherwise, getItemOffsets reserves divider room before each
 * item but the first, and onDrawOver paints the drawable along visible children's leading edges;
 * both need a LinearLayoutManager. firstRowTop is kept across calls to remember where the first
 * row ends.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    /**
     * The single-span form gives every item full spacing on both sides, because index 0 is also
     * the last column.
     */
    public DividerItemDecoration(int spacing) {
        this(spacing, 1);
    }

    public DividerItemDecoration(int spacing, int spanCount) {
        this.spacingMode = true;
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so grids pass this check and report their
     * scroll orientation. Any other manager throws.
     */
    private int getOrientation(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.spacingMode) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) view.getLayoutParams();
            // A negative position gives a negative remainder in Java, so the guard below returns
            // and leaves the offsets at zero.
            int pos = param.getViewPosition();
            int spanSize = 1;
            int spanIndex;
            if (param instanceof GridLayoutManager.LayoutParams) {
                final GridLayoutManager.LayoutParams gparam = ((GridLayoutManager.LayoutParams) param);
                spanSize = gparam.getSpanSize();
                spanIndex = gparam.getSpanIndex();
            } else {
                spanIndex = pos % spanCount;
            }

            if(spanSize<1 || spanIndex<0) return;

            // An item spanning every column gets full spacing on both sides. Otherwise outer
            // columns get full spacing outside and half inside. With spanCount 3 and spacing 12,
            // index 0 gets left 12 and right 6, index 1 gets 6 and 6, and index 2 gets 6 and 12,
            // so each gap totals 12. The zero checks rely on RecyclerView passing outRect cleared
            // to zero, and an odd spacing truncates its half.
            if (spanSize == spanCount) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                if (spanIndex == 0) outRect.left = spacing;
                if(spanIndex==(spanCount-1)) outRect.right = spacing;

                if (outRect.left == 0) {
                    outRect.left = spacing/2;
                }
                if (outRect.right == 0) {
                    outRect.right = spacing/2;
                }
            }
            // Until the first row's end is known, every position below spanCount gets top spacing.
            // The item whose position plus span size equals spanCount is then recorded, and
            // afterwards only positions up to it qualify. For example, with spanCount 3 and
            // single-span items, position 2 records 2, so positions 0 to 2 get top spacing.
            if(pos<spanCount && spanSize<=spanCount) {
                if (firstRowTop < 0) {
                    //not initialized yet
                    if (pos + spanSize ==spanCount  ) {
                        //resolve if it is first row
                        firstRowTop = pos;
                    }
                    outRect.top = spacing;
                }else if(pos<=firstRowTop) {
                    outRect.top = spacing;
                }
            }
            // Every item with a valid span gets full bottom spacing, which also forms the gap
            // between rows.
            outRect.bottom = spacing;
        }else {
            super.getItemOffsets(outRect, view, parent, state);
            if (this.divider == null) {
                return;
            }

            // Adapter position 0 gets no divider space before it.
            if (parent.getChildPosition(view) < 1) {
                return;
            }

            // Vertical lists reserve the drawable's intrinsic height above an item, and horizontal
            // lists reserve its intrinsic width to the left.
            if (this.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.top = this.divider.getIntrinsicHeight();
            } else {
                outRect.left = this.divider.getIntrinsicWidth();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With spacing mode on or no drawable, drawing is left to the base class.
        if (this.divider == null || this.spacingMode) {
            super.onDrawOver(canvas, parent, state);
        } else {
            int orientation = this.getOrientation(parent);
            int childCount = parent.getChildCount();
            int right = 0;
            int top = 0;
            int left = 0;
            int bottom = 0;
            // The band's thickness along the scroll axis matches the space getItemOffsets
            // reserves. Across that axis it spans the list between its paddings.
            int dividerSize = orientation == LinearLayoutManager.VERTICAL ? this.divider.getIntrinsicHeight() : this.divider.getIntrinsicWidth();
            if (orientation == LinearLayoutManager.VERTICAL) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
            } else {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
            }

            // The drawFirst flag makes the loop start at 0. When the flag is false, the first
            // visible child is left without a divider above or before it.
            int start = this.drawFirst ? 0 : 1;

            // Only attached children are visited, so index 0 is the first visible child, not
            // necessarily adapter position 0.
            for (int i = start; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int childLeft;
                int childRight;
                int childTop;
                int childBottom;
                if (orientation == LinearLayoutManager.VERTICAL) {
                    childLeft = left;
                    childRight = right;
                    // The divider starts at the child's top edge less its top margin and extends
                    // dividerSize downward.
                    childTop = child.getTop() - params.topMargin;
                    childBottom = childTop + dividerSize;
                } else {
                    childLeft = child.getLeft() - params.leftMargin;
                    childRight = childLeft + dividerSize;
                    childTop = top;
                    childBottom = bottom;
                }

                this.divider.setBounds(childLeft, childTop, childRight, childBottom);
                this.divider.draw(canvas);
            }

            // The closing divider sits just past the last visible child's far edge plus its
            // margin. The childCount check keeps an empty list from reading a missing child.
            if (this.drawLast && childCount > 0) {
                View lastChild = parent.getChildAt(childCount - 1);
                RecyclerView.LayoutParams lastParams = (RecyclerView.LayoutParams) lastChild.getLayoutParams();

                int lastTop;
                int lastLeft;
                int lastRight;
                int lastBottom;
                if (orientation == LinearLayoutManager.VERTICAL) {
                    lastLeft = left;
                    lastRight = right;
                    lastTop = lastChild.getBottom() + lastParams.bottomMargin;
                    lastBottom = lastTop + dividerSize;
                } else {
                    lastLeft = lastChild.getRight() + lastParams.rightMargin;
                    lastRight = lastLeft + dividerSize;
                    lastBottom = bottom;
                    lastTop = top;
                }

                this.divider.setBounds(lastLeft, lastTop, lastRight, lastBottom);
                this.divider.draw(canvas);
            }

        }
    }

    /**
     * When divider is null, the non-spacing paths fall back to the base class.
     */
    private Drawable divider;
    private boolean drawFirst = false;
    private boolean drawLast = false;
    private boolean spacingMode = false;
    private int spanCount;
    private int spacing;
    /**
     * A value of -1 means the first row's end has not been seen yet. Once set, the value is kept
     * for the decoration's lifetime.
     */
    private int firstRowTop = -1;

}
