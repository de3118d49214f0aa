/*
 * Lets a GridView show full-width header and footer rows around a normal adapter, and reports
 * vertical drags to listeners. Each header or footer view is put in a HeaderContainerLayout and
 * recorded as a HeaderInfo in one of two lists. setAdapter wraps the caller's adapter in
 * HeaderAdapterWrapper only when at least one list is non-empty, and the wrapper shares those same
 * list objects. The wrapper gives every header and footer a whole row of numColumns positions and
 * pads the last item row to a full row. So at least one header or footer must be added before
 * setAdapter, and the column count must be set through setNumColumns.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.headered;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
    private static final String TAG = HeaderGridView.class.getSimpleName();
    private Context context;

    private ArrayList<HeaderInfo> headerViewInfos = new ArrayList<HeaderInfo>();
    private ArrayList<HeaderInfo> footerViewInfos = new ArrayList<HeaderInfo>();

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HeaderGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
    }

    /**
     * Keeps the requested count in numColumns, which onMeasure and setAdapter pass to the wrapper;
     * the field stays 0 until this is called.
     */
    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    public int getColumnsNum() {
        return numColumns;
    }

    private int numColumns;

    /**
     * After the normal measure, pushes the current column count into the wrapper. setNumColumns2
     * notifies observers only when the value changes, so repeated measure passes do not keep
     * refreshing the data. It throws for values below 1, so a wrapped grid needs a positive count
     * set before it is measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof HeaderAdapterWrapper) {
            ((HeaderAdapterWrapper) adapter).setNumColumns2(numColumns);
        }
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
    }

    /**
     * Allowed only while no adapter is set or the current adapter is already the wrapper; a plain
     * adapter was set with empty lists, and this grid does not rewrap it. The wrapper holds this
     * same list, so adding the info is enough, and the notify makes the grid re-read its count.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderInfo info = new HeaderInfo();
        ListAdapter adapter = getAdapter();
        if (adapter != null && !(adapter instanceof HeaderAdapterWrapper)) {
            throw new IllegalStateException(
                    "Cannot add header view to grid -- setAdapter has already been called.");
        }
        // The container stretches the view to the grid's full inner width. getView returns the
        // container, not info.view.
        HeaderContainerLayout l = new HeaderContainerLayout(getContext());
        l.addView(v);
        info.view = v;
        info.container = l;
        info.data = data;
        info.selectable = isSelectable;
        headerViewInfos.add(info);
        if (adapter != null) {
            ((HeaderAdapterWrapper) adapter).notifyDataSetChanged();
        }
    }

    private float downX;
    private float downY;

    /**
     * Takes the gesture from child cells once the finger has moved at least 5 px on both axes
     * since ACTION_DOWN: a move of (6, 7) is intercepted, but (20, 2) is not. The down coordinates
     * saved here are also the origin that onTouchEvent measures from.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = ev.getRawY();
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDistanceX = x - downX;
                float moveDistanceY = y - downY;
                if (Math.abs(moveDistanceX) >= 5 && Math.abs(moveDistanceY) >= 5) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private float downRawY;

    public void setOnMoveTouchListener(MoveTouchListener moveTouchListener) {
        this.moveTouchListener = moveTouchListener;
    }

    public void setOnMoveTouchListenerDistance(MoveTouchListener moveTouchListener) {
        this.moveTouchListenerDistance = moveTouchListener;
    }

    private MoveTouchListener moveTouchListener;
    private MoveTouchListener moveTouchListenerDistance;

    public interface MoveTouchListener {
        void onMoveUp();

        void onMoveDown();
    }

    /**
     * On every ACTION_MOVE, moveTouchListener gets a direction from raw screen Y compared with
     * downRawY; any movement that is not strictly downward, including none, counts as up.
     * moveTouchListenerDistance fires only beyond a 50 px dead zone in local Y. From a down at
     * y=100, y=160 gives onMoveDown, y=120 gives nothing and y=40 gives onMoveUp. Both listeners
     * can fire many times during one drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveDistanceX = x - downX;
                float moveDistanceY = y - downY;
                float mrawMoveDistanceY = ev.getRawY();
                if (moveTouchListener != null) {
                    if (mrawMoveDistanceY - downRawY > 0) {
                        moveTouchListener.onMoveDown();
                    } else {
                        moveTouchListener.onMoveUp();
                    }
                }
                if (moveTouchListenerDistance != null) {
                    if (moveDistanceY > 50) {
                        moveTouchListenerDistance.onMoveDown();
                    } else if (moveDistanceY < -50) {
                        moveTouchListenerDistance.onMoveUp();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        ListAdapter adapter = getAdapter();
        boolean isHeaderAdapter = adapter instanceof HeaderAdapterWrapper;
        if (adapter != null && !(adapter instanceof HeaderAdapterWrapper)) {
            throw new IllegalStateException(
                    "Cannot add header view to grid -- setAdapter has already been called.");
        }
        HeaderInfo info = new HeaderInfo();
        HeaderContainerLayout l = new HeaderContainerLayout(getContext());
        l.addView(v);
        info.view = v;
        info.container = l;
        info.data = data;
        info.selectable = isSelectable;
        footerViewInfos.add(info);
        if (adapter != null) {
            ((HeaderAdapterWrapper) adapter).notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public int getFooterViewsCount() {
        return footerViewInfos.size();
    }

    /**
     * Wraps only when headers or footers exist; otherwise the adapter is used as is, and later add
     * calls throw. A null adapter is still wrapped and then shows only the header and footer rows.
     * The wrapper starts at one column, so a count of 1 or less, including the unset 0, is not
     * passed on here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAdapter(ListAdapter adapter) {
        if (headerViewInfos.size() > 0 || footerViewInfos.size() > 0) {
            HeaderAdapterWrapper hadapter = new HeaderAdapterWrapper(headerViewInfos,
                    footerViewInfos, adapter);
            if (numColumns > 1) {
                hadapter.setNumColumns2(numColumns);
            }
            super.setAdapter(hadapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    /* Wrapper class used to calculate widths with headers/footers */
    class HeaderContainerLayout extends FrameLayout {
        public HeaderContainerLayout(Context context) {
            super(context);
        }

        /**
         * Replaces the width offered for one column with the grid's measured width minus its left
         * and right padding, keeping the original mode, so the header or footer spans the whole
         * row instead of one cell.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                            HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this
                                    .getPaddingLeft() - HeaderGridView.this.getPaddingRight(),
                            MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    /**
     * Maps grid positions onto header rows, wrapped items and footer rows. With H headers, F
     * footers, N items and C columns, positions 0 to H*C-1 are header rows. The N items come next,
     * followed by padding cells up to a multiple of C, and the last F*C positions are footer rows.
     * In each header or footer row only the first cell holds the real view; the others are
     * invisible fillers.
     */
    static class HeaderAdapterWrapper implements Filterable, WrapperListAdapter {
        private final ListAdapter wrappedAdapter;
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private final boolean filterable;
        ArrayList<HeaderInfo> headerViewInfos;
        ArrayList<HeaderInfo> footerViewInfos;
        /**
         * Computed once in the constructor. Headers or footers added later reach the wrapper
         * through the shared lists but do not change this flag.
         */
        boolean allItemsEnabled;
        private int numColumns = 1;
        private int firstRowHeight;

        public HeaderAdapterWrapper(ArrayList<HeaderInfo> headerViewInfos,
                                    ArrayList<HeaderInfo> footerViewInfos, ListAdapter adapter) {
            this.wrappedAdapter = adapter;
            this.filterable = adapter instanceof Filterable;
            if (headerViewInfos == null && footerViewInfos == null) {
                throw new IllegalArgumentException(
                        "headerViewInfos or footerViewInfos cannot be both null");
            }
            this.headerViewInfos = headerViewInfos;
            this.footerViewInfos = footerViewInfos;
            allItemsEnabled = areAllSelectable(this.headerViewInfos)
                    && areAllSelectable(this.footerViewInfos);
        }

        public int getHeaderViewInfoCount() {
            return headerViewInfos.size();
        }

        public int getFooterViewInfoCount() {
            return footerViewInfos.size();
        }

        /**
         * Empty only when there are no header or footer rows and no wrapped items; a grid holding
         * just a header is not empty.
         */
        public boolean isEmpty() {
            return (wrappedAdapter == null || wrappedAdapter.isEmpty()) && (getHeaderViewInfoCount
                    () == 0 && getFooterViewInfoCount() == 0);
        }

        /**
         * Only a real change notifies observers, so the call made on every onMeasure does not
         * trigger a data refresh each pass.
         */
        public void setNumColumns2(int numColumns) {
            if (numColumns < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            if (this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private boolean areAllSelectable(ArrayList<HeaderInfo> hInfos) {
            if (hInfos != null) {
                for (HeaderInfo info : hInfos) {
                    if (!info.selectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        private int wrappedCount() {
            return wrappedAdapter == null ? 0 : wrappedAdapter.getCount();
        }

        /**
         * Example: 2 headers, 1 footer, 3 columns and 7 items give 2*3 + 1*3 = 9 positions, plus
         * the 7 items, plus 3 - 7 % 3 = 2 padding cells, for a total of 18.
         */
        @Override
        public int getCount() {
            if (wrappedAdapter == null) {
                return getHeaderViewInfoCount() * numColumns + getFooterViewInfoCount() * numColumns;
            }
            int actualCount = getHeaderViewInfoCount() * numColumns + getFooterViewInfoCount() *
                    numColumns;
            if (wrappedAdapter.getCount() % numColumns != 0) {
                // 当item复用，尚有空位，别单独显示footer view
                actualCount += wrappedAdapter.getCount();
                actualCount += numColumns - wrappedAdapter.getCount() % numColumns;
            } else {
                actualCount += wrappedAdapter.getCount();
            }
            return actualCount;
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (wrappedAdapter == null) {
                return true;
            }
            return allItemsEnabled && wrappedAdapter.areAllItemsEnabled();
        }

        /**
         * Header and footer rows are enabled only in their first cell, and only if marked
         * selectable; fillers and padding cells are disabled. Footers start after the header cells
         * plus the items rounded up to a full row. With 2 headers, 3 columns and 7 items, footers
         * start at 6 + 7 + 2 = 15, so position 15 is footer 0 and position 13 is a padding cell.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean result;
            int sizeHeader = getHeaderViewInfoCount() * numColumns;
            if (position < sizeHeader) {
                result = (position % numColumns == 0) && headerViewInfos.get(position / numColumns).selectable;
                return result;
            }
            // Adapter
            boolean isFooterView = false;
            int footerPosition = 0;
            // A nonzero remainder needs a nonzero count, so wrappedAdapter cannot be null inside
            // this branch.
            if (wrappedCount() % numColumns != 0) {
                if (position < wrappedAdapter.getCount() + sizeHeader + (numColumns -
                        wrappedAdapter.getCount() % numColumns)) {
                    isFooterView = false;
                } else {
                    isFooterView = true;
                    footerPosition = position - wrappedAdapter.getCount() - sizeHeader -
                            numColumns + wrappedAdapter.getCount() % numColumns;
                }
            } else {
                if (position < wrappedCount() + sizeHeader) {
                    isFooterView = false;
                } else {
                    isFooterView = true;
                    footerPosition = position - wrappedCount() - sizeHeader;
                }
            }
            if (isFooterView) {//footer position
                return (footerPosition % numColumns == 0) && footerViewInfos.get(footerPosition /
                        numColumns).selectable;
            } else {
                final int adjPosition = position - sizeHeader;
                int adapterCount = 0;
                if (wrappedAdapter != null) {
                    adapterCount = wrappedAdapter.getCount();
                    if (adjPosition < adapterCount) {
                        result = wrappedAdapter.isEnabled(adjPosition);
                        return result;
                    }
                    return false;
                }
                throw new ArrayIndexOutOfBoundsException(position);
            }
        }

        /**
         * Follows the same position split as isEnabled. Header and footer rows return their data
         * from the first cell and null elsewhere, and padding cells return null. Item positions
         * delegate with the header cells subtracted.
         */
        @Override
        public Object getItem(int position) {
            int sizeHeader = getHeaderViewInfoCount() * numColumns;
            if (position < sizeHeader) {
                return (position % numColumns == 0) ? headerViewInfos.get(position / numColumns)
                        .data : null;
            }
            //adapter
            boolean isFooterView = false;
            int footerPosition = 0;
            if (wrappedCount() % numColumns != 0) {
                if (position < wrappedAdapter.getCount() + sizeHeader + numColumns - wrappedAdapter.getCount() % numColumns) {
                    isFooterView = false;
                } else {
                    isFooterView = true;
                    footerPosition = position - sizeHeader - wrappedAdapter.getCount() - numColumns + (wrappedAdapter.getCount() % numColumns);
                }
            } else {
                if (position < wrappedCount() + sizeHeader) {
                    isFooterView = false;
                } else {
                    isFooterView = true;
                    footerPosition = position - sizeHeader - wrappedCount();
                }
            }
            if (isFooterView) {//footer
                return (footerPosition % numColumns == 0) ? footerViewInfos.get(footerPosition /
                        numColumns).data : null;
            } else {
                int adjPosition = position - sizeHeader;
                if (wrappedAdapter != null && adjPosition < wrappedAdapter.getCount()) {
                    return wrappedAdapter.getItem(adjPosition);
                } else if (wrappedAdapter != null) {
                    if (wrappedAdapter.getCount() % numColumns != 0) {
                        return null;
                    }
                }
                throw new ArrayIndexOutOfBoundsException(position);
            }
        }

        /**
         * Header positions get -1. When the last row is partial, positions after the items
         * continue from the last item's id: with 7 items, 3 columns and last id 42, the padding
         * cells get 43 and 44 and the first footer cell gets 45. When the last row is full, footer
         * cells get -1.
         */
        @Override
        public long getItemId(int position) {
            int sizeHeader = getHeaderViewInfoCount() * numColumns;
            if (wrappedAdapter != null && position >= sizeHeader) {
                int adjPosition = position - sizeHeader;
                int adapterCount = wrappedAdapter.getCount();
                if (adjPosition < adapterCount) {
                    return wrappedAdapter.getItemId(adjPosition);
                } else {//footer
                    if (wrappedAdapter.getCount() % numColumns != 0) {
                        return adjPosition - adapterCount + 1 + wrappedAdapter.getItemId
                                (adapterCount - 1);
                    }
                }
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.hasStableIds();
            }
            return false;
        }

        /**
         * The first cell of a header or footer row returns its container, and every other cell
         * returns a blank filler. The filler takes the container's current height as its minimum
         * height so the row lines up, and it is hidden when there is more than one column.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sizeHeader = getHeaderViewInfoCount() * numColumns;
            //header position
            if (position < sizeHeader) {
                ViewGroup layout = headerViewInfos.get(position / numColumns).container;
                if (position % numColumns == 0) {//first
                    return layout;
                } else {//others
                    // A given convertView is reused; otherwise a bare View serves as the filler.
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    if (numColumns != 1) {
                        convertView.setVisibility(View.INVISIBLE);
                    }
                    convertView.setMinimumHeight(layout.getHeight());
                    return convertView;
                }
            }
            //footer position
            int footerPosition = 0;
            int footerStart = 0;
            if (wrappedCount() % numColumns != 0) {
                footerStart = wrappedAdapter.getCount() + sizeHeader + (numColumns -
                        wrappedAdapter.getCount() % numColumns);
                footerPosition = position - wrappedAdapter.getCount() - sizeHeader - numColumns +
                        wrappedAdapter.getCount() % numColumns;
            } else {
                footerStart = wrappedCount() + sizeHeader;
                footerPosition = position - wrappedCount() - sizeHeader;
            }
            if (position < footerStart) {
                int adjPosition = position - sizeHeader;
                if (wrappedAdapter != null) {
                    if (wrappedAdapter.getCount() % numColumns != 0) {
                        //adapter position
                        if (adjPosition < wrappedAdapter.getCount()) {
                            View y = wrappedAdapter.getView(adjPosition, convertView, parent);
                            if (adjPosition == 0) {
                                firstRowHeight = y.getHeight();
                            }
                            return y;
                        } else {//padding cell in the last row
                            // A padding cell is drawn with the view for the last item, kept
                            // invisible and made unclickable. isEnabled also reports it disabled.
                            View y = wrappedAdapter.getView(wrappedAdapter.getCount() - 1,
                                    convertView, parent);
                            y.setClickable(false);
                            y.setVisibility(View.INVISIBLE);
                            return y;
                        }
                    } else {
                        if (adjPosition < wrappedAdapter.getCount()) {
                            View y = wrappedAdapter.getView(adjPosition, convertView, parent);
                            if (adjPosition == 0 && y != null) {
                                firstRowHeight = y.getHeight();
                            }
                            return y;
                        }
                    }
                }
                throw new ArrayIndexOutOfBoundsException(position);
            } else {
                // footerPosition / numColumns picks the footer row, and footerPosition %
                // numColumns tells the real cell from a filler, as in the header branch.
                ViewGroup layout = footerViewInfos.get(footerPosition / numColumns).container;
                if (footerPosition % numColumns == 0) {//first
                    return layout;
                } else {
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.requestLayout();
                    if (numColumns != 1) {
                        convertView.setVisibility(View.INVISIBLE);
                    }
                    if (layout.getMeasuredHeight() != 0) {
                        convertView.setMinimumHeight(layout.getHeight());
                    } else {
                        convertView.setMinimumHeight(layout.getHeight());
                    }
                    return convertView;
                }
            }
        }

        /**
         * Wrapped items keep their own types, and every other position reports
         * ITEM_VIEW_TYPE_HEADER_OR_FOOTER. With fewer items than columns, the range end leaves out
         * the padding cells, but they still fall to the final return and get the same type.
         */
        @Override
        public int getItemViewType(int position) {
            int headerSize = getHeaderViewInfoCount();
            int sizeHeader = headerSize * numColumns;
            int sizeFooter = 0;
            if (wrappedCount() < numColumns) {
                sizeFooter = wrappedCount() + sizeHeader;
            } else {
                sizeFooter = wrappedAdapter.getCount() % numColumns == 0 ?
                        wrappedAdapter.getCount() + sizeHeader : wrappedAdapter.getCount() +
                        sizeHeader + numColumns - wrappedAdapter.getCount() % numColumns;
            }
            if (wrappedAdapter != null && sizeHeader <= position && position < sizeFooter) {
                int adjPosition = position - sizeHeader;
                if (adjPosition < wrappedAdapter.getCount()) {
                    return wrappedAdapter.getItemViewType(adjPosition);
                } else {
                    // Padding cells get the header/footer type, so their views are never
                    // recycled for items.
                    return ListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
                }
            }
            return ListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.getViewTypeCount() + 1;
            }
            return 1;
        }

        /**
         * Observers are registered on both sources: the wrapper's own observable carries header,
         * footer and column changes, and the wrapped adapter carries item changes.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Returns null when the wrapped adapter was not Filterable at construction.
         */
        @Override
        public Filter getFilter() {
            return filterable ? ((Filterable) wrappedAdapter).getFilter() : null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        public void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }
    }

    /**
     * Record for one header or footer: the caller's view, the HeaderContainerLayout that getView
     * returns, the value getItem returns for the row, and whether the row's first cell is enabled.
     * The private constructor leaves creation to HeaderGridView.
     */
    static class HeaderInfo {
        public View view;
        public ViewGroup container;
        public Object data;
        public boolean selectable;

        private HeaderInfo() {
        }
    }
}
