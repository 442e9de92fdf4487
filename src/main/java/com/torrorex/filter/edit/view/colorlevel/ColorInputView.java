/*
 * Draws a horizontal bar with three draggable thumbs for the input black point, white point and
 * gamma, and shows a small value popup while a thumb is held. inputLow and inputHigh (0 to
 * maxValue) and gamma are turned into x positions by the layout*Thumb methods, and moveThumb runs
 * the reverse mapping while dragging. A gesture goes down, move, up: down picks the thumb and
 * shows the popup, move repositions the thumb and updates its value, and up hides the popup and
 * reports the final value. Each step calls the OnOutputChangeListener if one is set.
 */
package com.torrorex.filter.edit.view.colorlevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.filter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入选择器
 */
public class ColorInputView extends RelativeLayout {
	public final static String TAG_BG = "TAG_INPUT_BG";
	public final static String TAG_LEFT = "TAG_INPUT_LEFT";
	public final static String TAG_RIGHT = "TAG_INPUT_RIGHT";
	public final static String TAG_GAMMA = "TAG_INPUT_GAMMA";
	View background;
	ImageView leftThumb;
	ImageView rightThumb;
	ImageView gammaThumb;

	int width;
	int height;
	int rangeWidth;

	int barThickness = 2;            // 线条粗细
	int paddingLeft = 40;            // 左边距
	int paddingRight = 40;           // 右边距
	int thumbSize = 80;

	/**
	 * Kept in the order left, gamma, right; activeIndex indexes this list, and findThumbAt scans
	 * it from the end.
	 */
	List<View> thumbs = new ArrayList<>();

	int maxValue = 255;
	float inputLow = 0;
	float inputHigh = 255;
	float gamma = 1.0f;

	float downX;
	float downY;

	private boolean dragging = false;

	private int touchSlop = 10;
	/**
	 * Index into thumbs of the thumb being touched, or -1 when none is held; it is cleared on
	 * touch up.
	 */
	int activeIndex = -1;
	int popupSize = 100;
	TextView popupText;
	private PopupWindow popupWindow;

	OnOutputChangeListener touchListener;
	boolean layoutDone;

	public ColorInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = new View(context);
		background.setTag(TAG_BG);
		background.setBackgroundColor(0x99ffffff);
		addView(background);
		leftThumb = new ImageView(context);
		leftThumb.setTag(TAG_LEFT);
		leftThumb.setImageResource(R.drawable.bg_color_level_left_radiu_shape);
		leftThumb.setPadding(20, 20, 20, 20);
		addView(leftThumb);
		rightThumb = new ImageView(context);
		rightThumb.setTag(TAG_RIGHT);
		rightThumb.setImageResource(R.drawable.bg_color_level_right_radiu_shape);
		rightThumb.setPadding(20, 20, 20, 20);
		addView(rightThumb);
		gammaThumb = new ImageView(context);
		gammaThumb.setTag(TAG_GAMMA);
		gammaThumb.setImageResource(R.drawable.bg_color_level_gamma_radiu_shape);
		gammaThumb.setPadding(20, 20, 20, 20);
		addView(gammaThumb);

		thumbs.add(leftThumb);
		thumbs.add(gammaThumb);
		thumbs.add(rightThumb);

