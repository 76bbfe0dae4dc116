/*
 * Tests Blocks, the list of a board's blocks kept in slot order: win detection, neighbour lookup
 * at the board's edges, swapping with the gaps it leaves, and Solve. Every board is nine 100 px
 * blocks added to one shared AbsoluteLayout, which swapBlocks and Solve receive so they can move
 * the views.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlocksTest {
    /**
     * One layout per test instance; board adds the views to it and the swaps move them inside it.
     */
    final AbsoluteLayout layout = new AbsoluteLayout(RuntimeEnvironment.getApplication());

    /** A 3 x 3 board of 100 px blocks, each in its own slot. */
    Blocks board() {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
        Blocks blocks = new Blocks();
        for (int i = 0; i < 9; i++) {
            // Slot i sits at column i % 3 and row i / 3, and its correct position is i. For
            // example, i = 5 gives left 200 and top 100, so the board starts solved.
            Block block = new Block(RuntimeEnvironment.getApplication(), i % 3 * 100, i / 3 * 100, 100, 100, i, picture);
            blocks.add(block);
            layout.addView(block, block.getViewLayoutParams());
        }
        return blocks;
    }

    @Test
    public void checkWinOnEmptySolvedAndUnsolved() {
        // An empty list does not count as a win.
        assertFalse(new Blocks().checkWin());
        Blocks blocks = board();
        assertTrue(blocks.checkWin());
        // Only the list order changes here, without moving any view, and that alone makes checkWin
        // false.
        Collections.swap(blocks, 0, 1);
        assertFalse(blocks.checkWin());
    }

    @Test
    public void neighboursAtTopRowAndLeftColumn() {
        Blocks blocks = board();
        // A top-row block returns itself as the block above. From slot 4 the block above is slot
        // 1.
        assertSame(blocks.get(1), blocks.getBlockAbove(blocks.get(1)));
        assertSame(blocks.get(1), blocks.getBlockAbove(blocks.get(4)));
        // A left-column block returns itself. From slot 4 the block to the left is slot 3.
        assertSame(blocks.get(3), blocks.getBlockLeft(blocks.get(3)));
        assertSame(blocks.get(3), blocks.getBlockLeft(blocks.get(4)));
    }

    @Test
    public void swapKeepsListOrderAsBoardOrderAndGapsOnlyBesideMisplaced() {
        Blocks blocks = board();
        for (Block block : blocks) block.setBorders();
        Block left = blocks.get(3), last = blocks.get(8), middle = blocks.get(4);
        // Swapping slot 3 with slot 8 moves both the views and the list entries, so each list
        // index still equals currentPos afterwards.
        assertTrue(blocks.swapBlocks(left, last, layout));
        assertSame(last, blocks.get(3));
        assertSame(left, blocks.get(8));
        for (int i = 0; i < blocks.size(); i++)
            assertEquals(i, blocks.get(i).currentPos());
        // Both paddings are non-negative, so a product of 1 means the block now misplaced in slot
        // 8 keeps a 1 px gap on its left and on its top.
        assertEquals(1, left.getPaddingLeft() * left.getPaddingTop());
        // Placed below a placed block, beside a misplaced one: only the left gap stays.
        assertEquals(1, middle.getPaddingLeft());
        assertEquals(0, middle.getPaddingTop());
    }

    @Test
    public void solvePutsEveryBlockHome() {
        Blocks blocks = board();
        // Three swaps leave several blocks out of place before Solve has to undo them.
        blocks.swapBlocks(blocks.get(0), blocks.get(5), layout);
        blocks.swapBlocks(blocks.get(2), blocks.get(7), layout);
        blocks.swapBlocks(blocks.get(0), blocks.get(8), layout);
        blocks.Solve(layout);
        assertTrue(blocks.checkWin());
        for (Block block : blocks)
            assertTrue(block.isCorrectPos());
    }
}
