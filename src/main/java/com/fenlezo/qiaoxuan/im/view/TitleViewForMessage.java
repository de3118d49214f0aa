/*
 * Title bar for a chat screen. It inflates its layout, binds the back icon, title, end-text
 * button, online indicator and right-hand area into protected fields, and offers setters for the
 * name, online status and end-text click. initView runs from the constructor and can be
 * overridden, so a subclass can swap in its own layout as long as it fills the fields the setters
 * use. setTitleWidth caps the title at the screen width less 80 dp.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.views.CircleImageView;

import unnamed.DisplayUtils;
import com.fenlezo.qiaoxuan.R;

public class TitleViewForMessage extends RelativeLayout {
	protected ImageView backIcon;
	protected TextView title;
	protected TextView endText;
	protected CircleImageView onlineStatus;
	protected RelativeLayout rightLayout;

	public TitleViewForMessage(Context context) {
		super(context);
		initView();
	}

	/**
	 * Runs inside the constructor, before any subclass field initialisers run, so a subclass field
	 * with an initialiser would be reset after its override assigns it.
	 */
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.im_message_title, this);
		title = (TextView) findViewById(R.id.tv_title_name);
		onlineStatus = (CircleImageView) findViewById(R.id.iv_online);
		rightLayout = (RelativeLayout) findViewById(R.id.right_lin);
		endText = (TextView) findViewById(R.id.message_end);
		endText.setText("进店");
		backIcon = (ImageView) findViewById(R.id.title_back_iv);

	}

	public void setRight_linGone() {
		// INVISIBLE hides the area but keeps its space in the layout.
		rightLayout.setVisibility(View.INVISIBLE);
	}

	public void setName(String info) {
		if (info != null) {
			title.setText(""+info);
		}

	}

	public void setTitleWidth() {
		int titleW = computeTitleWidth();
		// Only narrows the title and never widens it; with a 1080 px screen and 80 dp at 240 px,
		// the cap is 839. The title's parent must use LinearLayout.LayoutParams, or the cast
		// throws.
		if (title.getWidth() >= titleW) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title
					.getLayoutParams();
			params.width = titleW;
			title.setLayoutParams(params);
		}
		title.setVisibility(View.VISIBLE);
	}

	protected int computeTitleWidth() {
		if (DisplayUtils.screenWidth == 0) {
			// The context must be an Activity here, or the cast throws ClassCastException.
			DisplayUtils.updateStatusBarHeight((Activity) getContext());
		}
		return (DisplayUtils.screenWidth - DisplayUtils.dpToPx(getContext(), 80)) - 1;
	}

	public void setonline(String info) {
		// Any other value, null included, shows the offline colour.
		if ("在线".equals(info)) {
			onlineStatus.setImageDrawable(Tao800Application.getInstance()
					.getResources().getDrawable(R.color.im_status_online));
		} else if ("忙碌".equals(info)) {
			onlineStatus.setImageDrawable(Tao800Application.getInstance()
					.getResources().getDrawable(R.color.im_status_busy));
		} else if ("离线".equals(info)) {
			onlineStatus.setImageDrawable(Tao800Application.getInstance()
					.getResources().getDrawable(R.color.im_status_offline));
		} else {
			onlineStatus.setImageDrawable(Tao800Application.getInstance()
					.getResources().getDrawable(R.color.im_status_offline));
		}
	}

	public void setMessageConOnClickListener(OnClickListener onClickListener) {
		endText.setOnClickListener(onClickListener);
	}

	public ImageView getIv_back() {
		return backIcon;
	}
}
