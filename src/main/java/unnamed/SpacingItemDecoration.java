/*
 * Adds vertical gaps between RecyclerView items. Items from startPosition through the last one
 * before the footer get space below. With includeEdge, items at or before startPosition also get
 * space above. getItemOffsets combines isInRange and isAtStart, which read each view's layout
 * position. The end of the range is recomputed from the adapter's item count on every call, so it
 * follows inserts and removals.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int startPosition;// 起始个数
    private int footerCount;  // 尾部间距不统计的个数
    private boolean includeEdge = true;

    /**
     * 间距
     *
     * @param space
     * @param startPosition 从该位置起才出现间距
     * @param footerCount  尾部不加间距的个数
     * @param includeEdge 是否包含头部距离top间距
     */
    public SpacingItemDecoration(int space, int startPosition, int footerCount, boolean includeEdge) {
        this.space = space;
        this.startPosition = startPosition;
        this.footerCount = footerCount;
        this.includeEdge = includeEdge;
    }

    // 判断什么时候添加间隙 在这个范围内的都加底部间隙
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isInRange(view, parent)) { // 符合范围，加间隔
            outRect.bottom = space;
        }
        if(includeEdge && isAtStart(view, parent))
            outRect.top = space;
    }

    // 判断是否在起始位置之内，起始位置内加顶部间隔
    private boolean isAtStart(View view, RecyclerView parent) {
        int itemPosition = parent.getChildLayoutPosition(view);
        // Every position up to and including startPosition counts: with startPosition 2, items 0,
        // 1 and 2 get top space.
        if (itemPosition <= startPosition) {
            return true;
        } else {
            return false;
        }
    }

    private int getLastPosition(RecyclerView parent){
        int itemCount = parent.getAdapter().getItemCount();
        // With 12 items and footerCount 2 the last spaced position is 9, so items 10 and 11 get no
        // bottom gap.
        int lastPosition = itemCount - footerCount - 1;
        return lastPosition;
    }

    private boolean isInRange(View view, RecyclerView parent){
        return parent.getChildLayoutPosition(view) >= startPosition && parent.getChildLayoutPosition(view) <= getLastPosition(parent);
    }
}
