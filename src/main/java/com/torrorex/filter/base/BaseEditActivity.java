/*
 * Base for edit screens: the engine's progress, completion and error callbacks become messages on
 * handler2 and reach onEditMessage, which subclasses override, on the looper of the thread that
 * built the activity. It also supplies a clamp helper and 180 ms vertical slide animations that
 * set the view's visibility only once the animation ends.
 */
package com.torrorex.filter.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torrorex.filter.edit.callback.AnimationEndAdapter;
import com.torrorex.photo.image.engine.EditCallback;

import java.lang.ref.WeakReference;

public class BaseEditActivity extends BaseActivity implements EditCallback {
	public static final String CACHE_TAG_MASK = "CACHE_TAG_MASK";

	protected static final int MSG_PROGRESS = 4401;
	protected static final int MSG_COMPLETE = 4402;
	protected static final int MSG_ERROR = 4403;
	protected static final int MSG_CANCEL = 4404;


	private class ActivityHandler extends Handler {
		private final WeakReference<BaseActivity> activityRef;
		private ActivityHandler(BaseActivity activity){
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			onEditMessage(msg);
		}
	}

	protected Handler handler2 = new ActivityHandler(this);

	protected void onEditMessage(Message msg) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Subclasses read the progress value from msg.arg1 in onEditMessage.
	 */
	@Override
	public void onProgress(int progress) {
		Message msg = new Message();
		msg.what = MSG_PROGRESS;
		msg.arg1 = progress;
		handler2.sendMessage(msg);
	}

	/**
	 * Only the message code is sent: neither the output path here nor the error code in onError
	 * reaches onEditMessage.
	 */
	@Override
	public void onComplete(String path) {
		handler2.sendEmptyMessage(MSG_COMPLETE);
	}

	@Override
	public void onError(int code) {
		handler2.sendEmptyMessage(MSG_ERROR);
	}

	/**
	 * Limits value to min..max, e.g. clamp(0, 100, 150) returns 100 and clamp(0, 100, -5) returns
	 * 0; if min exceeds max, max is returned for any value.
	 */
	protected int clamp(int min, int max, int value) {
		if (value >= min) {
			min = value;
		}

		return min <= max ? min : max;
	}

	public void slideView(View view, boolean show) {
		slideView(view, show, false);
	}

	public void slideView(View view, boolean show, boolean force) {
		if (!force) {
			// Parsed as (visible) == show, so the call returns early when the view is already in
			// the requested state; force skips this check.
			if (view.getVisibility() == View.VISIBLE == show) {
				return;
			}
		}

		float fromY;
		float toY;

		// Offsets are fractions of the view's own height: showing moves it up from one height
		// below its place, hiding moves it down by one height.
		if (show) {
			fromY = 1.0f;
			toY = 0.0f;
		} else {
			fromY = 0.0f;
			toY = 1.0f;
		}

		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		ani.setDuration(180);
		ani.setInterpolator(new AccelerateInterpolator());
		ani.setAnimationListener(new ViewAnimationListener(view, show));

		view.startAnimation(ani);
	}

	/**
	 * Sets the final visibility on end, so a hidden view becomes INVISIBLE and keeps its layout
	 * space; until then visibility is left as it was.
	 */
	private class ViewAnimationListener extends AnimationEndAdapter {
		View view;
		boolean show;

		ViewAnimationListener(View view, boolean show) {
			this.view = view;
			this.show = show;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (show) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			super.onAnimationEnd(animation);
		}
	}

	protected void slideViewIn(View view, boolean show) {
		slideViewIn(view, show, false);
	}

	/**
	 * Performs the same steps as slideView(View, boolean, boolean), including the early return.
	 */
	protected void slideViewIn(View view, boolean show, boolean force) {
		if (!force) {
			if (view.getVisibility() == View.VISIBLE == show) {
				return;
			}
		}

		float fromY;
		float toY;

		if (show) {
			fromY = 1.0f;
			toY = 0.0f;
		} else {
			fromY = 0.0f;
			toY = 1.0f;
		}

		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		ani.setDuration(180);
		ani.setInterpolator(new AccelerateInterpolator());
		ani.setAnimationListener(new ViewAnimationListener(view, show));

		view.startAnimation(ani);
	}
}
