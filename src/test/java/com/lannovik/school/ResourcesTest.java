package com.lannovik.school;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources answer under R.java's ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void stringsResolveThroughRJavaIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("贝萌", context.getString(R.string.app_name));
    }
}
