/*
 * Loads paged deal lists through ApiClient, keeps the merged results in deals and reports progress
 * to the inherited listener. loadPage starts a request only when none is in flight, using hasMore
 * as that busy flag. The accept step strips deals whose ids appeared on earlier pages, using the
 * inherited selectedIds. handleResult or onError then updates deals and the listener and clears
 * the flag. refreshing holds the server's has_next value, and currentPage advances by one after
 * each successful page, so page 1 clears both the id set and the list.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.model.DealMain;

import java.util.ArrayList;

public class DealListLoader extends BaseListPresenter {

    private final String tag = DealListLoader.class.getSimpleName();
    private ArrayList<SimpleDeal> deals = new ArrayList<>();
    private boolean firstPage2 = true;

    public DealListLoader(ListContract.LoadCallback loadCallback) {
        super(loadCallback);
    }

    /**
     * 是否正在加载
     */
    public boolean isLoading() {
        // Returns hasMore, which loadPage sets true when a request starts and the result or error
        // handler sets back to false.
        return hasMore;
    }

    public ArrayList<SimpleDeal> getDeals() {
        return deals;
    }


    @Override
    protected void loadPage(int i) {

        // While a request is running, a second call starts nothing and only finishes the refresh
        // or load-more indicator for the current page.
        if (!hasMore) {
            this.currentPage = i;
            // Recorded before the request, so isFirstPage answers for the page being fetched even
            // before it arrives.
            firstPage2 = currentPage == 1;

            hasMore = true;
            disposables.a(ApiClient.getInstance().fetchDeals (currentPage)
                    .b(ail.b())
                    .a(afe.a())
                    .a(new afs() {
                        @Override
                        public void accept(Object dealMain) throws Exception {
                            removeDuplicates((DealMain) dealMain);
                        }

                        // drops deals whose ids were already delivered on earlier pages
                        public void removeDuplicates(DealMain data) throws Exception {
                            if (data != null && data.isSuccess()) {
                                ArrayList<SimpleDeal> lis = data.getData();
                                ArrayList<SimpleDeal> dealsWithoutDup = new ArrayList<>();
                                // A first page starts a new list, so ids from an earlier run must
                                // not filter it.
                                if (currentPage == 1) {
                                    selectedIds.clear();
                                }
                                if (lis != null && !lis.isEmpty()) {
                                    // Example: if earlier pages held ids 5 and 6 and this page
                                    // returns 6 and 7, only 7 is kept and added to selectedIds;
                                    // repeats within one page are dropped the same way.
                                    for (int i = 0; i < lis.size(); i++) {
                                        if (!selectedIds.contains(lis.get(i).getDealId())) {
                                            selectedIds.add(lis.get(i).getDealId());
                                            dealsWithoutDup.add(lis.get(i));
                                        }
                                    }
                                }
                                data.setData(dealsWithoutDup);
                            }
                        }
                    })
                    .b(new ApiObserver() {

                        public void handleResult(DealMain data) {
                            // The indicators are closed before the data check, so they stop even
                            // when the response is unsuccessful.
                            if (listener != null) {
                                listener.hideLoading();
                                if (currentPage == 1) {
                                    listener.finishRefresh();
                                } else {
                                    listener.finishLoadMore();
                                }
                            }
                            if (data != null && data.isSuccess()) {
                                loading = true;
                                ArrayList<SimpleDeal> lis = data.getData();
                                if (currentPage == 1) {
                                    deals.clear();
                                }
                                if (lis != null && !lis.isEmpty()) {
                                    deals.addAll(lis);
                                }
                                // has_next from the response meta decides whether more pages are
                                // offered; hasMore() returns this value.
                                refreshing = data.getMeta().isHas_next();
                                if (listener != null) {
                                    // Empty is shown only when the first page leaves no deals
                                    // after duplicate removal; later pages that come back empty
                                    // still report content, with a page size of zero.
                                    if (currentPage == 1 && deals.size() == 0) {
                                        listener.showEmpty();
                                    } else {
                                        listener.showContent();
                                        listener.onPageLoaded(data.getData().size());
                                        listener.setHasMore(refreshing);
                                        if (!refreshing) {
                                            listener.showNoMoreData();
                                        } else {
                                            listener.resetLoadMoreState();
                                        }
                                        listener.setTotalCount(data.getMeta().getCount());
                                    }
                                }
                                if (currentPage == 1 && listener != null) {
                                    listener.onFirstPageLoaded();
                                }
                                // Advances only on success, so currentPage stays on a page that
                                // failed.
                                currentPage++;
                            }
                            // Cleared for successful and unsuccessful bodies alike, so the next
                            // loadPage call can start a request.
                            hasMore = false;
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (listener != null) {
                                if (currentPage == 1) {
                                    listener.finishRefresh();
                                    // On a failed first page, the network check chooses between
                                    // the empty view and the network error view.
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        listener.showEmpty();
                                    } else {
                                        listener.showNetworkError();
                                    }
                                } else {
                                    listener.finishLoadMore();
                                    listener.showLoadMoreError();
                                }
                                listener.setTotalCount(0);
                            }
                            hasMore = false;
                        }

                        @Override
                        public void onNext(Object dealMain) {
                            handleResult((DealMain) dealMain);
                        }
                    }));

        } else {
            if (listener != null) {
                if (currentPage == 1) {
                    listener.finishRefresh();
                } else {
                    listener.finishLoadMore();
                }
            }
        }
    }

    public boolean hasMore() {
        return refreshing;
    }

    public void reload() {

        // Resets the load-more footer before asking for the current page again.
        if (listener != null) {
            listener.resetLoadMoreState();
        }

        loadCurrentPage();
    }

    public boolean isFirstPage() {
        return firstPage2;
    }


}
