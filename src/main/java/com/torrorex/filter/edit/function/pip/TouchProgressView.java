/*
 * Wraps a 0 to 100 ProgressBar that is changed by dragging sideways anywhere on the view, and
 * reports the value through ProgressListener while dragging and again when the touch ends.
 */
package com.torrorex.filter.edit.function.pip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torrorex.filter.R;

public class TouchProgressView extends LinearLayout {

    ProgressBar progressBar;

    /**
     * After the first move, downX holds the previous move position rather than the touch-down
     * point.
     */
    float downX;
    float lastX;

    ProgressListener listener;

    public TouchProgressView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_touch_progress,this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
    }

    public void setProgressListener(ProgressListener l) {
        this.listener = l;
    }

    /**
     * Setting the value in code reports a change and a finish at once.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(progress);
            listener.onProgressFinished(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onProgressFinished(progressBar.getProgress());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                // Takes half the horizontal move since the last event, truncated: a 30 px step
                // adds 15, while a 1.5 px step adds 0 and is lost because downX still advances.
                float deltaX = (lastX - downX) / 2;
                downX = lastX;

                int progress = progressBar.getProgress();
                int newProgress = progress + (int)deltaX;
                // ProgressBar keeps the value within 0 to 100, so the listener gets the clamped
                // value read back.
                progressBar.setProgress(newProgress);

                if (listener != null) {
                    listener.onProgressChanged(progressBar.getProgress());
                }
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view, so moves and
        // the release arrive.
        return true;
    }

    public interface ProgressListener {
        void onProgressChanged(int progress);
        void onProgressFinished(int progress);
    }
}
