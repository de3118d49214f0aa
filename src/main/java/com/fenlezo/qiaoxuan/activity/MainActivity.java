/*
 * Main screen whose content view is a MainTabHost with tab indices 0 to 3. The tab comes from the
 * "main_tab_index" extra or a "tab" URI query parameter and is selected through a zero-delay post
 * to the main thread. On creation it registers with EventBus, starts push and unread-count work in
 * the background, checks for an update at once, and schedules a second background download check
 * 180000 ms later. Tab changes refresh web or user-center fragments, resume page positions and
 * send a click event. The cart badge reloads on resume and on IntHolder events.
 */
package com.fenlezo.qiaoxuan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.common.activity.BaseContainerViewActivity;
import com.fenlezo.qiaoxuan.common.fragment.BaseStatisticFragment;
import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.frgment.CommonWebViewFragment;
import com.fenlezo.qiaoxuan.usercenter.fragment.UserCenterFragment;
import com.fenlezo.qiaoxuan.view.MainTabHost;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppExitEvent;
import unnamed.AppUtils;
import unnamed.ApiUrls;
import unnamed.DisplayUtils;
import unnamed.FileUtils;
import unnamed.IntHolder;
import unnamed.JsonObjectWrapper;
import unnamed.LoginStateListener;
import unnamed.NetworkWorker;
import unnamed.PagePosManager;
import unnamed.PermissionChecker;
import unnamed.PermissionHelper;
import unnamed.PrefStore;
import unnamed.PushManager;
import unnamed.EventTracker;
import unnamed.StringUtils;
import unnamed.UnreadMessageManager;
import unnamed.UpdateChecker;
import unnamed.UpdateDialog;
import unnamed.UpdateInfo;

/**
 * app主要的Activity，根据mainTabHost展示多个不同类型的页面
 */
public class MainActivity extends BaseContainerViewActivity implements MainTabHost.OnTabChangedListener{
	private MainTabHost tabHost;
	/**
	 * -1 means no tab chosen yet; handleIntent overwrites it during onCreate.
	 */
	private int currentTabIndex = -1;
	/**
	 * Counts back presses on the home tab; a posted runnable resets it to 0 after 2000 ms.
	 */
	private int backPressCount = 0;
	private FragmentManager fragmentManager;

	/**
	 * 根据选中的Activity的index来启动一个MainActivity
	 * @param from
	 * @param index
	 */
	public static void launch(final Activity from, final int index) {
		Intent intent = new Intent(from, MainActivity.class);
		intent.putExtra("main_tab_index", index);
		from.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		tabHost = null;
		fragmentManager = getSupportFragmentManager();
		EventBus.getDefault().register(this);
		// Runs before initTabHost, yet the selection it posts executes only after onCreate
		// returns, by which time tabHost is set.
		handleIntent(getIntent());
		initTabHost();
		DisplayUtils.updateStatusBarHeight(this);
		// The tab host itself is the whole content view; no layout resource is inflated.
		setContentView(tabHost);
		Tao800Application.runInBackground(new Runnable() {
			@Override
			public void run() {
				PushManager.INSTANCE.start();
				UnreadMessageManager.getInstance().getCachedUnreadCount();
			}
		});
		scheduleUpdateCheck();
		// Runs alongside scheduleUpdateCheck: this one fetches update info now, the scheduled one
		// three minutes later, each independently.
		checkUpdate();
	}

