/*
 * Shows every adapter cell in a sideways-scrolling grid two rows high. setAdapter() and every data
 * change call fillCells(), which rebuilds all children at once, each with a click listener that
 * reports its position. onMeasure() gives every cell the size of the largest child, and onLayout()
 * fills columns top to bottom, left to right. The intercept and touch handlers share the down and
 * last x positions and the dragging flag: a sideways move past the touch slop becomes a drag that
 * scrolls the grid, clamped to the content width.
 */
package gui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling grid: the adapter's cells fill columns of two rows, left to right, and a
 * sideways drag scrolls them. Every cell is built when the adapter is set or changes; a tap on a
 * cell calls the item click listener.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    /**
     * Cell i goes to column i / ROWS and row i % ROWS, e.g. cell 5 lands in column 2, bottom row.
     */
    private static final int ROWS = 2;

    private ListAdapter adapter;

    /**
     * Registered only with the current adapter; any change or invalidation rebuilds every cell.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillCells();
        }

        @Override
        public void onInvalidated() {
            fillCells();
        }
    };

    /**
     * The largest measured child size, set by onMeasure() and used for every slot in onLayout()
     * and clamp().
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * Drag state shared by onInterceptTouchEvent() and onTouchEvent(); downX is where the finger
     * went down, lastX the point the last scroll step was measured from.
     */
    private int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public TwoWayGridView(Context context) {
        super(context);
        init(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter is unregistered, so its later changes no longer rebuild this grid.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts scrolled to the first column.
        scrollTo(0, 0);
        fillCells();
    }

    /**
     * Replaces the children by a fresh cell per adapter position.
     */
    private void fillCells() {
        // Cells are never reused: getView gets a null convert view, so each call builds new views
        // for all positions.
        removeAllViews();

        // Each listener keeps the adapter that built its cell and asks it for the item id at click
        // time.
        final ListAdapter source = adapter;
        if (source == null) {
            return;
        }

        for (int i = 0; i < source.getCount(); i++) {
            final int position = i;
            View cell = source.getView(position, null, this);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, source.getItemId(position));
                }
            });
            addView(cell);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        // Cells take their natural width; in height each gets at most half of the space left after
        // padding, e.g. a height of 300 with 20 padding allows 140 per cell.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingV) / ROWS, MeasureSpec.AT_MOST);

        // Reset each pass, so a removed large cell no longer widens the grid.
        cellWidth = 0;
        cellHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
        }

        // Width counts full columns and height at most two rows, e.g. 5 cells of 100x60 give 300
        // wide and 120 high plus padding; with one cell the height is one row.
        int contentWidth = getColumns() * cellWidth + paddingH;
        int contentHeight = Math.min(count, ROWS) * cellHeight + paddingV;
        // resolveSize fits these sizes to the parent's limits; a narrower view than its content is
        // what makes scrolling possible.
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Column from i / ROWS and row from i % ROWS, e.g. cell 3 goes to column 1, bottom
            // row.
            int left = getPaddingLeft() + (i / ROWS) * cellWidth;
            int top = getPaddingTop() + (i % ROWS) * cellHeight;
            // A smaller cell keeps its own size at the top-left of its slot.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // The scroll is clamped again because the width or cell count may have changed.
        scrollTo(clamp(getScrollX()), 0);
    }

    /**
     * Takes the gesture from a cell once it moves sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is only recorded, not taken, so a tap still reaches the cell.
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX moves to the current point when the drag starts, so scrolling begins from
                // here instead of jumping by the slop distance.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent() and the cell
        // gets a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                // Taking the down event on empty space keeps the following moves coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Scrolls by the finger's movement since the last step, e.g. lastX 200 and x
                    // 180 scroll 20 further right, so the content follows the finger left.
                    scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture is over; the next one starts undragged.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int getColumns() {
        // Ceiling division, e.g. 5 cells give (5 + 1) / 2 = 3 columns and 0 cells give 0.
        return (getChildCount() + ROWS - 1) / ROWS;
    }

    private int clamp(int scrollX) {
        // Furthest scroll is content width minus view width, e.g. 600 - 400 = 200; when the
        // content is narrower, max is negative and the result is 0.
        int max = getPaddingLeft() + getColumns() * cellWidth + getPaddingRight() - getWidth();
        return Math.max(0, Math.min(scrollX, max));
    }
}
