/*
 * Calls the private score rule by reflection on a started game at the easy level. It checks that
 * moves and hints are subtracted, that the score stops at zero, that the multiplier scales by its
 * square root, and that scoring resets hintsUsedCount.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import com.zalnobex.kidspuzzlegame.KidsPuzzleGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScoreRuleTest {

    static int score(KidsPuzzleGameBaseActivity game, int moves) {
        // Called by name because CalculateScore is not public.
        return ReflectionHelpers.callInstanceMethod(game, "CalculateScore", ClassParameter.from(int.class, moves));
    }

    @Test
    public void movesAndHintsCostFloorAtZeroMultiplierScalesByItsRoot() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        // Easy: 9 blocks at level number 1 make 18 before costs.
        game.hintsUsedCount = 1;
        game.scoreMultiplier = 4;
        // 18 - 5 moves - 1 hint = 12, and the square root of 4 is 2, so 12 * 2 = 24.
        assertEquals(24, score(game, 5));
        assertEquals(0, game.hintsUsedCount);
        // 30 moves exceed 18, so the score stops at 0 instead of going negative.
        assertEquals(0, score(game, 30));
        game.scoreMultiplier = 0;
        // With multiplier 0 the score is not scaled, and the hint count was reset by the last
        // call: 18 - 5 = 13.
        assertEquals(13, score(game, 5));
    }
}
