/*
 * Wraps a screen's content in a RelativeLayout with an optional title bar and an overlay layer for
 * loading and load-error states. The constructor inflates the title bar when asked, then the
 * content, then the load layer, and caches their views with findViewById so later setters can act
 * on them. The right-side text, the two right images, the message badge and the loading spinner
 * sit in ViewStubs that are inflated only on first use. setLoadStats records a state code and
 * switches the overlay to match, and isLoadStatsNormal reports whether the last code was 1001.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import unnamed.ImageLoader;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class BaseLayout extends RelativeLayout {
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageView titleImage;	// use when titleText is empty 
	private ImageView backButton;
	private ImageView rightFirstImage;
	private ImageView rightSecondImage;
	private TextView rightTextView;
	private TextView redPointText;

	private View titleBarBottomLine;

	private LinearLayout loadErrorLayer;
	private ImageView loadErrorImage;
	private TextView loadErrorTitle;
	private TextView refreshButton;

	private RelativeLayout loadLayout;
	private LoadingView loadingView;

	/**
	 * Held per instance, so setLoadStats on one BaseLayout changes isLoadStatsNormal only for that
	 * instance.
	 */
	private int loadStats = 1001;
	

	private	Context	context;

	/**
	 * layoutId is used only when contentView is null or there is no title bar. Without a title
	 * bar, contentView is ignored.
	 */
	public BaseLayout(Context context, int layoutId, View contentView, boolean hasTitleBar) {
		super(context);

		this.context	= context;

		inflateLayout(context, layoutId, contentView, hasTitleBar);
	}

	/**
	 * Children are added in order: title bar, content, load layer. Later children draw on top, so
	 * the load layer covers the content. Because it reuses contentParam, with a title bar it sits
	 * below the bar and leaves the bar usable.
	 */
	private void inflateLayout(Context context, int layoutId, View contentView, boolean hasTitleBar) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LayoutParams contentParam;

		if (hasTitleBar) {
			// Inflated with no parent, so the root's XML layout params are dropped and the params
			// passed to addView apply instead.
			View titleBar = layoutInflater.inflate(R.layout.base_layout, null);

			titleBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			addView(titleBar, titleBarLayoutParams);

			contentParam = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentParam.addRule(RelativeLayout.BELOW, R.id.base_layer_title_bar);
			
			if (null == contentView) {
				contentView	= layoutInflater.inflate(layoutId, null);
			}

			addView(contentView, contentParam);
		} else {
			// Inflating into this attaches the content directly and keeps its XML layout params.
			layoutInflater.inflate(layoutId, this);
			contentParam = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		View load	= layoutInflater.inflate(R.layout.load_data_stats, null);
		addView(load, contentParam);

		// These lookups search every child added above. Title-bar views can be null when their ids
		// are in none of the inflated layouts, which is why most setters check for null.
		titleText	= (TextView) findViewById(R.id.title_text_in_base_title_bar);
		titleImage	= (ImageView) findViewById(R.id.title_img);
		backButton	= (ImageView) findViewById(R.id.back_btn_in_base_title_bar);
		loadErrorLayer = (LinearLayout)findViewById(R.id.layer_load_error);

		titleBar			= (RelativeLayout) findViewById(R.id.base_title_bar);

		loadErrorImage = (ImageView) findViewById(R.id.img_load_error);
		loadErrorTitle = (TextView) findViewById(R.id.title_load_error);
		refreshButton = (TextView) findViewById(R.id.refresh_btn_load_error);

		titleBarBottomLine = (View)findViewById(R.id.base_title_bar_bottom_line);

	if (hasTitleBar) {
			bindBackButton(context);
		}
	}

	/**
	 * By default the back button finishes the Activity resolved from the constructor's context.
	 * setBackButtonVisible can replace this listener.
	 */
	private void bindBackButton(final Context activityContext) {
		if (backButton != null) {
			backButton.setVisibility(VISIBLE);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.getActivity(activityContext).finish();
				}
			});
		}
	}

	/**
	 * A non-empty title shows the text and hides the image. An empty title keeps any text already
	 * shown and falls back to the image only when no text is set. For example, setTitle("A")
	 * followed by setTitle("") leaves "A" visible. titleText and titleImage are used without null
	 * checks, so a title bar is needed.
	 */
	public void setTitle(String title) {
	if (!StringUtils.isEmpty(title)) {
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);

		titleImage.setVisibility(View.GONE);
	}else{
		if(!StringUtils.isEmpty(titleText.getText().toString())){
			return;
		}
			titleText.setVisibility(View.GONE);
			titleImage.setVisibility(View.VISIBLE);
		}
	}

	public void setTitleBarVisible(boolean show) {
		if (titleBar != null)
			titleBar.setVisibility(show ? VISIBLE : GONE);
	}

	public View getBaseTitleView(){
		return titleBar;
	}

	public void setMainTitleTextClick(OnClickListener listener) {
		if (listener != null && titleText != null) {
			titleText.setOnClickListener(listener);
		}
	}

	public void setRightText(final String text, final int colorResId, final OnClickListener listener) {
		// Posted to the UI thread's queue, so the stub lookup and inflation run later. Several
		// calls run in the order they were made.
		post(new Runnable() {
			@Override
			public void run() {
				if (rightTextView == null) {
					// A ViewStub can inflate only once and leaves the hierarchy afterwards, so the
					// null check on rightTextView keeps this inflation to the first run.
					ViewStub rightTextStub = (ViewStub) findViewById(R.id.stub_right_text);
					rightTextView = (TextView) rightTextStub.inflate().findViewById(R.id.title_bar_right_text);
				}

				if (StringUtils.isEmpty(text)) {
					rightTextView.setVisibility(View.GONE);
				} else {
					rightTextView.setVisibility(View.VISIBLE);
					rightTextView.setText(text);

					// 0 and -1 both mean "keep the current colour". Any other value is resolved as
					// a colour resource.
					if (colorResId != 0 && colorResId != -1) {
						rightTextView.setTextColor(context.getResources().getColor(colorResId));
					}
					// A null listener leaves any earlier click listener in place.
					if (listener != null) {
						rightTextView.setOnClickListener(listener);
					}
				}
			}
		});
	}

	public void setRightShareBtn(boolean isTuanlibi, OnClickListener listener) {
		setTitleBarImageBtn(isTuanlibi ? R.drawable.share_btn_with_money : R.drawable.share_btn_normal, listener);
	}

	public void setTitleBarImageBtn(int drawableBtn, final OnClickListener listener) {
		showTitleBarImage("", drawableBtn, "", listener);
	}

	public void setTitleBarImageBtn(String url, String tag, final OnClickListener listener) {
		showTitleBarImage(url, -1, tag, listener);
	}

	/**
	 * Picks the slot for the image. If the first slot does not exist yet, it is inflated and used.
	 * If it exists and its tag equals this tag, it is reused. Otherwise the second slot is used.
	 * For example, tag "a" goes first, "b" goes second, "a" again updates the first, and "c"
	 * overwrites the second. Drawable-only calls pass "", which never matches, so after the first
	 * one they all land in the second slot.
	 */
	private void showTitleBarImage(final String url, final int drawableBtn, final String tag, final OnClickListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (rightFirstImage == null) {
					ensureRightImage(true); 
					bindTitleBarImage(rightFirstImage, url, drawableBtn, tag, listener);
				} else {
					if (matchesTitleBarTag(rightFirstImage, tag)) {
						bindTitleBarImage(rightFirstImage, url, drawableBtn, tag, listener);
					} else {
						if (rightSecondImage == null) {
							ensureRightImage(false);
						}
						bindTitleBarImage(rightSecondImage, url, drawableBtn, tag, listener);
					}
				}
			}
		});
	}

	/**
	 * This is false for an empty or null tag and for an untagged view. Tags are compared by their
	 * string form.
	 */
	private boolean matchesTitleBarTag(View targetView, String tag) {
		return !AppUtils.isEmptyOrNull(tag) 
		       && targetView != null 
			   && targetView.getTag(R.id.tag_title_bar_icon) != null 
		       && !AppUtils.isEmptyOrNull(targetView.getTag(R.id.tag_title_bar_icon).toString()) 
			   && tag.equals(targetView.getTag(R.id.tag_title_bar_icon).toString());
	}

	/**
	 * When isFirst is true but the first image already exists, control falls to the else-if and
	 * the second stub is inflated instead.
	 */
	private void ensureRightImage(boolean isFirst) {
		if (isFirst && rightFirstImage == null) {
			ViewStub firstImageStub = (ViewStub) findViewById(R.id.stub_right_first_image);
			View inflatedView = firstImageStub.inflate();
			rightFirstImage = (ImageView) inflatedView.findViewById(R.id.right_first_image_in_base_title_bar);
		} else if (rightSecondImage == null) {
			ViewStub secondImageStub = (ViewStub) findViewById(R.id.stub_right_second_image);
			View inflatedView = secondImageStub.inflate();
			rightSecondImage = (ImageView) inflatedView.findViewById(R.id.right_second_image_in_base_title_bar);
		}
	}

	/**
	 * The image source is chosen in order: a non-empty URL, then drawableBtn unless it is -1, then
	 * the default icon. An empty tag leaves the view's previous tag unchanged, and a null listener
	 * keeps the old listener.
	 */
	private void bindTitleBarImage(ImageView targetImage, String url, int drawableBtn, String tag, final OnClickListener listener) {
		if (!AppUtils.isEmptyOrNull(url)) {
			ImageLoader.displayImage(targetImage, url, ImageView.ScaleType.FIT_XY);
		} else if (drawableBtn != -1) {
			targetImage.setImageResource(drawableBtn);			
		} else {
			targetImage.setImageResource(R.drawable.icon);
		}
		
		if (!AppUtils.isEmptyOrNull(tag)) {
			targetImage.setTag(R.id.tag_title_bar_icon, tag);
		}
		targetImage.setVisibility(VISIBLE);
		if (listener != null) {
			targetImage.setOnClickListener(listener);
		}
	}
	
	public void setTitleBarBottomLineVisible(int visibility){
		if(titleBarBottomLine != null) {
			titleBarBottomLine.setVisibility(visibility);
		}
	}

	/**
	 * Both arguments are colour resource ids resolved through the context's resources, not colour
	 * values.
	 */
	public void setTitleBarColor(int resourceBg, int colortext){
		if(titleBar != null) {
			titleBar.setBackgroundColor(context.getResources().getColor(resourceBg));
			}
		if(titleText != null) {
			titleText.setTextColor(context.getResources().getColor(colortext));
			}
	}

	/**
	 * Hiding the button does not remove its listener. A null listener keeps the default finish
	 * behaviour.
	 */
	public void setBackButtonVisible(boolean isVisible, final OnClickListener listener) {
		if (backButton != null) {
			backButton.setVisibility(isVisible ? VISIBLE : GONE);
			if (isVisible && listener != null) {
				backButton.setOnClickListener(listener);
			}
		}
	}
	
	
	/**
	 * The badge is inflated from its stub on the first posted run. A count of 0 hides it, and any
	 * other value shows it: 5 shows "5" and 150 shows "99+".
	 */
	public void setMessageCount(final int count){
		post(new Runnable() {
			@Override
			public void run() {
				if(redPointText == null ){
					ViewStub stub = (ViewStub) findViewById(R.id.stub_right_first_image_red_point);
					redPointText = (TextView)stub.inflate().findViewById(R.id.tv_message_num);
				}
				
				if (count == 0) {
					redPointText.setVisibility(View.GONE);
				} else {
					String countStr = count > 99 ? "99+" : count + "";
					redPointText.setText(countStr);
					redPointText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The code is stored before the switch, so an unrecognised code changes isLoadStatsNormal but
	 * no view. 1001 clears both the error layer and the spinner. 1002 inflates the spinner first,
	 * because setLoadingVisible does nothing until loadLayout exists.
	 */
	public void setLoadStats(int loadStats){
		this.loadStats = loadStats;

		switch(loadStats){
		case 1001:
			hideLoadError();
			setLoadingVisible(false);
			break;
		case 1002:
			hideLoadError();
			showLoadingView();
			setLoadingVisible(true);
			break;
		case 1003:	// handled the same as 1004
		case 1004:
			showLoadError("稍等！攻城狮正在攻克此问题…", R.drawable.base_layout_load_server_error_img);
			setLoadingVisible(false);
			break;
		case 1005:
			showLoadError("哎呀！网络加载遇到点问题…", R.drawable.base_layout_load_net_error_img);
			setLoadingVisible(false);
			break;
		case 1006:
				showLoadError("暂无消息通知…", R.drawable.base_layout_load_no_msg);
				setLoadingVisible(false);
				// Only this state hides the refresh button. The other error states show it again.
				this.refreshButton.setVisibility(View.GONE);
				break;
		default:
			break;
		}
	}
	
	
	/**
	 * Inflates the loading stub only once and keeps both the layout and the LoadingView it
	 * contains.
	 */
	private void showLoadingView() {
		if (loadLayout == null) {
			ViewStub loadStub = (ViewStub) findViewById(R.id.stub_loading);
			View loadStubView = loadStub.inflate();
			loadLayout = (RelativeLayout)loadStubView.findViewById(R.id.rl_load_layout);
			loadingView = (LoadingView)loadStubView.findViewById(R.id.loading_view);
		}
	}
	
	
	/**
	 * Has no effect until showLoadingView has run, so calling it with true before state 1002 shows
	 * nothing.
	 */
	public void setLoadingVisible(boolean isVisible){
		if (loadLayout != null) {
			loadingView.setLoading(isVisible);
			loadLayout.setVisibility(isVisible ? VISIBLE : GONE);
		}
	}

	public boolean isLoadStatsNormal() {
		return loadStats == 1001;
	}
	
	/**
	 * The callback that setOnLoadErrorListener attaches to the refresh button.
	 */
	public interface OnLoadErrorListener {
		void onRetry();
	}

	/**
	 * Every error state reuses the same layer, swaps its image and title and shows the refresh button.
	 */
	private void showLoadError(String title, int drawableId){
		this.loadErrorLayer.setVisibility(View.VISIBLE);
		this.refreshButton.setVisibility(View.VISIBLE);
		// consumes clicks so they do not reach the views underneath
		this.loadErrorLayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}

		});

		// The image and title are set after the layer is made visible. Both are replaced on every
		// error state.
		this.loadErrorImage.setImageResource(drawableId);
		this.loadErrorTitle.setText(title);
	}

	/**
	 * Only the layer is hidden. The refresh button keeps its visibility until the next
	 * showLoadError.
	 */
	private void hideLoadError(){
		this.loadErrorLayer.setVisibility(View.GONE);
	}

	/**
	 * The click calls listener directly, so listener must be non-null. Nothing happens if the load
	 * layer lacks a refresh button.
	 */
	public void setOnLoadErrorListener(final OnLoadErrorListener listener) {
		if (refreshButton != null) {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRetry();
				}
			});
		}
	}
}
