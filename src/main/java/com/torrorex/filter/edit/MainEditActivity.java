package com.torrorex.filter.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.EditIntentKeys;
import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.core.HistoryListener;
import com.torrorex.filter.edit.model.LayerGroup;
import com.torrorex.filter.edit.model.LayerShape;
import com.torrorex.filter.edit.model.LayerTag;
import com.torrorex.filter.edit.view.logger.LoggerPopupView;
import com.torrorex.filter.edit.view.logger.OnLogSelectListener;
import com.torrorex.filter.share.ShareActivity;
import com.torrorex.filter.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit hub. It opens the photo given as "intent_path_edit_image" (or the file data Uri) as a
 * new EditHistory session, lists the edit functions, starts a tool with its function id and label,
 * and shows each step the tool adds. Undo, redo and the history list move through the steps; save
 * exports the current step and then offers it to ShareActivity.
 */
public class MainEditActivity extends BaseActivity implements View.OnClickListener, HistoryListener,
        EditGroupAdapter.OnGroupSelectedListener, OnLogSelectListener, FilterSaveTask.SaveCallback {

    private ImageView imageView;
    private View undoButton;
    private View redoButton;
    private TextView quickTab;
    private TextView filterTab;
    private RelativeLayout historyLayout;
    private EditGroupAdapter groupAdapter;
    private FunctionAdapter functionAdapter;
    private LoggerPopupView loggerPopup;
    private Bitmap shownBitmap;
    private boolean saving;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit);
        String path = readImagePath(getIntent());
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtil.showShortToastRes(this, R.string.get_photo_error);
            finish();
            return;
        }
        bindViews();
        EditHistory history = EditHistory.getInstance();
        history.addListener(this);
        // startSession hands step 0 to onHistoryBitmap
        history.startSession(context, path, getString(R.string.original));
        if (shownBitmap == null) {
            ToastUtil.showShortToastRes(this, R.string.get_photo_error);
            finish();
            return;
        }
        if (openOnFilters()) {
            showFilters();
        } else {
            showQuickFunctions();
        }
    }

    /**
     * MainEditFilterActivity opens on the filter functions instead of the quick functions.
     */
    protected boolean openOnFilters() {
        return false;
    }

    private String readImagePath(Intent intent) {
        String path = intent.getStringExtra(AlbumApi.EXTRA_PATH_EDIT_IMAGE);
        if (TextUtils.isEmpty(path)) {
            Uri data = intent.getData();
            if (data != null && (data.getScheme() == null || "file".equals(data.getScheme()))) {
                path = data.getPath();
            }
        }
        return path;
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        quickTab = (TextView) findViewById(R.id.tv_quick);
        filterTab = (TextView) findViewById(R.id.tv_filters);
        historyLayout = (RelativeLayout) findViewById(R.id.layout_history);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_history).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        quickTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        RecyclerView groupsView = (RecyclerView) findViewById(R.id.rv_groups);
        groupsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter = new EditGroupAdapter(context, EditFunctionRegistry.getInstance().getGroups(), this);
        groupsView.setAdapter(groupAdapter);

        RecyclerView functionsView = (RecyclerView) findViewById(R.id.rv_functions);
        functionsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        functionAdapter = new FunctionAdapter();
        functionsView.setAdapter(functionAdapter);

        loggerPopup = new LoggerPopupView(context, historyLayout, this);
    }

    private void showQuickFunctions() {
        groupAdapter.setSelectedPosition(-1);
        quickTab.setSelected(true);
        filterTab.setSelected(false);
        functionAdapter.setItems(EditFunctionRegistry.getInstance().getQuickFunctions());
    }

    private void showFilters() {
        groupAdapter.setSelectedPosition(-1);
        quickTab.setSelected(false);
        filterTab.setSelected(true);
        functionAdapter.setItems(EditFunctionRegistry.getInstance().getFilterFunctions());
    }

    @Override
    public void onGroupSelected(int position, boolean isSelected, LayerGroup item) {
        if (isSelected) {
            quickTab.setSelected(false);
            filterTab.setSelected(false);
            functionAdapter.setItems(item.children);
        } else {
            showQuickFunctions();
        }
    }

    /**
     * Starts the tool of the given function. It reads the image from EditHistory and adds its
     * result as the next step.
     */
    private void startFunction(LayerShape function) {
        Intent intent = new Intent(context, function.viewClass);
        intent.putExtra(EditIntentKeys.EXTRA_EDIT_IMAGE_TYPE, function.startX);
        intent.putExtra(EditIntentKeys.EXTRA_EDIT_IMAGE_TITLE, function.length);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_undo) {
            seekHistory(EditHistory.getInstance().getCurrentIndex() - 1);
        } else if (id == R.id.iv_redo) {
            seekHistory(EditHistory.getInstance().getCurrentIndex() + 1);
        } else if (id == R.id.iv_history) {
            toggleHistory();
        } else if (id == R.id.layout_history) {
            loggerPopup.animateVisibility(historyLayout, false);
        } else if (id == R.id.tv_save) {
            save();
        } else if (id == R.id.tv_quick) {
            showQuickFunctions();
        } else if (id == R.id.tv_filters) {
            showFilters();
        }
    }

    private void toggleHistory() {
        if (historyLayout.getVisibility() == View.VISIBLE) {
            loggerPopup.animateVisibility(historyLayout, false);
            return;
        }
        ArrayList<LoggerPopupView.LogItem> items = new ArrayList<>();
        for (LayerTag step : EditHistory.getInstance().getSteps()) {
            items.add(new LoggerPopupView.LogItem(step.value, step.key));
        }
        loggerPopup.setItems(items, EditHistory.getInstance().getCurrentIndex());
        loggerPopup.animateVisibility(historyLayout, true);
    }

    @Override
    public void onLogSelected(int id) {
        loggerPopup.animateVisibility(historyLayout, false);
        seekHistory(id);
    }

    /**
     * Moves the history cursor (undo, redo or a pick from the list) and shows that step.
     */
    private void seekHistory(int index) {
        EditHistory history = EditHistory.getInstance();
        List<LayerTag> steps = history.getSteps();
        if (steps == null || index < 0 || index >= steps.size() || index == history.getCurrentIndex()) {
            return;
        }
        Bitmap bitmap = history.seekTo(context, index);
        if (bitmap != null) {
            showBitmap(bitmap);
        }
        updateUndoRedo();
    }

    @Override
    public void onHistoryBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            showBitmap(bitmap);
        }
        if (undoButton != null) {
            updateUndoRedo();
        }
    }

    private void showBitmap(Bitmap bitmap) {
        Bitmap old = shownBitmap;
        shownBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    private void updateUndoRedo() {
        EditHistory history = EditHistory.getInstance();
        int index = history.getCurrentIndex();
        int count = history.getSteps() == null ? 0 : history.getSteps().size();
        undoButton.setEnabled(index > 0);
        undoButton.setAlpha(index > 0 ? 1f : 0.3f);
        redoButton.setEnabled(index < count - 1);
        redoButton.setAlpha(index < count - 1 ? 1f : 0.3f);
    }

    /**
     * Exports the current step at its full cached size, in the format of the save setting, into
     * the camera folder; the file is scanned into the gallery.
     */
    private void save() {
        if (saving) {
            return;
        }
        Bitmap bitmap = EditHistory.getInstance().getCurrentFullBitmap(context);
        if (bitmap == null) {
            ToastUtil.showLongToastRes(context, R.string.save_error);
            return;
        }
        saving = true;
        new FilterSaveTask(context, bitmap, ImageUtils.getEditFormatRank(context), true, this).save();
    }

    @Override
    public void onSaveSuccess(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saving = false;
                ToastUtil.showLongToast(context, getString(R.string.image_save_success, path));
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("kind", "image");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saving = false;
                ToastUtil.showLongToastRes(context, R.string.save_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditHistory.getInstance().removeListener(this);
        imageView = null;
    }

    private class FunctionAdapter extends RecyclerView.Adapter<FunctionHolder> {
        private List<LayerShape> items = new ArrayList<>();

        void setItems(List<LayerShape> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit_function, parent, false);
            return new FunctionHolder(view);
        }

        @Override
        public void onBindViewHolder(FunctionHolder holder, int position) {
            final LayerShape function = items.get(position);
            holder.icon.setImageResource(function.startY);
            holder.name.setText(function.length);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFunction(function);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class FunctionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
