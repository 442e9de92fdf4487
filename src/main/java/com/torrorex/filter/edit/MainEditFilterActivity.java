package com.torrorex.filter.edit;

/**
 * The edit hub opened from the home page's filter entry: the same screen, showing the filter
 * functions first.
 */
public class MainEditFilterActivity extends MainEditActivity {

    @Override
    protected boolean openOnFilters() {
        return true;
    }
}
