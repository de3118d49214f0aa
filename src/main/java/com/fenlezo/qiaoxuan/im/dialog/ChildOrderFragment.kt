/*
 * Shows a paged, pull-to-refresh list of orders of one type and lets the user pick one.
 * OrderListPresenter fetches pages and calls back showOrders or showError. Those callbacks append
 * to the orders list, which the adapter shares by reference, and then set the adapter's load-more
 * footer or empty view. The page counter is shared by first load, refresh, load-more and error
 * rollback. Tapping a row posts a SendOrderEvent on the default EventBus.
 */
package com.fenlezo.qiaoxuan.im.dialog

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenlezo.qiaoxuan.im.model.event.SendOrderEvent
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import unnamed.BaseRecyclerAdapter
import unnamed.LoadMoreLayoutIds
import unnamed.OrderContract
import unnamed.OrderListPresenter
import unnamed.OrderSelectAdapter
import com.fenlezo.qiaoxuan.R
import unnamed.RecyclerViewHolder

/**
 * 订单列表
 */
class ChildOrderFragment : Fragment(), OrderContract.OrderView {

    private var mView: View? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var presenter: OrderListPresenter? = null
    private var adapter: OrderSelectAdapter? = null

    /**
     * Read from the arguments and passed to both the adapter and every loadOrders call.
     */
    private var type = 0
    private var viewCache: HashMap<Int, View?>? = null
    private val handler = Handler()
    /**
     * The same list object is handed to OrderSelectAdapter, so addAll or clear here followed by
     * notifyDataSetChanged is what updates the rows.
     */
    private var orders: MutableList<NewOrderResp.OrderInfo>? = ArrayList()
    /**
     * Number of the most recently requested page; resets to 1 on first load and refresh.
     */
    private var page = 1

    companion object {
        private val extraTypeKey: String = "extra_type"
        private val extraDataKey: String = "extra_data"

        /**
         * The type goes into the arguments Bundle so it is read back in onCreateView.
         */
        fun newInstance(type: Int): ChildOrderFragment {
            val args = Bundle()
            args.putInt(extraTypeKey, type)
            val f = ChildOrderFragment()
            f.arguments = args
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = OrderListPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in mView, so setup runs only once per fragment instance and
        // later calls return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.im_fragment_dialog_order_select, container, false)
            val args = arguments
            args?.let {
                if (orders == null && it.getSerializable(extraDataKey) != null) {
                    val objs = args.getSerializable(extraDataKey)
                    orders = objs as MutableList<NewOrderResp.OrderInfo>
                }
                // This must be set before initViews, because setupAdapter passes type to the
                // adapter constructor.
                type = it.getInt(extraTypeKey)
            }
            initViews(mView!!)
            setupListeners()
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any rows already present are cleared, so the first page replaces them.
        swipeRefreshLayout?.isRefreshing = true
        page = 1
        orders?.clear()
        presenter?.loadOrders(1, type)
    }

    override fun showOrders(orders: List<NewOrderResp.OrderInfo>?, hasMore: Int) {
        swipeRefreshLayout?.isRefreshing = false
        orders?.let {
            this.orders?.addAll(it)
            // A page with fewer than 10 rows is treated as the last one. For example, 7 rows on
            // page 2 calls loadMoreEnd, 0 rows with nothing loaded shows the empty layout, and 10
            // rows keeps load-more active.
            if (orders.size < 10) {
                if (this.orders?.isEmpty() == true) {
                    adapter?.setEmptyView(R.layout.im_empty_order, recyclerView)
                } else {
                    adapter?.loadMoreEnd()
                }
            } else {
                adapter?.loadMoreComplete()
            }
            adapter?.notifyDataSetChanged()
        }

    }

    override fun showError(errorType: IMBasePresenter.ERROR_TYPE) {
        swipeRefreshLayout?.isRefreshing = false
        // This undoes the increment from onLoadMore, so the next load-more asks for the same page
        // again (a failed page 3 sets page back to 2, and the retry requests 3).
        page--
        if (orders?.isEmpty() == true) {
            if (errorType == IMBasePresenter.ERROR_TYPE.NET) {
                adapter?.setEmptyView(R.layout.im_net_error_order, recyclerView)
            } else {
                adapter?.setEmptyView(R.layout.im_empty_order, recyclerView)
            }
        } else {
            adapter?.loadMoreFail()
        }
        adapter?.notifyDataSetChanged()
    }

    private fun initViews(view: View) {
        swipeRefreshLayout = view.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        setupAdapter()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val mManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter
        // Posted so the scroll runs after the RecyclerView has been attached and laid out.
        handler.post { recyclerView?.scrollToPosition(0) }
    }

    private fun setupAdapter() {
        adapter = OrderSelectAdapter(type, orders)
        // recyclerView is already assigned here, because initViews looks it up before calling
        // setupAdapter.
        adapter!!.setOnLoadMoreListener(object : BaseRecyclerAdapter.LoadMoreListener {
            override fun onLoadMore() {
                presenter?.run {
                    // The page is advanced before the request, and showError rolls it back if the
                    // request fails.
                    page++
                    presenter?.loadOrders(page, type)
                }
            }
        }, recyclerView)
        adapter!!.setLoadMoreEnabled(true)
        adapter!!.setLoadMoreView(LoadMoreLayoutIds())
        // Rows present before the first load that number fewer than 10 already form a complete
        // list, so load-more is ended at once.
        if (orders != null && orders!!.isNotEmpty() && orders!!.size < 10) {
            adapter!!.loadMoreEnd()
        }
    }

    private fun setupListeners() {
        swipeRefreshLayout?.setOnRefreshListener {
            swipeRefreshLayout?.isRefreshing = true
            page = 1
            orders?.clear()
            presenter?.loadOrders(page, type)
        }
        // adapter is non-null here because initViews, which calls setupAdapter, runs just before
        // setupListeners.
        adapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<Any, RecyclerViewHolder>, view: View, position: Int) {
                val item = this@ChildOrderFragment.adapter?.getItem(position)
                if (item != null) {
                    val output = item as NewOrderResp.OrderInfo
                    // The chosen order is delivered to whatever EventBus subscriber handles
                    // SendOrderEvent.
                    EventBus.getDefault().post(SendOrderEvent(output))
                }
            }
        })
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view cache is dropped when the view hierarchy is torn down, so no cached views
        // outlive it.
        clearViewCache()
    }

}
