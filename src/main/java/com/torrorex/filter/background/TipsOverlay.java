/*
 * Shows a small floating thumbnail of a new image in the bottom-left corner of the screen, then
 * fades it out and removes it. The public calls only post messages to OverlayHandler, which makes
 * every change to the single tipsView. MSG_SHOW replaces any current view, adds the new one and
 * schedules MSG_HIDE after 3.5 seconds. MSG_HIDE starts a chain of MSG_FADE steps that lowers the
 * alpha and finally posts MSG_REMOVE, which detaches the view and recycles its bitmap. Tapping the
 * thumbnail removes it and opens the editor on that path; the close button only removes it.
 */
package com.torrorex.filter.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.util.ImageUtils;

public class TipsOverlay {

    /**
     * These codes are read only by OverlayHandler. MSG_HIDE has the same value as
     * MediaManagerService.MSG_SHOW_TIPS, but the two go to different Handlers.
     */
    private static final int MSG_HIDE = 0x65;
    private static final int MSG_SHOW = 0x64;
    private static final int MSG_FADE = 0x66;
    private static final int MSG_REMOVE = 0x67;

    private Context context;
    private WindowManager windowManager;
    private TipsViewHolder tipsView;
    /**
     * Built with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper, which must exist.
     */
    private OverlayHandler handler;

    public TipsOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        handler = new OverlayHandler();
    }

    public void showTips(String path) {
        Message msg = new Message();
        msg.what = MSG_SHOW;
        msg.obj = path;
        handler.sendMessage(msg);
        Log.i("qq123", "MEDIA_TIPS_HANDLER_SHOW:" + msg.obj);
    }

    public void hideTips() {
        handler.sendEmptyMessage(MSG_HIDE);
        Log.i("qq123", "MEDIA_TIPS_HANDLER_HIDE:");
    }

    /**
     * Places a 90 by 160 dp window at the bottom-left with a 16 dp margin. With a screen height of
     * 1920 px, a window height of 320 px and a margin of 32 px, y = 1920 - 320 - 32 = 1568.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int margin = DensityUtil.dip2px(context, 16.0F);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = 1;
        // The window never takes focus and passes outside touches through, so the app underneath
        // stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = DensityUtil.dip2px(context, 90.0F);
        params.height = DensityUtil.dip2px(context, 160.0F);
        params.x = margin;
        params.y = DensityUtil.getScreenHeight(context) - params.height - margin;
        return params;
    }

    /**
     * Returns null when the bitmap cannot be loaded or is already recycled; MSG_SHOW then adds
     * nothing and schedules no hide.
     */
    private TipsViewHolder createTipsView(final String path) {
        Bitmap bitmap = ImageUtils.loadBitmap(context, path, 480000L);
        if (bitmap == null || bitmap.isRecycled()) return null;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.float_media_tips, null);
        TipsViewHolder holder = new TipsViewHolder(view);
        holder.bitmap = bitmap;
        holder.imageView.setImageBitmap(holder.bitmap);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is only posted here, so it runs after this click handler and the editor
                // launch.
                handler.sendEmptyMessage(MSG_REMOVE);
                openEditor(path);
            }
        });
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(MSG_REMOVE);
            }
        });
        return holder;
    }

    private void openEditor(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(context, MainEditActivity.class);
            intent.putExtra("intent_path_edit_image", path);
            // NEW_TASK is required because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("file://" + path));
            context.startActivity(intent);
        }
    }

    @SuppressLint("HandlerLeak")
    private class OverlayHandler extends Handler {
        int alpha = 1000;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {

                // Without overlay permission on API 23 or later, MSG_SHOW is dropped and nothing
                // is scheduled.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                    //没有Overlay权限 肯定不会展示悬浮窗
                } else {
                    // Any view still attached is removed and its bitmap recycled first, so this
                    // overlay never has more than one thumbnail attached.
                    if (tipsView != null) {
                        windowManager.removeView(tipsView.root);
                        if (tipsView.bitmap != null) {
                            tipsView.bitmap.recycle();
                        }
                        tipsView = null;
                    }
                    tipsView = createTipsView((String) msg.obj);
                    if (tipsView != null) {
                        try {
                            windowManager.addView(tipsView.root, createLayoutParams());
                            // 消息延时
                            sendEmptyMessageDelayed(MSG_HIDE, 3500);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                }

            } else if (msg.what == MSG_HIDE) {
                // Clearing pending fades makes a repeated hide restart from full opacity instead
                // of running two fade chains at once.
                removeMessages(MSG_FADE);
                alpha = 1500;
                sendEmptyMessageDelayed(MSG_FADE, 0);
            } else if (msg.what == MSG_FADE) {
                // Each step lowers alpha by 25 out of 1500 every 25 ms. It takes 60 steps, about
                // 1.5 seconds, to reach 0 and post MSG_REMOVE. If the view is already gone, the
                // chain stops without rescheduling.
                alpha -= 25;
                if (tipsView != null) {
                    if (alpha <= 0) {
                        alpha = 0;
                        sendEmptyMessageDelayed(MSG_REMOVE, 0);
                    } else {
                        tipsView.root.setAlpha(alpha / 1500.0f);
                        sendEmptyMessageDelayed(MSG_FADE, 25);
                    }
                }
            } else if (msg.what == MSG_REMOVE) {
                // The null check makes a second MSG_REMOVE, for example from a click during the
                // fade, do nothing.
                if (tipsView != null) {
                    windowManager.removeView(tipsView.root);
                    if (tipsView.bitmap != null) {
                        tipsView.bitmap.recycle();
                    }
                    tipsView = null;
                }
            }
        }
    }

    /**
     * Keeps the inflated root, its image and close views, and the shown bitmap so it can be
     * recycled when the view is removed.
     */
    private class TipsViewHolder {
        View root;
        ImageView imageView;
        ImageView closeButton;
        Bitmap bitmap;

        public TipsViewHolder(View view) {
            root = view;
            this.imageView = (ImageView) view.findViewById(R.id.iv_image);
            this.closeButton = (ImageView) view.findViewById(R.id.iv_close);
        }

    }

}
