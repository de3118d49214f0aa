/*
 * Shows a loading animation of five images rotating in a staggered sequence while a tip image
 * fades in and out. setLoading(true) starts one cycle unless a cycle is already running. The fifth
 * image's end listener restarts the cycle until the shared stopped flag is set. setLoading(false)
 * sets that flag and clears every running animation.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.R;

public class LoadingView extends RelativeLayout {

	private ImageView	imageView1;
	private ImageView	imageView2;
	private ImageView	imageView3;
	private ImageView	imageView4;
	private ImageView	imageView5;
	/**
	 * Read by the fifth image's end listener to decide whether to loop again.
	 */
	private boolean		stopped;
	private Context		context;
	private ImageView	tipText;
	private RelativeLayout rootLayout;

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layer_load_view,
				this);
		rootLayout = (RelativeLayout) findViewById(R.id.id_root_layout);
		imageView1 = (ImageView) findViewById(R.id.img_1);
		imageView2 = (ImageView) findViewById(R.id.img_2);
		imageView3 = (ImageView) findViewById(R.id.img_3);
		imageView4 = (ImageView) findViewById(R.id.img_4);
		imageView5 = (ImageView) findViewById(R.id.img_5);
		tipText = (ImageView) findViewById(R.id.tip_text);
	}

	/**
	 * Prevents a second setLoading(true) from starting a parallel chain of self-restarting cycles.
	 */
	private boolean	animating;

	public void setLoading(boolean isLoading) {
		try {
			if (isLoading) {
				stopped = false;
				if (!animating) {
					animating=true;
					startAnimations();
				}
			} else {
				// stopped is set before the animations are cleared, so any end callback that still
				// fires will not restart the loop.
				stopped = true;
				animating=false;

				if (imageView1 != null) {
					imageView1.clearAnimation();
				}
				if (imageView2 != null) {
					imageView2.clearAnimation();
				}
				if (imageView3 != null) {
					imageView3.clearAnimation();
				}
				if (imageView4 != null) {
					imageView4.clearAnimation();
				}
				if (imageView5 != null) {
					imageView5.clearAnimation();
				}
				if (tipText != null) {
					tipText.clearAnimation();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Animation getAnimationResource() {
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.load_view_rotate);
		// Keeps each image at its final rotation between cycles instead of snapping back.
		anim.setFillAfter(true);
		return anim;
	}

	private void startAnimations() {
		// The tip fades in, then its end listener starts the fade-out animation.
		final Animation textAnim = AnimationUtils.loadAnimation(context, R.anim.load_view_text_alpha_in);
		textAnim.setFillAfter(true);
		tipText.startAnimation(textAnim);
		textAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation textAnimOut = AnimationUtils.loadAnimation(context, R.anim.load_view_text_alpha_out);
				tipText.startAnimation(textAnimOut);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		Animation anim = getAnimationResource();
		imageView1.startAnimation(anim);
		Animation anim2 = getAnimationResource();
		// Offsets of 0, 100, 200, 300 and 400 ms stagger the images. All five share one resource,
		// so the fifth one ends last.
		anim2.setStartOffset(100);
		imageView2.startAnimation(anim2);
		Animation anim3 = getAnimationResource();
		anim3.setStartOffset(200);
		imageView3.startAnimation(anim3);
		Animation anim4 = getAnimationResource();
		anim4.setStartOffset(300);
		imageView4.startAnimation(anim4);
		Animation anim5 = getAnimationResource();
		anim5.setStartOffset(400);
		imageView5.startAnimation(anim5);
		// Only the last image's end restarts the whole cycle, so all five stay in step.
		anim5.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!stopped) {
					startAnimations();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public void setRootBackground(int color) {
		// Does nothing if the layout lacks id_root_layout.
		if(rootLayout != null){
			rootLayout.setBackgroundColor(color);
		}
	}
}
