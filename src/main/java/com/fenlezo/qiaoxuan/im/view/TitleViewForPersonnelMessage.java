/*
 * Swaps in the personnel chat title layout and aliases title to the service text, so the inherited
 * setTitleWidth acts on it; the online indicator is switched off.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.StringUtils;
import com.fenlezo.qiaoxuan.R;

/**
 * 人工客服聊天标题栏
 */
public class TitleViewForPersonnelMessage extends TitleViewForMessage {
	private TextView serviceText;

	public TitleViewForPersonnelMessage(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		// Replaces the base initView; onlineStatus is not bound here and stays null, so setonline
		// is overridden to do nothing.
		LayoutInflater.from(getContext()).inflate(R.layout.im_message_personnel_title,
				this);
		serviceText = (TextView) findViewById(R.id.title_service);
		title = serviceText;
		rightLayout = (RelativeLayout) findViewById(R.id.right_lin);
		endText = (TextView) findViewById(R.id.message_end);
		endText.setText(R.string.im_end_kefu);
		backIcon = (ImageView) findViewById(R.id.title_back_iv);
	}

	@Override
	public void setName(String name) {
		// Empty names and the placeholder nickname leave both the text and the view's visibility
		// as they were.
		if (!StringUtils.isEmpty(name) && !name.equals("未设置昵称")) {
			serviceText.setVisibility(View.VISIBLE);
			serviceText.setText(name + "正在为您服务...");
		}
	}

	@Override
	public void setonline(String info) {
		//do nothing
	}
}
