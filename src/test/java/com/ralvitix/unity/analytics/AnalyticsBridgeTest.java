package com.ralvitix.unity.analytics;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    @Test
    public void mainProcessIsTheOneNamedAfterThePackage() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(ProcessUtils.isMainProcess(app));
        assertFalse(ProcessUtils.isMainProcess(new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.ralvitix.game.other"; }
        }));
    }

    @Test
    public void escapeDoublesBackslashesFirstThenControlCharactersAndQuotes() {
        assertEquals("a\\\\n\\n\\t\\\"q\\\"\\r\\b\\f", Analytics.escape("a\\n\n\t\"q\"\r\b\f"));
        assertEquals("", Analytics.escape(null));
    }
}
