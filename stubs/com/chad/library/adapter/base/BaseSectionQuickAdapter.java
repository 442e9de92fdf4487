// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, not served): a quick adapter whose
// header entities (isHeader) use their own layout, bound by convertHead, and take a whole grid row.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    protected static final int SECTION_HEADER_VIEW = 0x00000444;
    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    protected int getDefItemViewType(int dataPosition) {
        return mData.get(dataPosition).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected boolean isFullSpanType(int viewType) {
        return super.isFullSpanType(viewType) || viewType == SECTION_HEADER_VIEW;
    }

    @Override
    protected int getLayoutIdForType(int viewType) {
        return viewType == SECTION_HEADER_VIEW ? mSectionHeadResId : mLayoutResId;
    }

    @Override
    protected void bindData(K holder, T item) {
        if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }
}
