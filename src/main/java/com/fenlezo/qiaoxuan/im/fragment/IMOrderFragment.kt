/*
 * Shows order lists in a bottom-anchored dialog, with a ViewPager of ChildOrderFragment pages
 * under a sliding tab indicator. onCreate fixes the mode from VIP status, creates the presenter
 * and sets the dialog style. onCreateView inflates the layout and binds views. onActivityCreated
 * installs the adapter once. onStart stretches the window to the screen width at the bottom. The
 * inner adapter reads the outer mode on every call, so the page count, titles and child types all
 * follow it. Dismissing clears the adapter so a later setup can build a fresh one.
 */
package com.fenlezo.qiaoxuan.im.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.fenlezo.qiaoxuan.common.views.categoryIndicator.PageSlidingIndicator
import com.fenlezo.qiaoxuan.im.dialog.ChildOrderFragment

import com.fenlezo.qiaoxuan.R
import unnamed.ShopContract
import unnamed.ShopListPresenter

class IMOrderFragment : DialogFragment(), ShopContract.ShopView {
    private var presenter : ShopListPresenter? = null

    private var tabIndex = 0
    private var mode : Int = 0 // 0 无vip、1 vip
    private var adapter : OrderPagerAdapter? = null

    private lateinit var orderLayout : LinearLayout
    private lateinit var indicator : PageSlidingIndicator
    private lateinit var viewPager : ViewPager

    /**
     * Inner class, so getItem and getCount see the mode chosen in onCreate without being passed
     * it.
     */
    inner class OrderPagerAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager){
        override fun getItem(i: Int) : Fragment {
            // Non-VIP: the only page gets type 0. VIP: position 0 gives type 0, position 1 gives
            // type 3.
            return  if (mode == 0) ChildOrderFragment.newInstance(0) else
                ChildOrderFragment.newInstance(if (i == 0) 0 else 3)
        }

        /**
         * Any position other than 0 gets the second title, which only appears when getCount
         * returns 2.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if(position == 0) "我买的" else "我卖的"
        }

        override fun getCount(): Int {
            return if (mode == 1) 2 else 1
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per onCreate, so a change in VIP status shows only in a newly created
        // fragment.
        mode = if (Tao800Application.isVipUser()) 1 else 0
        presenter = ShopListPresenter(this)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_dialog_common_bottomAnim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.im_fragment_order, container)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View?) {
        // If view is null, these non-null casts throw right here instead of leaving a lateinit
        // field unset.
        orderLayout = view?.findViewById<LinearLayout>(R.id.order_layout) as LinearLayout
        indicator = view?.findViewById<PageSlidingIndicator>(R.id.indicator) as PageSlidingIndicator
        viewPager = view?.findViewById<ViewPager>(R.id.pager) as ViewPager
        (view?.findViewById<ImageView>(R.id.ib_close) as ImageView).setOnClickListener { this.dismiss() }
        if (mode == 0) {
            indicator.setIndicatorColorResource(R.color.white)
        } else {
            indicator.setIndicatorColorResource(R.color.deal_list_back_price_color)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views were bound in onCreateView, which runs earlier, so setupViewPager can use
        // them.
        setupViewPager()
    }

    override fun onStart() {
        super.onStart()
        val dm2 = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm2)
        // Width comes from the display metrics so the dialog spans the screen, while the height it
        // already had is kept.
        dialog.window!!.setLayout(dm2.widthPixels, dialog.window!!.getAttributes().height)
        dialog.window!!.setGravity(Gravity.BOTTOM)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // A null adapter lets a later setupViewPager on this instance attach a new adapter and
        // page listener.
        adapter = null
    }

    private fun setupViewPager() {
        // The guard stops a second adapter and a duplicate page-change listener from being added.
        if(adapter == null) {
            orderLayout.visibility = View.VISIBLE
            adapter = OrderPagerAdapter(childFragmentManager)
            viewPager.adapter = adapter

            indicator.setViewPager(viewPager)
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(i: Int) {
                    // Records the same 0-or-3 order type that getItem uses for the selected
                    // position.
                    tabIndex  = if (i == 0) 0 else 3
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): IMOrderFragment {
            val args = Bundle()
            val fragment = IMOrderFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * ShopContract.ShopView callback, so the presenter can close the dialog.
     */
    override fun close(){
        dismiss()
    }
}
