/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists coupons in a
 * RecyclerView. The list is taken from the fragment arguments under "extra_data" when the view is
 * first created and is handed to CouponListAdapter. A tap on a row looks up that coupon in the
 * adapter and passes it to whichever OnCouponSelectListener the host set; the close button only
 * dismisses. The listener is read at tap time, so it may be set any time before the user taps.
 */
package com.fenlezo.qiaoxuan.im.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlezo.qiaoxuan.im.model.IMCouponInfo;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.CouponListAdapter;
import unnamed.DisplayUtils;
import com.fenlezo.qiaoxuan.R;
import unnamed.SpacingItemDecoration;

public class CouponDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private ImageView closeButton;
    private CouponListAdapter adapter;
    private OnCouponSelectListener selectListener;
    private Handler handler = new Handler();
    private List<IMCouponInfo> coupons = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar and uses the bottom-animation theme, which fits the bottom
        // gravity set in onStart.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_dialog_common_bottomAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
        //解决dialog宽度无法填充满屏幕宽度的问题
        DisplayMetrics dm = new DisplayMetrics();
        // The width is forced to the screen width in pixels, while the height stays at whatever
        // the window attributes already hold.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_dialog_coupon, container, true);
        // Arguments are read only while coupons is null, so a list already held by this instance
        // is kept when the view is recreated. getArguments() must be non-null and must hold a
        // serializable List under "extra_data".
        if(coupons == null){
            coupons = (List<IMCouponInfo>) getArguments().getSerializable("extra_data"); 
        }
        initViews(view);
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.ib_close);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new CouponListAdapter(coupons);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Spacing is 10 dp converted to pixels for the current display.
        SpacingItemDecoration decoration = new SpacingItemDecoration(
                DisplayUtils.dpToPx(getActivity(), 10.0F),
                0, 0, true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The scroll is posted to the handler, so it runs on a later main-thread message, after
        // the adapter and layout manager are attached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseQuickAdapter, View view, int i) {
                // With no listener set, taps on coupons are ignored.
                if (selectListener != null) {
                    selectListener.onSelect((IMCouponInfo) CouponDialogFragment.this.adapter.getItem(i));
                }
            }
        });
    }

    private void dismissDialog() {
        // Makes dismissal a no-op when the dialog does not exist yet or is already hidden.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        getDialog().dismiss();
    }

    public void setOnCouponSelectListener(OnCouponSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnCouponSelectListener {
        void onSelect(IMCouponInfo couponInfo);
    }
}
