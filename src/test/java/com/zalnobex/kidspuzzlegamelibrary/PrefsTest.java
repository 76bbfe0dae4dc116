/*
 * Checks what Prefs returns for keys that were never written: an empty string, 0 for int and long,
 * and the caller's default for the overloads that take one.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void missingKeysReadAsDefaults() {
        Prefs prefs = prefs();
        assertEquals("", prefs.ReadString("Name"));
        assertEquals(0, prefs.ReadInt("Coins"));
        assertEquals(-1, prefs.ReadInt("current_item_index", -1));
        assertEquals(0, prefs.ReadLong("daily_reward_time"));
        assertTrue(prefs.ReadBoolean("FirstRun", true));
    }
}
