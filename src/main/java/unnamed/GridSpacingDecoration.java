/*
 * Adds gaps between grid cells in a RecyclerView that uses a GridLayoutManager. The gaps are split
 * by column, so every column loses the same width. Only items of two view types get offsets. The
 * GridLayoutManager is fetched and cached on the first call. The builder chooses a uniform spacing
 * and whether the outer edges get spacing too.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Through the Builder both values always come out equal: the builder's separate horizontal and
     * vertical fields have no setters, so they stay 0 and are used only when spacing is 0.
     */
    private int horizontalSpacing, verticalSpacing;
    private boolean includeEdge;
    private GridLayoutManager layoutManager;

    /**
     * 统一间距不为0时水平、垂直间距都使用它，否则分别取水平、垂直间距
     */
    private GridSpacingDecoration(Builder builder) {
        this.includeEdge = builder.includeEdge;
        int spacing = builder.spacing;
        if (spacing != 0) {
            this.horizontalSpacing = spacing;
            this.verticalSpacing = spacing;
        } else {
            this.horizontalSpacing = builder.horizontalSpacing;
            this.verticalSpacing = builder.verticalSpacing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // only these two item view types get spacing
        if (!(parent.getChildViewHolder(view).getItemViewType() - 2001 == 3
                || parent.getChildViewHolder(view).getItemViewType() - 2001 == 1)) {
            return;
        }
        // Cached once, so a layout manager swapped in later on the same RecyclerView is not
        // noticed. The cast requires a GridLayoutManager.
        if (layoutManager == null)
            layoutManager = (GridLayoutManager) parent.getLayoutManager();

        int columnSize = layoutManager.getSpanCount(); // 总共列数

        int position = parent.getChildAdapterPosition(view);

        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);

        int column = layoutManager.getSpanSizeLookup().getSpanIndex(position, columnSize);

        int itemCount = parent.getAdapter().getItemCount();

        // For single-span items the row is the last one when the first position of the next row
        // lies past the end. Example: 3 columns, 8 items, position 6 at column 0 gives 6+3-0=9 >
        // 7, so it is the last row, while position 3 gives 6 > 7, false. Wider items compare
        // span-group indexes instead.
        boolean isLastRow = spanSize == 1 ? position + columnSize - column > itemCount - 1
                : layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, columnSize)
                        == layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemCount - 1, columnSize);

        boolean isFirstRow = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, columnSize) == 0;
        if (includeEdge) {
            // Example with spacing 30 and 3 columns: column 0 gets left 30, right 10; column 1
            // gets 20 and 20; column 2 gets 10 and 30. Each column loses 40 pixels in total, so
            // widths stay equal.
            outRect.left = horizontalSpacing - horizontalSpacing * column / columnSize;
            outRect.right = (column + spanSize) * horizontalSpacing / columnSize;
            outRect.top = verticalSpacing;
            outRect.bottom = isLastRow ? verticalSpacing : 0;
        } else {
            // Same example without edges: column 0 gets left 0, right 20; column 1 gets 10 and 10;
            // column 2 gets 20 and 0. Each column loses 20, and no gap touches the outer border.
            outRect.left = horizontalSpacing * column / columnSize;
            outRect.right = horizontalSpacing - (column + spanSize) * horizontalSpacing / columnSize;
            // The first row gets no top gap, and in this mode no row gets a bottom gap, so gaps
            // appear only between rows.
            outRect.top = isFirstRow ? 0 : verticalSpacing;
        }
    }

    public static final class Builder {

        private boolean includeEdge;
        private int horizontalSpacing, verticalSpacing;
        private int spacing = 0;

        private Builder() {
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }
}
