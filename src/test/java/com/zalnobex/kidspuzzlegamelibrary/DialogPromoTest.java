/*
 * Tests DialogPromo: how it orders promo items by month relative to a given month, and how the
 * stored index chooses which item each showDialog call shows. The helpers build items named after
 * their month so the order can be read as one string.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogPromoTest {

    /**
     * Each item is named after its month, and its package is p followed by the month.
     */
    static List<PromoItem> items(int... months) {
        List<PromoItem> items = new ArrayList<PromoItem>();
        for (int month : months)
            items.add(new PromoItem("month " + month, 0, "p" + month, month));
        return items;
    }

    static String names(List<PromoItem> items) {
        String names = "";
        for (PromoItem item : items) names += item.name + ";";
        return names;
    }

    @Test
    public void sortItemsByMonthMovesEarlierMonthsIntoNextYear() {
        List<PromoItem> items = items(0, 4, 8, 12);
        // Months before 5 count as next year (+12), so the keys 12, 16, 8 and 12 sort to 8, 12,
        // 12, 16. Month 0 and month 12 tie, and they keep their list order.
        new DialogPromo(null, null, prefs(), items).sortItemsByMonth(5);
        assertEquals("month 8;month 0;month 12;month 4;", names(items));
    }

    @Test
    public void indexWrapsPastTheEndAndOnAShorterList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<PromoItem> items = items(1, 2);
        DialogPromo promo = new DialogPromo(activity, null, prefs(), items);
        // Each call steps on from the stored index, wraps after the last of the two items and
        // stores the index it showed: 0, 1, then 0 again.
        for (int shown : new int[] {0, 1, 0}) {
            promo.showDialog();
            assertSame(items.get(shown), promo.CurrentPromoItem);
        }
        // The stored value is the index last shown. Index 5 lies past the end of two items, so the
        // next call wraps to 0, shows item 0 and stores 0.
        prefs().WriteInt(DialogPromo.CURRENT_ITEM_INDEX_STR, 5);
        promo = new DialogPromo(activity, null, prefs(), items);
        promo.showDialog();
        assertSame(items.get(0), promo.CurrentPromoItem);
        assertEquals(0, prefs().ReadInt(DialogPromo.CURRENT_ITEM_INDEX_STR));
    }
}
