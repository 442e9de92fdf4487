/*
 * Local resources screen with four tabs (sticker, collage, pip, frame; ids 1 to 4). Each tab is a
 * ResCenterLocalFragment in a ViewPager whose selection stays matched to a horizontal tab list.
 * The edit button flips a shared edit mode: it relabels the button and pushes the new state to
 * every fragment. Back or the left button first leaves edit mode, and only a second press closes
 * the screen.
 */
package com.torrorex.photo.resdownload.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.listener.MyViewPageChangeListener;
import com.torrorex.photo.resdownload.model.ResTab;
import com.torrorex.photo.resdownload.ui.adapter.ResCenterLocalPagerAdapter;
import com.torrorex.photo.resdownload.ui.adapter.ResLocalTabAdapter;
import com.torrorex.photo.resdownload.ui.fragment.ResCenterLocalFragment;

import java.util.ArrayList;
import java.util.List;

public class ResCenterLocalActivity extends BaseActivity implements
        View.OnClickListener,
        ResLocalTabAdapter.OnLocalTabClickListener {

    ImageView leftButton;
    TextView titleText;
    TextView editButton;
    RecyclerView tabList;
    ResLocalTabAdapter tabAdapter;
    ViewPager pager;
    ResCenterLocalPagerAdapter pagerAdapter;

    List<ResTab> tabItems;
    List<ResCenterLocalFragment> fragments;
    /**
     * Starts off and is changed only by toggleEdit, which keeps the fragments and the button label
     * matched to it.
     */
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_local);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        editButton = (TextView) findViewById(R.id.tv_edit);
        tabList = (RecyclerView) findViewById(R.id.rv_tab);
        pager = (ViewPager) findViewById(R.id.view_pager);
        leftButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        tabItems = new ArrayList<>();
        // Ids start at 1 while pager positions start at 0, so tab clicks must use the position
        // they are given, not the id.
        tabItems.add(new ResTab(1,
                getString(R.string.download_title_sticker),
                R.drawable.selector_res_center_bottom_feature));
        tabItems.add(new ResTab(2,
                getString(R.string.download_title_collage),
                R.drawable.selector_res_center_bottom_feature));
        tabItems.add(new ResTab(3,
                getString(R.string.download_title_pip),
                R.drawable.selector_res_center_bottom_feature));
        tabItems.add(new ResTab(4,
                getString(R.string.download_title_frame),
                R.drawable.selector_res_center_bottom_feature));
        // The context field comes from BaseActivity and is set in super.onCreate, which has
        // already run here.
        tabAdapter = new ResLocalTabAdapter(context, tabItems, this);
        tabList.setAdapter(tabAdapter);
        tabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        fragments = new ArrayList<>();
        for (ResTab item : tabItems) {
            ResCenterLocalFragment fragment = new ResCenterLocalFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its tab id, 1 to 4, under the key "id".
            bundle.putInt("id", item.id);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // Uses the framework fragment manager, matching the plain Activity base rather than the
        // support one.
        pagerAdapter = new ResCenterLocalPagerAdapter(getFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeHandler());
        // A limit equal to the four tabs keeps every page attached once created, so switching tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(tabItems.size());

    }

    @Override
    public void onItemClick(int position, ResTab item) {
        // Uses the position, not item.id: the sticker tab has id 1 but sits at page 0.
        pager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            // Goes through onBackPressed so that the left button also leaves edit mode first
            // instead of closing straight away.
            onBackPressed();
        } else if (v.getId() == R.id.tv_edit) {
            toggleEdit();
        }
    }

    /**
     * Flips the mode, shows btn_sure while editing and common_use otherwise, then passes the new
     * state to each fragment built in onCreate.
     */
    private void toggleEdit() {
        editMode = !editMode;
        if (editMode) {
            editButton.setText(R.string.btn_sure);
        } else {
            editButton.setText(R.string.common_use);
        }
        if (fragments != null) {
            for (ResCenterLocalFragment item : fragments) {
                item.setEditMode(editMode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode. Only a press outside edit mode reaches the
        // default back handling.
        if (editMode) {
            toggleEdit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves the tab list highlight to whichever page the user swipes to.
     */
    private class PageChangeHandler extends MyViewPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            tabAdapter.setSelected(position);
        }
    }
}
