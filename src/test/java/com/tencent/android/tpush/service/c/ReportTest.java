/*
 * Runs three g tasks with types 1, 2 and 7 against a recording owner. It expects the owner to hold
 * exactly null and then -1, and expects the first SrvMessageManager log to read "unknown report
 * type".
 */
package com.tencent.android.tpush.service.c;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void eachTypeReportsItsArgumentAndAnOtherTypeIsOnlyLogged() {
        a owner = new a();
        Context context = RuntimeEnvironment.getApplication();
        new g(owner, context, 1).run();
        new g(owner, context, 2).run();
        new g(owner, context, 7).run();
        // Only two entries are expected, so type 7 must add nothing to the owner's reports.
        assertEquals(Arrays.asList(null, -1L), owner.reports);
        assertEquals("unknown report type", ShadowLog.getLogsForTag("SrvMessageManager").get(0).msg);
    }
}
