package com.torrorex.ad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStatsDaoTest {

    @Test
    public void countedAdsBecomeReadyForUploadAndAreDeletedAfterIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AdStatsDao.insertRecord(context, "SAVE", 1, 2, "2026-12-17") > 0);
        assertTrue(AdStatsDao.insertRecord(context, "SHARE", 2, 1, "2026-12-17") > 0);
        assertEquals(0, AdStatsDao.queryReadyRecords(context).size());

        assertEquals(2, AdStatsDao.markReady(context));
        List<AdRecord> ready = AdStatsDao.queryReadyRecords(context);
        assertEquals(2, ready.size());
        assertEquals("SAVE", ready.get(0).adKey);

        assertEquals(2, AdStatsDao.deleteByState(context, 1));
        assertEquals(0, AdStatsDao.queryReadyRecords(context).size());
    }
}
