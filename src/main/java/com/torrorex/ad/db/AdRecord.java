/*
 * One row of the ad statistics table. It also carries usedCount, which is not stored and is filled
 * in while rows are grouped for upload.
 */
package com.torrorex.ad.db;

public class AdRecord {

    public long rowId;
    public String adKey;
    public int type;
    public int adsSource;
    public String date;
    public int state;
    public String remarks;
    public int usedCount = 0;

    public AdRecord(long rowId, String adKey, int type, int adsSource, String date, int state, String remarks) {
        this.rowId = rowId;
        this.adKey = adKey;
        this.type = type;
        this.adsSource = adsSource;
        this.date = date;
        this.state = state;
        this.remarks = remarks;
    }

    /**
     * For example, adKey "k", type 1 and source 2 give "k&1&2&" followed by the day string, so one
     * ad's events on one day share a key.
     */
    public String groupKey() {
        return adKey + "&" + type + "&" + adsSource + "&" + date;
    }
}