		createPopup();
	}

	public void setTouchListener(OnOutputChangeListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Stores the values and repositions the thumbs. Before the first layout, rangeWidth and the
	 * thumb widths are 0, so this placement is off, but the first onLayout lays the thumbs out
	 * again from the stored values.
	 */
	public void setValues(int inputLow, int inputHigh, float gamma) {
		this.inputLow = inputLow;
		this.inputHigh = inputHigh;
		this.gamma = gamma;
		layoutLeftThumb();
		layoutRightThumb();
		layoutGammaThumb();
	}

	private void layoutLeftThumb() {
		// Linear map from level to pixel. In a 600 px wide view, rangeWidth is 520, so inputLow
		// 128 lands at 128 / 255 * 520 + 40, about 301.
		int x = (int) (inputLow / maxValue * rangeWidth + paddingLeft);
		leftThumb.layout(x - leftThumb.getWidth() / 2, leftThumb.getTop(), x
				+ leftThumb.getWidth() / 2, leftThumb.getBottom());
	}

	private void layoutRightThumb() {
		int x = (int) (inputHigh / maxValue * rangeWidth + paddingLeft);
		rightThumb.layout(x - rightThumb.getWidth() / 2, rightThumb.getTop(),
				x + rightThumb.getWidth() / 2, rightThumb.getBottom());
	}

	private void layoutGammaThumb() {
		// width spans from the left thumb to the right thumb, and top is the left thumb's centre
		// x. Gamma above 1 moves the thumb from the midpoint toward the left thumb, reaching it at
		// 10; gamma at or below 1 moves it toward the right thumb, reaching it at 0. With width
		// 520 and top 40, gamma 1 gives 300, 5.5 gives 170 and 0.5 gives 430.
		int width = rightThumb.getLeft() - leftThumb.getLeft();
		int x = 0;

		int top = leftThumb.getLeft() + leftThumb.getWidth() / 2;
		if (gamma > 1) {
			float per = (gamma - 1) / (10 - 1);
			x = (int) ((float) (width / 2) - (float) (width / 2) * per + top);
		} else {
			x = (int) ((float) width - (float) width * gamma / 2 + top);
		}

		gammaThumb.layout(x - gammaThumb.getWidth() / 2, gammaThumb.getTop(),
				x + gammaThumb.getWidth() / 2, gammaThumb.getBottom());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		height = this.getHeight();
		width = this.getWidth();

		rangeWidth = width - paddingLeft - paddingRight;
		// Children are placed by tag only on the first pass, so later passes keep the positions
		// set by touch and setValues instead of snapping the thumbs back. rangeWidth above is
		// still refreshed on every pass.
		if (!layoutDone) {
			layoutDone = true;
			for (int j = 0; j < this.getChildCount(); j++) {
				View v = this.getChildAt(j);
				if (TAG_BG.equals(v.getTag())) {
					v.layout(paddingLeft, height / 2 - barThickness / 2,
							rangeWidth + paddingLeft, height / 2 + barThickness
									/ 2);
				} else if (TAG_LEFT.equals(v.getTag())) {
					v.layout(background.getLeft() - thumbSize / 2, height / 2
							- thumbSize / 2, background.getLeft() + thumbSize
							/ 2, height / 2 + thumbSize / 2);
				} else if (TAG_RIGHT.equals(v.getTag())) {

					v.layout(background.getRight() - thumbSize / 2, height / 2
							- thumbSize / 2, background.getRight() + thumbSize
							/ 2, height / 2 + thumbSize / 2);
				} else if (TAG_GAMMA.equals(v.getTag())) {
					v.layout(background.getLeft() + background.getWidth() / 2
							- thumbSize / 2, height / 2 - thumbSize / 2,
							background.getLeft() + background.getWidth() / 2
									+ thumbSize / 2, height / 2 + thumbSize / 2);
				}
			}
			layoutLeftThumb();
			layoutRightThumb();
			layoutGammaThumb();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float currentX = event.getX();
		final float currentY = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown(currentX, currentY);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			onTouchMove(currentX, currentY);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onTouchUp(currentX, currentY);
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture, so MOVE and UP events
		// arrive even when DOWN hit no thumb.
		return true;
	}

	private void onTouchDown(float currentX, float currentY) {
		dragging = false;
		downX = currentX;
		downY = currentY;
		
		// A thumb is looked up only when none is held, so a new finger going down during a drag
		// keeps the current thumb.
		if (activeIndex == -1) {
			activeIndex = findThumbAt(downX, downY);
		}
		if (activeIndex != -1) {
			if (touchListener != null) {
				touchListener.onPress(thumbs.get(activeIndex));
			}
			showPopup(thumbs.get(activeIndex), getProByView());
		}

	}

	private void onTouchMove(float currentX, float currentY) {
		boolean check = isBeyondSlop(currentX, currentY);
		// dragging latches: once the finger has moved more than touchSlop (10 px) on either axis
		// since DOWN, it stays true until the next DOWN. moveThumb ignores every move before that.
		if (!dragging) {
			dragging = check;
		}
		moveThumb(currentX);
	}

	public void moveThumb(float x) {
		if (dragging && activeIndex >= 0 && activeIndex < thumbs.size()) {
			View thumb = thumbs.get(activeIndex);
			if (thumb != null) {
				if (TAG_LEFT.equals(thumb.getTag())) {
					// Keeps the black point a gap short of the white thumb's centre, where the gap
					// is 2 levels in pixels: with rangeWidth 520 it is (int)(1040 / 255) = 4.
					int max = rightThumb.getLeft()
							+ rightThumb.getWidth()
							/ 2
							- (int) ((float) rangeWidth * 2 / (float) maxValue);
					if (x < paddingLeft) {
						x = paddingLeft;
					} else if (x > max) {
						x = max;
					}
					thumb.layout((int) (x - thumb.getWidth() / 2),
							thumb.getTop(),
							(int) (x + thumb.getWidth() / 2), thumb.getBottom());
					
					// Reverses layoutLeftThumb and truncates to a whole level: x 301 with
					// rangeWidth 520 gives (int)(261 / 520 * 255) = 127.
					inputLow = (int) ((x - paddingLeft) / rangeWidth * maxValue);
					updatePopup(thumb, String.valueOf((int) inputLow));
					if (touchListener != null) {
						touchListener.onMove(thumb, inputLow);
					}
					// The gamma thumb is placed again from the unchanged gamma, so it keeps its
					// relative spot between the moved ends.
					layoutGammaThumb();
				} else if (TAG_RIGHT.equals(thumb.getTag())) {
					int min = leftThumb.getLeft()
							+ leftThumb.getWidth()
							/ 2
							+ (int) ((float) rangeWidth * 2 / (float) maxValue);
					if (x < min) {
						x = min;
					} else if (x > paddingLeft + rangeWidth) {
						x = paddingLeft + rangeWidth;
					}
					inputHigh = (int) ((x - paddingLeft) / rangeWidth * maxValue);
					updatePopup(thumb, String.valueOf((int) inputHigh));
					thumb.layout((int) (x - thumb.getWidth() / 2),
							thumb.getTop(),
							(int) (x + thumb.getWidth() / 2), thumb.getBottom());
					if (touchListener != null) {
						touchListener.onMove(thumb, inputHigh);
					}
					layoutGammaThumb();
				} else if (TAG_GAMMA.equals(thumb.getTag())) {

					int width = rightThumb.getLeft() - leftThumb.getLeft();
					int left = leftThumb.getLeft() + leftThumb.getWidth() / 2;
					int right = rightThumb.getLeft()
							+ rightThumb.getWidth() / 2;

					// left and right are the centres of the end thumbs. An x outside them is
					// pulled back inside by the 2-level gap rather than onto the end thumb.
					if (x < left) {
						x = left
								+ (int) ((float) rangeWidth * 2 / (float) maxValue);
					} else if (x > right) {
						x = right
								- (int) ((float) rangeWidth * 2 / (float) maxValue);
					}
					// Inverse of layoutGammaThumb. The right half maps linearly from 1 at the
					// midpoint to 0 at the right thumb, and the left half from 1 to 10 at the left
					// thumb. With left 40 and width 520, x 170 gives (260 - 130) / 260 * 9 + 1 =
					// 5.5.
					if (x >= left + width / 2) {

						gamma = (float) (right - x) / (float) (width / 2);
					} else {
						gamma = (float) ((float) (width / 2 - (x - left)) / (float) (width / 2))
								* 9.0f + 1;
					}
					// The popup shows at most four characters, so 1.2345 appears as "1.23".
					String out = String.valueOf(gamma);
					if (out.length() > 4) {
						out = out.substring(0, 4);
					}
					updatePopup(thumb, out);
					thumb.layout((int) (x - thumb.getWidth() / 2),
							thumb.getTop(),
							(int) (x + thumb.getWidth() / 2), thumb.getBottom());
					if (touchListener != null) {
						touchListener.onMove(thumb, gamma);
					}
				}
			}
		}
	}

	private void onTouchUp(float currentX, float currentY) {
		// onRelease and hiding the popup happen whenever a thumb is held. activeIndex is cleared
		// either way.
		if (activeIndex >= 0 && activeIndex < thumbs.size()) {
			View thumb = thumbs.get(activeIndex);
			hidePopup();
			if (touchListener != null) {
				float level = 0;
				if (TAG_LEFT.equals(thumb.getTag())) {
					level = inputLow;
				} else if (TAG_RIGHT.equals(thumb.getTag())) {
					level = inputHigh;
				} else if (TAG_GAMMA.equals(thumb.getTag())) {
					level = gamma;
				}
				touchListener.onRelease(thumb, level);
			}
		}
		activeIndex = -1;
	}

	private int findThumbAt(float x, float y) {
		int index = -1;
		// Scans from the end, so where thumbs overlap the right thumb wins, then gamma, then left.
		// Returns -1 when the point hits no thumb.
		for (int i = thumbs.size() - 1; i >= 0; i--) {
			View thumb = thumbs.get(i);
			if (x <= thumb.getRight() && x >= thumb.getLeft()
					&& y <= thumb.getBottom() && y >= thumb.getTop()) {
				index = i;
				break;
			}
		}
		return index;
	}

	private boolean isBeyondSlop(float x, float y) {
		if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
			return true;
		}
		return false;
	}

	private void createPopup() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.edit_color_balance_popup,
				null);

		popupText = (TextView) popupView.findViewById(R.id.text);
		popupWindow = new PopupWindow(popupView, popupSize, popupSize, false);
		popupWindow.setAnimationStyle(R.style.edit_fade_animation);
	}

	private void showPopup(View anchor, String name) {
		popupText.setText(name);
		// The offsets centre the popup over a thumbSize-wide thumb (-50 + 40 = -10) and lift it
		// from below the anchor to 15 px above the thumb's top.
		popupWindow.showAsDropDown(anchor, -popupSize / 2 + thumbSize / 2,
				-popupSize - thumbSize - 15);
	}

	private void hidePopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		hidePopup();
		super.onDetachedFromWindow();
	}

	private void updatePopup(View anchor, String name) {
		popupText.setText(name);
		// A width and height of -1 keep the popup's current size while moving it to follow the
		// anchor.
		popupWindow.update(anchor, -1, -1);
	}

	/**
	 * Needs a valid activeIndex, and formats the held thumb's value the same way moveThumb does
	 * for the popup.
	 */
	private String getProByView() {
		View view = thumbs.get(activeIndex);
		String result = "";
		if (TAG_LEFT.equals(view.getTag())) {
			result = String.valueOf((int) inputLow);
		} else if (TAG_RIGHT.equals(view.getTag())) {
			result = String.valueOf((int) inputHigh);
		} else if (TAG_GAMMA.equals(view.getTag())) {
			result = String.valueOf(gamma);
			if (result.length() > 4) {
				result = result.substring(0, 4);
			}
		}
		return result;
	}

}
