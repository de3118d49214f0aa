package unnamed;

/**
 * The layout of a list's load-more row and the ids of its three states in it.
 */
public abstract class LoadMoreLayoutProvider {
    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /** Shows the view of one state: 1 loading, 2 failed, 3 no more. */
    void showState(RecyclerViewHolder holder, int state) {
        holder.getView(getLoadingViewId()).setVisibility(state == 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        holder.getView(getLoadFailViewId()).setVisibility(state == 2 ? android.view.View.VISIBLE : android.view.View.GONE);
        holder.getView(getLoadEndViewId()).setVisibility(state == 3 ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
