/*
 * Hosts one CommonWebViewFragment in the layout's fragment container. It is configured from intent
 * extras, and for a data URI with a fixed prefix, from that URI's url and title query parameters,
 * which take precedence over the extras. onCreate reads all settings before it builds the
 * fragment. Back presses go to the fragment, and the activity registers with Tao800Application on
 * create and removes itself on destroy.
 */
package com.fenlezo.qiaoxuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.activity.BaseActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.frgment.CommonWebViewFragment;

import unnamed.StringUtils;

/**
 * 支持返回上一页，拥有标题栏的h5界面
 */
public class CommonWebViewActivity extends BaseActivity {
	private String url;
	private String title;
	private boolean needTitle;
	private boolean needBackButton = true;
	private boolean needPullRefresh = false;
	private CommonWebViewFragment fragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview_activity);
		// Must run before showFragment, because newInstance takes the field values as they are at
		// that moment; in the other order the fragment would get a null url and title.
		readIntentExtras();
		showFragment();
		Tao800Application.addActivity(this);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("intent_key_h5_fragment_url")) {
				url = intent.getStringExtra("intent_key_h5_fragment_url");
			}
			if (intent.hasExtra("intent_key_h5_fragment_title_text")) {
				title = intent.getStringExtra("intent_key_h5_fragment_title_text");
			}
			needTitle = intent.getBooleanExtra("intent_key_h5_fragment_need_title", true);
			needBackButton = intent.getBooleanExtra("intent_key_h5_fragment_need_back_btn", true);
			needPullRefresh = intent.getBooleanExtra("intent_key_h5_fragment_need_pull_refresh", false);
		}
		// Runs after the extras are read so that URI parameters win: an extra url A plus data
		// "...?url=B" yields B.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith("qiaoxuan://m.qiaoxuan.com/h5/web")) {
			return;
		}
		if (uri.getQueryParameterNames().contains("url")) {
			// A parameter that is present but empty becomes "" instead of null; an absent
			// parameter leaves the extra's value in place.
			url = StringUtils.isEmpty(uri.getQueryParameter("url")) ? "" : uri.getQueryParameter("url");
		}
		if (uri.getQueryParameterNames().contains("title")) {
			title = StringUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
		}
	}

	private void showFragment() {
		fragment = CommonWebViewFragment.newInstance(url,
				title,
				needTitle,
				needBackButton,
				needPullRefresh);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace rather than add, so the container never holds more than this one fragment.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Once the fragment exists, back presses never reach super here; fragment.goBack decides
		// what happens.
		if (fragment != null) {
			fragment.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tao800Application.removeActivity(this);
	}
}
