/*
 * Holds the horizontal filter strip. getFilterView builds the RecyclerView and its FilterAdapter
 * on the first call and returns that same view afterwards.
 */
package com.torrorex.filter.edit.function.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLayer;

import java.util.List;

public class FilterPanel extends VisualToolPanel{
    
    private FilterAdapter adapter;
    public FilterPanel(Context context, ToolCallback callback){
        super(context, callback);
    }
    
    public RecyclerView getFilterView(List<EffectLayer> localFilters, int imageType, FilterAdapter.OnFilterClickListener listener) {
        // Once itemsView exists, the list, type and listener passed on later calls are ignored.
        if (itemsView == null) {
            itemsView = createRecyclerView(localFilters, imageType, listener);
        }
        return itemsView;
    }

    private RecyclerView createRecyclerView(List<EffectLayer> localFilters, int imageType, FilterAdapter.OnFilterClickListener listener) {
        RecyclerView recyclerView = new RecyclerView(context);
        // A horizontal, non-reversed layout makes the filters scroll sideways in list order.
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        adapter = new FilterAdapter(context, localFilters, imageType, listener);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void refreshShapeAdapter() {
        if (adapter != null) {
            adapter.release();
        }
    }
}
