/*
 * Tests for a single Block: how its slot index follows its left and top position on a 3 x 3 board
 * of 100 px cells, and which touch points count as a tap.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    /** The middle block of a 3 x 3 board of 100 px blocks, in its own slot. */
    static Block middle() {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
        // The block sits at (100, 100) and its correct slot is 4, the middle one, so it starts in
        // its right place.
        return new Block(RuntimeEnvironment.getApplication(), 100, 100, 100, 100, 4, picture);
    }

    @Test
    public void currentPosFollowsMoves() {
        Block block = middle();
        assertTrue(block.isCorrectPos());
        block.SetLeft(200);
        // Left 200 with top still 100 gives row 1, column 2: 1 * 3 + 2 = 5.
        assertEquals(5, block.currentPos());
        block.SetTop(0);
        // Top 0 gives row 0 with column 2 kept: 0 * 3 + 2 = 2, which is no longer 4.
        assertEquals(2, block.currentPos());
        assertFalse(block.isCorrectPos());
    }

    @Test
    public void tapCountsInsideButNotOnAnEdge() {
        Block block = middle();
        block.layout(100, 100, 200, 200);
        assertTrue(block.isTapped(150, 150));
        // x 100 lies on the left edge and y 200 lies on the bottom edge; both miss.
        assertFalse(block.isTapped(100, 150));
        assertFalse(block.isTapped(150, 200));
    }
}
