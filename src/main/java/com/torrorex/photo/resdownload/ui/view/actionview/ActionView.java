package com.torrorex.photo.resdownload.ui.view.actionview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 标题栏上的操作按钮（菜单、关闭），图标由布局的 src 指定
 */
public class ActionView extends AppCompatImageView {

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
