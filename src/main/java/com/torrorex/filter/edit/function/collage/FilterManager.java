/*
 * Builds and caches the list of filter choices shown to the user, held by one lazily created
 * shared instance. The first getFilters call creates one FilterItem per filter, each wrapping a
 * newly built GPUImage filter, and stores the list. Every later call returns that same list and
 * the same filter objects, whatever context is passed. Ids run from 0 to 36 and match each item's
 * position in the list.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.AmaroFilter;
import com.torrorex.photo.image.filter.BrannanFilter;
import com.torrorex.photo.image.filter.EarlybirdFilter;
import com.torrorex.photo.image.filter.Filter1977;
import com.torrorex.photo.image.filter.HudsonFilter;
import com.torrorex.photo.image.filter.InkwellFilter;
import com.torrorex.photo.image.filter.LomoFilter;
import com.torrorex.photo.image.filter.LordKelvinFilter;
import com.torrorex.photo.image.filter.NashvilleFilter;
import com.torrorex.photo.image.filter.SierraFilter;
import com.torrorex.photo.image.filter.SutroFilter;
import com.torrorex.photo.image.filter.ToasterFilter;
import com.torrorex.photo.image.filter.ValenciaFilter;
import com.torrorex.photo.image.filter.WaldenFilter;
import com.torrorex.photo.image.filter.XproFilter;
import com.torrorex.photo.image.filter.basic.AntiqueFilter;
import com.torrorex.photo.image.filter.basic.BeautyFilter;
import com.torrorex.photo.image.filter.basic.BlackCatFilter;
import com.torrorex.photo.image.filter.basic.CalmFilter;
import com.torrorex.photo.image.filter.basic.CoolFilter;
import com.torrorex.photo.image.filter.basic.EmeraldFilter;
import com.torrorex.photo.image.filter.basic.EvergreenFilter;
import com.torrorex.photo.image.filter.basic.FairytaleFilter;
import com.torrorex.photo.image.filter.basic.HealthyFilter;
import com.torrorex.photo.image.filter.basic.KevinFilter;
import com.torrorex.photo.image.filter.basic.LatteFilter;
import com.torrorex.photo.image.filter.basic.NostalgiaFilter;
import com.torrorex.photo.image.filter.basic.RomanceFilter;
import com.torrorex.photo.image.filter.basic.SakuraFilter;
import com.torrorex.photo.image.filter.basic.SkinWhitenFilter;
import com.torrorex.photo.image.filter.basic.SunriseFilter;
import com.torrorex.photo.image.filter.basic.SunsetFilter;
import com.torrorex.photo.image.filter.basic.SweetsFilter;
import com.torrorex.photo.image.filter.basic.TenderFilter;
import com.torrorex.photo.image.filter.basic.WarmFilter;
import com.torrorex.photo.image.filter.basic.WhiteCatFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterManager {
    /**
     * Set on the first getInstance call and never cleared here, so the cached filter list lives as
     * long as the instance.
     */
    private static FilterManager instance;
    /**
     * Null until the first getFilters call fills it. Once it is non-null, getFilters skips
     * rebuilding.
     */
    List<FilterItem> filterItems;

    /**
     * Creates the instance on first use and returns that same instance on every call after it.
     */
    public static FilterManager getInstance() {
        if (null == instance) {
            instance = new FilterManager();
        }
        return instance;
    }

    public static void setFilterItems(List<FilterItem> filterItems) {
    }

    /**
     * Builds the list once. For example, a first call with an activity creates 37 items, and a
     * second call with a different context gets the identical list back without reading any
     * strings again. A null context on the first call fails with a NullPointerException at
     * getApplicationContext.
     */
    public List<FilterItem> getFilters(Context context) {
        // This check runs before the context is dereferenced, so later calls accept any context,
        // including null.
        if (null != filterItems) return filterItems;
        // The filters and the list are held by the shared instance, so they get the application
        // context rather than the caller's context, which may be a short-lived activity.
        context = context.getApplicationContext();
        // Items are appended in id order starting at 0, so each item's id equals its index. A
        // lookup by id can index this list directly.
        filterItems = new ArrayList<FilterItem>();

        // One reused local. Each assignment builds a fresh FilterItem before it is added, so no
        // two entries share an item object.
        FilterItem item;
        // Entry 0 is built from GPUImageFilter with no context, unlike every other entry. The int third
        // argument selects the type constructor, and every entry passes 0.
        item = new FilterItem(0, context.getString(R.string.filter_type_default), 0, new GPUImageFilter());
        // Because every entry uses the type constructor, description stays null on all items here.
        // The filter's own type is reported by getFilterType, not by this 0.
        filterItems.add(item);
        // Ids 1 to 21 come from the basic filter package, and each filter constructor receives the
        // application context.
        item = new FilterItem(1, context.getString(R.string.filter_whitecat), 0, new WhiteCatFilter(context));
        filterItems.add(item);
        item = new FilterItem(2, context.getString(R.string.filter_blackcat), 0, new BlackCatFilter(context));
        filterItems.add(item);
        item = new FilterItem(3, context.getString(R.string.filter_beauty), 0, new BeautyFilter(context));
        filterItems.add(item);
        item = new FilterItem(4, context.getString(R.string.filter_skinwhiten), 0, new SkinWhitenFilter(context));
        filterItems.add(item);
        item = new FilterItem(5, context.getString(R.string.filter_romance), 0, new RomanceFilter(context));
        filterItems.add(item);
        item = new FilterItem(6, context.getString(R.string.filter_sakura), 0, new SakuraFilter(context));
        filterItems.add(item);
        item = new FilterItem(7, context.getString(R.string.filter_antique), 0, new AntiqueFilter(context));
        filterItems.add(item);
        item = new FilterItem(8, context.getString(R.string.filter_calm), 0, new CalmFilter(context));
        filterItems.add(item);
        item = new FilterItem(9, context.getString(R.string.filter_kevin), 0, new KevinFilter(context));
        filterItems.add(item);
        item = new FilterItem(10, context.getString(R.string.filter_evergreen), 0, new EvergreenFilter(context));
        filterItems.add(item);
        item = new FilterItem(11, context.getString(R.string.filter_healthy), 0, new HealthyFilter(context));
        filterItems.add(item);
        item = new FilterItem(12, context.getString(R.string.filter_cool), 0, new CoolFilter(context));
        filterItems.add(item);
        item = new FilterItem(13, context.getString(R.string.filter_emerald), 0, new EmeraldFilter(context));
        filterItems.add(item);
        item = new FilterItem(14, context.getString(R.string.filter_latte), 0, new LatteFilter(context));
        filterItems.add(item);
        item = new FilterItem(15, context.getString(R.string.filter_warm), 0, new WarmFilter(context));
        filterItems.add(item);
        item = new FilterItem(16, context.getString(R.string.filter_tender), 0, new TenderFilter(context));
        filterItems.add(item);
        item = new FilterItem(17, context.getString(R.string.filter_sweets), 0, new SweetsFilter(context));
        filterItems.add(item);
        item = new FilterItem(18, context.getString(R.string.filter_nostalgia), 0, new NostalgiaFilter(context));
        filterItems.add(item);
        item = new FilterItem(19, context.getString(R.string.filter_fairytale), 0, new FairytaleFilter(context));
        filterItems.add(item);
        item = new FilterItem(20, context.getString(R.string.filter_sunrise), 0, new SunriseFilter(context));
        filterItems.add(item);
        item = new FilterItem(21, context.getString(R.string.filter_sunset), 0, new SunsetFilter(context));
        filterItems.add(item);

        // Ids 22 to 36 come from the top-level filter package. Like entry 0, their names use the
        // filter_type_ string keys.
        item = new FilterItem(22, context.getString(R.string.filter_type_1977), 0, new Filter1977(context));
        filterItems.add(item);
        item = new FilterItem(23, context.getString(R.string.filter_type_amaro), 0, new AmaroFilter(context));
        filterItems.add(item);
        item = new FilterItem(24, context.getString(R.string.filter_type_brannan), 0, new BrannanFilter(context));
        filterItems.add(item);
        item = new FilterItem(25, context.getString(R.string.filter_type_earlybird), 0, new EarlybirdFilter(context));
        filterItems.add(item);
        item = new FilterItem(26, context.getString(R.string.filter_type_hudson), 0, new HudsonFilter(context));
        filterItems.add(item);
        item = new FilterItem(27, context.getString(R.string.filter_type_inkwell), 0, new InkwellFilter(context));
        filterItems.add(item);
        item = new FilterItem(28, context.getString(R.string.filter_type_lomo), 0, new LomoFilter(context));
        filterItems.add(item);
        item = new FilterItem(29, context.getString(R.string.filter_type_lordKelvin), 0, new LordKelvinFilter(context));
        filterItems.add(item);
        item = new FilterItem(30, context.getString(R.string.filter_type_nashville), 0, new NashvilleFilter(context));
        filterItems.add(item);
        item = new FilterItem(31, context.getString(R.string.filter_type_sierra), 0, new SierraFilter(context));
        filterItems.add(item);
        item = new FilterItem(32, context.getString(R.string.filter_type_sutro), 0, new SutroFilter(context));
        filterItems.add(item);
        item = new FilterItem(33, context.getString(R.string.filter_type_toaster), 0, new ToasterFilter(context));
        filterItems.add(item);
        item = new FilterItem(34, context.getString(R.string.filter_type_valencia), 0, new ValenciaFilter(context));
        filterItems.add(item);
        item = new FilterItem(35, context.getString(R.string.filter_type_walden), 0, new WaldenFilter(context));
        filterItems.add(item);
        // The last entry, id 36, brings the total to 37 items.
        item = new FilterItem(36, context.getString(R.string.filter_type_xproll), 0, new XproFilter(context));
        filterItems.add(item);
        // Returns the cached list itself, not a copy, so any change a caller makes to it is seen
        // by every later caller.
        return filterItems;
    }

    public void prepare(Context context) {
    }

}
