/*
 * A RelativeLayout popup for a collage cell: the constructor inflates its buttons and tags the
 * view, and each button click is passed to a MenuListener. The cell the menu acts on is held in
 * currentItem, which setItem or showForItem sets and which the filter click passes on. showAt sets
 * the layout params from a cell's rect and either adds the menu to the container or updates it in
 * place, while attachTo only adds it hidden. Register a listener with setMenuItemClickListener
 * first, or clicks do nothing.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;

public class CollageMenu extends RelativeLayout {

    /**
     * Set on this view in the constructor, so that showAt can look it up in the container to tell
     * whether the menu is already attached.
     */
    private static final String MENU_TAG = "menu";
    private MenuListener menuListener;
    private int defaultWidth;
    private int defaultHeight;
    private int screenWidth;
    /**
     * Only setItem assigns it, and showForItem goes through setItem; it stays null until then.
     */
    private CollageCell currentItem;

    public interface MenuListener {
        void onFilterClick(CollageCell item);
        void onAddPicClick();
        void onRotateClick();
        void onZoomInClick();
        void onZoomOutClick();
        void onResetClick();
    }

    public CollageMenu(Context context) {
        super(context);
        // 208×48 dp turned into pixels, used as the size only when the view has no layout params
        // yet.
        defaultWidth = DensityUtil.dip2px(context, 208.0F);
        defaultHeight = DensityUtil.dip2px(context, 48.0F);

        captureScreenWidth(context);

        LayoutInflater.from(context).inflate(R.layout.editor_menu_collage, this);
        this.setTag(MENU_TAG);

        bindClickListeners();
    }

    /**
     * Runs once from the constructor, so screenWidth keeps the display width from that moment and
     * showAt clamps against it.
     */
    private void captureScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public void hideAddPicButton() {
        findViewById(R.id.btn_add_pic).setVisibility(GONE);
    }

    public void hideFilterButton() {
        findViewById(R.id.btn_filter).setVisibility(GONE);
    }

    public void setMenuItemClickListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * Each handler checks menuListener at click time, so a listener set after construction is
     * still used. The filter click passes currentItem, which can be null.
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_filter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onFilterClick(currentItem);
                }
            }
        });
        findViewById(R.id.btn_add_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onAddPicClick();
                }
            }
        });
        findViewById(R.id.btn_rotation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onRotateClick();
                }
            }
        });
        findViewById(R.id.btn_zoom_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onZoomInClick();
                }
            }
        });
        findViewById(R.id.btn_zoom_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onZoomOutClick();
                }
            }
        });
        findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onResetClick();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void attachTo(RelativeLayout container) {
        // Keeps any existing params, else the default size, and leaves the menu INVISIBLE so that
        // showAt or toggleVisibility reveals it later.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LayoutParams(defaultWidth, defaultHeight);
        }
        container.addView(this, params);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Cells match by itemInfo.key, not by reference. The result is false while no item is set.
     */
    public boolean isSameItem(CollageCell item) {
        if (currentItem == null) {
            return false;
        }
        return item.itemInfo.key.equals(currentItem.itemInfo.key);
    }

    /**
     * INVISIBLE, unlike the GONE used by the hide*Button methods, keeps the menu's space in the
     * layout.
     */
    public void toggleVisibility() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setItem(CollageCell item) {
        currentItem = item;
    }

    public void showForItem(RelativeLayout container, RectF itemRect, CollageCell item) {
        setItem(item);
        showAt(container, itemRect);
    }

    /**
     * Places the menu along the bottom edge of the given rect, horizontally centered on it
     * and kept inside the screen when the rect is narrower than the menu.
     */
    public void showAt(RelativeLayout container, RectF itemRect) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LayoutParams(defaultWidth, defaultHeight);
        }

        // The menu's bottom lines up with the rect's bottom, so the menu sits inside the rect
        // using the view's current height.
        params.topMargin = (int) (itemRect.bottom - getHeight());
        if (itemRect.width() > getWidth()) {
            // Example: rect left 0, width 600, menu width 300 gives a left margin of 0 + (600 −
            // 300) / 2 = 150.
            params.leftMargin = (int) (itemRect.left + ((1.0f * itemRect.width() - 1.0f * getWidth()) / 2));
        } else {
            // Example with a 1080 px screen: rect left 1000, width 80, menu width 300 gives 1000 −
            // 110 = 890. The overflow is 890 + 300 − 1080 = 110, so the margin becomes 780. Rect
            // left 100, width 100 gives 100 − 100 = 0, which needs no change.
            int leftMargin = (int) (itemRect.left - ((1.0f * getWidth() - 1.0f * itemRect.width()) / 2));
            if (leftMargin < 0) {
                leftMargin = 0;
            } else {
                int overflow = leftMargin + getWidth() - screenWidth;
                if (overflow > 0) {
                    leftMargin = leftMargin - overflow;
                }
            }
            params.leftMargin = leftMargin;
        }

        // addView on a view that already has a parent throws an IllegalStateException, so a menu
        // already found by its tag only has its params updated.
        if (container.findViewWithTag(MENU_TAG) == null) {
            container.addView(this, params);
        } else {
            container.updateViewLayout(this, params);
        }
        setVisibility(View.VISIBLE);
    }

    public CollageCell getItem() {
        return currentItem;
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }
}
