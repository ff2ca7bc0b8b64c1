/*
 * Tests the Prop settings store under Robolectric. Each constant returns its default until it is
 * set. A value set through a constant can be read back by its plain name string. The vendor
 * setting is filled from an asset only while nothing is stored for it.
 */
package com.youdao.hanyu;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PropTest {
    @Test
    public void storedValuesAreReadBackUnderTheConstantNameAndDefaultsHoldUntilSet() {
        Prop.init(RuntimeEnvironment.getApplication());
        // The defaults differ by type: an empty string, true, and -1.
        assertEquals("", Prop.grade.getStr());
        assertTrue(Prop.isQuickQueryInNotification.getBoolean());
        assertEquals(-1, Prop.shareVersion.getInt());

        Prop.grade.setStr("c2");
        Prop.isQuickQueryInNotification.setBoolean(false);
        // Reading by the literal name "grade" shows the constant stores its value under that same
        // name.
        assertEquals("c2", Prop.getStr("grade", ""));
        assertEquals(false, Prop.isQuickQueryInNotification.getBoolean());
    }

    @Test
    public void vendorIsTakenFromTheAssetOnlyWhileNoneIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        Prop.init(app);
        // The first init takes the vendor from the asset. The second init finds the stored value
        // and leaves it in place.
        assertEquals("k12testzj", Prop.vendor.getStr());
        Prop.vendor.setStr("other");
        Prop.init(app);
        assertEquals("other", Prop.vendor.getStr());
    }
}