	public void checkUpdate() {
		Tao800Application.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Network fetch on a background thread; a null result or null params ends the
				// check with nothing shown.
				UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo(MainActivity.this);
				if (updateInfo == null || updateInfo.params == null) {
					return;
				}
				// A false isVersionMismatch shows the update dialog; otherwise the
				// notification-permission prompt is considered instead.
				if (!UpdateChecker.isVersionMismatch(updateInfo.params.versionCode)) {
					showUpdateDialog(MainActivity.this, updateInfo);
				} else {
					showPushDialog();
				}
			}
		});
	}

	public void showUpdateDialog(final Activity activity, final UpdateInfo updateInfo) {
		// Called from a background runnable, so the dialog is created on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new UpdateDialog(activity, updateInfo).show();
			}
		});
	}

	/**
	 * 弹出推送的允许弹框
	 */
	public void showPushDialog() {
		// The prompt runs once per app version code: after it runs, the current version code is
		// stored, so later launches of the same version skip it.
		boolean isShown = PrefStore.getIntOrMinusOne("show_push_dialog_version") == Tao800Application.getInstance().getVersionCode();
		if (!isShown) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionChecker checker = new PermissionChecker(MainActivity.this);
					if (checker.isPreMarshmallow()) {
						if (!checker.isNotificationEnabled(MainActivity.this, false)) {
							requestNotificationPermission();
						}
					} else {
						if (!checker.isNotificationEnabled(MainActivity.this, false)) {
							requestNotificationPermission();
						}
					}
					// Recorded whether or not the permission dialog appeared, so the prompt does
					// not repeat until the version code changes.
					PrefStore.putInt2("show_push_dialog_version", Tao800Application.getInstance().getVersionCode());
				}
			});
		}
	}

	private void requestNotificationPermission() {
		// The first listener opens the app's settings screen; the second does nothing.
		PermissionHelper.showPermissionDialog(
				new String[] { Manifest.permission.ACCESS_NOTIFICATION_POLICY},
				MainActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionHelper.openAppSettings(MainActivity.this);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	public void scheduleUpdateCheck() {
		// 180000 ms is three minutes; the delay runs on the main thread, then network and file
		// work move to a background thread.
		Tao800Application.runOnMainDelayed(new Runnable() {
			@Override
			public void run() {
				Tao800Application.runInBackground(new Runnable() {
					@Override
					public void run() {
						UpdateInfo updateInfo = UpdateChecker.fetchUpdateInfo(MainActivity.this);
						if (updateInfo == null || updateInfo.params == null) {
							return ;
						}
						int latestVersion = updateInfo.params.versionCode;
						// Two candidate local APKs in the files directory: one named by
						// updateInfo.fileName and one with a fixed background-download name.
						String tmpUpdateApkFullPath = FileUtils.getFilesDirPath() + File.separator + updateInfo.fileName;
						String bkgUpdateApkFullPath = FileUtils.getFilesDirPath() + File.separator + "qiaoxuanbg.apk";
						// Nothing is downloaded when isVersionMismatch is true or either local APK
						// already carries latestVersion's code.
						if (UpdateChecker.isVersionMismatch(latestVersion)
								|| UpdateChecker.hasVersionCode(tmpUpdateApkFullPath, latestVersion)
								|| UpdateChecker.hasVersionCode(bkgUpdateApkFullPath, latestVersion)) {
							return;
						}
						// 将存储的后台下载的不相关的 apk 删除
						FileUtils.deletePath(bkgUpdateApkFullPath);
						// 再开始后台升级
						UpdateChecker.checkUpdate(updateInfo);
					}
				});
			}
		}, 180000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets launch() re-select a tab when this activity instance already exists.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// The extra defaults to 0; parseTabFromIntent may then override it when the intent carries
		// a data URI.
		currentTabIndex = intent.getIntExtra("main_tab_index", 0);//如果没有index的话，默认是0
		parseTabFromIntent(intent);
		selectTabDelayed(currentTabIndex);
	}

	//解析intent中有关tab的信息
	private void parseTabFromIntent(Intent intent) {
		if (intent == null || intent.getData() == null) {
			return ;
		}
		try {
			// Maps home→0, vip→1, cart→2, user→3. Any other or missing value gives 0 even if the
			// extra asked otherwise: extra 3 plus a URI without "tab" ends at 0.
			if ("home".equals(intent.getData().getQueryParameter("tab"))) {
				currentTabIndex = 0;
			} else if ("vip".equals(intent.getData().getQueryParameter("tab"))) {
				currentTabIndex = 1;
			} else if ("cart".equals(intent.getData().getQueryParameter("tab"))) {
				currentTabIndex = 2;
			} else if ("user".equals(intent.getData().getQueryParameter("tab"))) {
				currentTabIndex = 3;
			} else {
				currentTabIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTabHost() {
		if (tabHost == null) {
			tabHost = new MainTabHost(this);
			tabHost.setOnTabChangedListener(this);
			// -1 for both dimensions is MATCH_PARENT, so the host fills the window.
			tabHost.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			selectTabDelayed(currentTabIndex);
		}
	}

	private void selectTabDelayed(final int tabIndex) {
		// Out-of-range indices, including the initial -1, are dropped silently.
		if (tabIndex >= 0 && tabIndex < MainTabHost.tabCount) {
			// A zero delay still queues the runnable behind the current main-thread work, such as
			// the rest of onCreate.
			BaseApplication.runOnMainDelayed(new Runnable() {
				@Override
				public void run() {
					if (!selectTab(tabIndex)) {
						// 失败
					}
				}
			}, 0);
		}
	}

	public boolean selectTab(    // 切换底部tab
	    int tabIndex) {
		if (tabHost != null) {
			// Returns true whenever the host exists, regardless of whether the tab actually
			// changed.
			tabHost.setCurrentTab(tabIndex);
			return true;
		}
		return false;
	}

	@Override
	public void onTabSelected(int tabIndex) {
		String tag = "";
		String pos = "";
		// Relies on tab fragments being registered under tag "maintab-<index>". A missing fragment
		// gives null, which skips the refresh and page resume but still sends the click event.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("maintab-"+tabIndex);
		switch (tabIndex) {
		case 0:
			tag = "all";
			pos = "1";
			break;
		case 1:
			// Tabs 1 and 3 refresh web content via resumeRefresh; tab 2 uses reloadWithoutReset
			// instead.
			if (fragment instanceof CommonWebViewFragment) {
				refreshWebFragment(fragment);
			}
			tag = "vip";
			pos = "2";
			break;
		case 2:
			if (fragment instanceof CommonWebViewFragment) {
				((CommonWebViewFragment) fragment).reloadWithoutReset();
			}
			tag = "shopcart";
			pos = "3";
			break;
		case 3:
			if (fragment instanceof CommonWebViewFragment) {
				refreshWebFragment(fragment);
			} else if (fragment instanceof UserCenterFragment) {
				((UserCenterFragment) fragment).reloadData();
			}
			tag = "userinfo";
			pos = "4";
			break;
		default:
			break;
		}

		if (fragment instanceof BaseStatisticFragment) {
			PagePosManager.resumePage(((BaseStatisticFragment) fragment).getObjectName(), ((BaseStatisticFragment) fragment).getPosType());
		}
		// pos is one-based: tab index 2 sends "3". An unknown index sends empty tag and pos.
		EventTracker.buildAndSend("main", "main", tag, "1", pos, "", "", "page_clicks");
	}

	private void refreshWebFragment(Fragment fragment) {
		if (fragment instanceof CommonWebViewFragment) {
			((CommonWebViewFragment) fragment).resumeRefresh();
		}
	}

	@Override
	public void onBackPressed() {
		if (tabHost == null) {
			super.onBackPressed();
			return;
		}
		// On a non-home tab, back only returns to tab 0 and does not count toward exiting.
		if (tabHost.getCurrentTab() != 0) {
			selectTab(0);
		} else if (backPressCount++ < 1) {
			AppUtils.showToast(this, "再按一次就退出巧选VIP");
			getHandler().postDelayed(new Runnable() {
				public void run() {
					backPressCount = 0;
				}
			}, 2000);
		} else {
			// Exceptions from super are swallowed so the listener release and app restart still
			// happen.
			try {
				super.onBackPressed();
			} catch (Exception ignored) {
			}
			LoginStateListener.getInstance().release();
			Tao800Application.getInstance().restartApp();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCartCount();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this activity while the cart tab (index 2) is visible reloads the cart
		// page.
		if (tabHost.getCurrentTab() == 2) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("maintab-"+tabHost.getCurrentTab());
			if (fragment instanceof CommonWebViewFragment) {
				((CommonWebViewFragment) fragment).reloadWithoutReset();
			}
		}
	}

	/**
	 * 在购物车的tab上显示数字
	 */
	private void loadCartCount() {
		// Only logged-in users trigger a request; otherwise the badge keeps its current state.
		if (Tao800Application.isLoggedIn()) {
			Tao800Application.runInBackground(new Runnable() {
				@Override
				public void run() {
					NetworkWorker.getInstance().getAsync(ApiUrls.cartCountUrl, new NetworkWorker.ResultCallback() {
						@Override
						public void onResult(int statusCode, String result) {
							// Only a non-200 status together with an empty body clears the badge
							// here; any other response goes on to parsing.
							if (statusCode != 200 && TextUtils.isEmpty(result)) {
								updateCartBadge(0);
								return ;
							}
							try {
								JsonObjectWrapper json = new JsonObjectWrapper(result);
								if (json.hasKey("results")) {
									// A "results" key supplies the count; a missing key or a parse
									// exception falls through to 0.
									int cnt = json.getIntOrZero("results");
									updateCartBadge(cnt);
									return ;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							updateCartBadge(0);
						}
					}, new Object[0]);
				}
			});

		}
	}

	private void updateCartBadge(int n) {
		// 0 hides the badge, values above 99 show "99+", and others show the number, e.g. 7 → "7".
		if (n == 0) {
			setCartBadge("");
		} else if (n > 99) {
			setCartBadge("99+");
		} else {
			setCartBadge("" + n);
		}

	}

	public void setCartBadge(String badge) {
		if (tabHost != null) {
			if (!StringUtils.isEmpty(badge)) {
				// Index 2 is the cart tab throughout this class.
				tabHost.setCartNumVisible(2, true);
				tabHost.setCartNumSize(2, badge);
			} else {
				tabHost.setCartNumVisible(2, false);
			}
		}
	}

	/*******************************************************************
	 ************************** EventBus部分***************************
	 ******************************************************************/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void request(AppExitEvent event) {
		// The isFinishing check keeps a repeated exit event from finishing and restarting twice.
		if (!isFinishing()) {
			Tao800Application.finishActivities(-1);
			finish(); //关闭main activity
			Tao800Application.getInstance().restartApp();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void request(IntHolder holder) {
		// -1 asks for a fresh server count; any other value is shown directly.
		if (holder.value == -1) {
			loadCartCount();
		} else {
			updateCartBadge(holder.value);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
