package com.torrorex.ad;

/**
 * One ad slot of the config JSON: the platform and key of each waterfall level and the slot's
 * timing in minutes.
 */
public class AdConfig {
    public String name;
    public int platform;
    public String adKey;
    public int platform1;
    public String adKey1;
    public int platform2;
    public String adKey2;
    public int platform3;
    public String adKey3;
    public int platform4;
    public String adKey4;
    public int timeMinutes;
    public int showAgainMinutes;
    public int keepMinutes;
    public int mopub1st;
}
