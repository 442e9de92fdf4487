/*
 * Builds a list of log entries shown inside a caller-supplied container, scaling it in from and
 * out to its center. setItems stores the entries in reverse order and mirrors the selected index
 * to match. Each show rebuilds the content, limits the list to six visible rows, scrolls to the
 * selection and highlights it. Tapping a row passes that entry's value to the OnLogSelectListener.
 * The animations toggle the anchor view's visibility, not the container's.
 */
package com.torrorex.filter.edit.view.logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;

import java.util.ArrayList;

public class LoggerPopupView {

    Context context;

    View anchor;

    ListView listView;

    View popupView;

    /**
     * Row height of 52dp in pixels, used to size the list.
     */
    int itemHeight;

    ScaleAnimation showAnimation;
    ScaleAnimation hideAnimation;

    LoggerAdapter adapter;

    AccelerateInterpolator interpolator = new AccelerateInterpolator();
    /**
     * Milliseconds for both scale animations.
     */
    long duration = 160;


    // The selected item in the log list
    int selectedIndex = 0;

    private ArrayList<LogItem> items;

    OnLogSelectListener listener;

    public LoggerPopupView(Context context ,View anchor, OnLogSelectListener listener ) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;

        items = new ArrayList<>();

        itemHeight = DensityUtil.dip2px(context, 52.0F);


        popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_edit_main_more, null);
        listView = (ListView) popupView.findViewById(R.id.lv_logger);

        adapter = new LoggerAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogItem item = adapter.getLogItem(position);
                // The listener gets the entry's value, not its row position.
                LoggerPopupView.this.listener.onLogSelected(item.value);
            }
        });


        showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        showAnimation.setDuration(duration);
        showAnimation.setInterpolator(interpolator);
        showAnimation.setAnimationListener(new VisibilityAnimationListener(anchor, VisibilityAnimationListener.MODE_SHOW));

        hideAnimation.setDuration(duration);
        hideAnimation.setInterpolator(interpolator);
        hideAnimation.setAnimationListener(new VisibilityAnimationListener(anchor, VisibilityAnimationListener.MODE_HIDE));

    }


    public View getContentView() {
        // Height, data and selection are refreshed on every call, so each show reflects the latest
        // setItems.
        updateListHeight();
        adapter.notifyDataSetChanged();
        listView.setSelection(selectedIndex);
        return popupView;
    }


    /**
     * A null list is ignored, keeping the earlier items and selection.
     */
    public void setItems(ArrayList<LogItem> items, int selectedIndex) {
        if (items != null ){
            this.items.clear();
            for (LogItem item : items){
                // Inserting at index 0 reverses the order; the selection is mirrored too, so with
                // 5 items index 1 becomes 3.
                this.items.add(0, item);
            }
            this.selectedIndex = this.items.size() - selectedIndex - 1;
        }
    }


    private void updateListHeight() {
        // An empty list still reserves one row, and more than six entries scroll; three items give
        // 156dp.
        int validCount = Math.max(items.size(), 1) ;
        int visualCount = 6;
        int maxCount = Math.min(validCount, visualCount);
        // The cast requires the list's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        lp.height = maxCount * itemHeight;
        listView.requestLayout();
    }


    public void animateVisibility(ViewGroup container, boolean show) {
        if (show) {
            // Clearing also detaches popupView from the earlier show, since a view can have only
            // one parent.
            container.removeAllViews();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, so the content is centered in the container.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            container.addView(getContentView(), lp);

            container.startAnimation(showAnimation);
        } else {
            if (container.getVisibility() == View.VISIBLE) {
                container.startAnimation(hideAnimation);
            }
        }
    }




    /**
     * Adapter over the reversed items, recycling row views and marking the row at selectedIndex.
     */
    private class LoggerAdapter extends BaseAdapter{
        LayoutInflater inflater;

        public LoggerAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int position) {
            return getLogItem(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public LogItem getLogItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given, and each carries its
            // ViewHolder in its tag.
            if (convertView == null) {
                convertView = createItemView();
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            LogItem item = getLogItem(position);
            holder.nameView.setText(item.label);
            boolean isSelected = position == selectedIndex;
            // Sets the state on every bound row, which clears it on recycled rows that held the
            // selection before.
            holder.nameView.setSelected(isSelected);

            return convertView;
        }

        private View createItemView(){
            View view = inflater.inflate(R.layout.item_main_edit_logger, null);

            ViewHolder holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.tv_log_name);

            view.setTag(holder);
            return view;
        }

        class ViewHolder{
            TextView nameView;
        }

    }

    public static class LogItem {
        public String label;
        public int value;

        public LogItem(int value, String label) {
            this.label = label;
            this.value = value;
        }
    }

}
