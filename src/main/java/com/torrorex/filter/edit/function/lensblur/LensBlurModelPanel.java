/*
 * Builds the lens blur mode selector, three buttons for circle, linear and mirror, once and caches
 * it in panelView. The click handler is kept as the view's tag. It marks only the pressed button
 * as selected and reports that mode's key to the listener given at construction, which
 * LensBlurActivity uses to change the blur shape.
 */
package com.torrorex.filter.edit.function.lensblur;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;

/**
 * <p>景深效果-模式控制面板
 */
public class LensBlurModelPanel extends VisualToolPanel {
    private View panelView;

    public LensBlurModelPanel(Context context, ModelListener callback) {
        super(context, callback);
    }

    View createConfigView() {
        // Only the first call inflates and clicks the circle button, so the default mode is both
        // shown and sent to the listener; later calls return the cached view with the last choice
        // kept.
        if (null == panelView) {
            createMaskView();

            if (null != panelView) {
                // Reads back the handler stored as the tag in createMaskView.
                ModelButtonHandler handler = (ModelButtonHandler) panelView.getTag();
                handler.btnCircle.performClick();
            }
        }
        return panelView;
    }

    private void createMaskView() {
        panelView = inflater.inflate(R.layout.view_layout_blend_model, null);
        ModelButtonHandler handler = new ModelButtonHandler();
        handler.btnCircle = panelView.findViewById(R.id.btn_model_circle);
        handler.btnLinear = panelView.findViewById(R.id.btn_model_linear);
        handler.btnMirror = panelView.findViewById(R.id.btn_model_mirror);

        handler.btnCircle.setOnClickListener(handler);
        handler.btnLinear.setOnClickListener(handler);
        handler.btnMirror.setOnClickListener(handler);
        panelView.setTag(handler);
    }

    public static final String KEY_MODEL_CIRCLE = "MODEL_CIRCLE";
    public static final String KEY_MODEL_LINEAR = "MODEL_LINEAR";
    public static final String KEY_MODEL_MIRROR = "MODEL_MIRROR";

    class ModelButtonHandler implements View.OnClickListener {
        View btnCircle, btnLinear, btnMirror;

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_model_circle) {
                updateSelection(view.getId());
                ((ModelListener) callback).onModelChanged(KEY_MODEL_CIRCLE);
            } else if (view.getId() == R.id.btn_model_linear) {
                updateSelection(view.getId());
                ((ModelListener) callback).onModelChanged(KEY_MODEL_LINEAR);
            } else if (view.getId() == R.id.btn_model_mirror) {
                updateSelection(view.getId());
                ((ModelListener) callback).onModelChanged(KEY_MODEL_MIRROR);
            }
        }

        public void updateSelection(int selectedId) {
            // For any of the three ids exactly one button ends up selected and the other two are
            // cleared.
            btnCircle.setSelected(R.id.btn_model_circle == selectedId);
            btnLinear.setSelected(R.id.btn_model_linear == selectedId);
            btnMirror.setSelected(R.id.btn_model_mirror == selectedId);
        }
    }

    /**
     * Adds mode changes to the common tool callbacks; the callback given to the constructor is
     * cast to this type on every click, so it must implement it.
     */
    public interface ModelListener extends ToolCallback {
        void onModelChanged(String key);
    }
}
