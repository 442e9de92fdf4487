/*
 * Covers the parts of the view outside the fitted photo with four black views. It uses the same
 * aspect-fit calculation as LensBlurView, so the bars line up with the displayed image. The
 * constructor reads the photo size once, and each layout pass recomputes the fit and sizes the
 * bars.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class ShadeMaskLayout extends RelativeLayout {

	int viewWidth;
	int viewHeight;
	float scale;
	int imageWidth;
	int imageHeight;
	int offsetX;
	int offsetY;
	int imageLeft;
	int imageTop;
	int imageRight, imageBottom;

	int sourceWidth, sourceHeight;

	View leftMask;
	View topMask;
	View rightMask;
	View bottomMask;

	public ShadeMaskLayout(Context context, BlurBitmaps state) {
		super(context);


		sourceWidth = state.getOriginal().getWidth();
		sourceHeight = state.getOriginal().getHeight();

		leftMask = new View(context);
		topMask = new View(context);
		rightMask = new View(context);
		bottomMask = new View(context);

		leftMask.setBackgroundColor(0xFF000000);
		topMask.setBackgroundColor(0xFF000000);
		rightMask.setBackgroundColor(0xFF000000);
		bottomMask.setBackgroundColor(0xFF000000);

		addView(leftMask);
		addView(topMask);
		addView(rightMask);
		addView(bottomMask);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		viewWidth = getWidth();
		viewHeight = getHeight();

		// dst = src * scale
		if(((float)viewWidth / viewHeight) > ((float)sourceWidth / sourceHeight)) {
			scale = (float)viewHeight / (float)sourceHeight;
		}
		else {
			scale = (float)viewWidth / (float)sourceWidth;
		}

		imageWidth = (int)(sourceWidth * scale);
		imageHeight = (int)(sourceHeight * scale);
		offsetX = (viewWidth - imageWidth) / 2;
		offsetY = (viewHeight - imageHeight) / 2;

		imageLeft = offsetX;
		imageTop = offsetY;
		imageRight = offsetX + imageWidth;
		imageBottom = offsetY + imageHeight;

		for(int i=0, len=this.getChildCount(); i < len; i++) {
			View child = getChildAt(i);
			// The left and right bars span the full height and the top and bottom bars the full
			// width, so they overlap at the corners; in the example the side bars have zero width,
			// and the top and bottom bars are each 555 tall.
			if(child == null) return;
			if(child == leftMask) {
				leftMask.layout(0, 0, imageLeft, viewHeight);
			}
			else if(child == topMask) {
				topMask.layout(0, 0, viewWidth, imageTop);
			}
			else if(child == rightMask) {
				rightMask.layout(imageRight, 0, viewWidth, viewHeight);
			}
			else if(child == bottomMask) {
				bottomMask.layout(0, imageBottom, viewWidth, viewHeight);
			}
		}

	}

}
