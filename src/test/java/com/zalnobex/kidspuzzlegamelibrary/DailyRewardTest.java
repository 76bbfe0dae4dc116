/*
 * Tests the daily reward dialog. A first run shows 15 coins, and no second reward comes until a
 * day has passed since the stored reward time. A game that sets a target date gets a countdown
 * line and a larger reward. The last test shows that a host that cannot be resolved makes the time
 * request fail.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.zalnobex.kidspuzzlegame.KidsPuzzleGame;
import com.zalnobex.kidspuzzlegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;

/**
 * Needs the time server of stubs/chrony.conf running (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {
    /**
     * 24 * 60 * 60 * 1000 ms.
     */
    static final long DAY = 86400000;

    public static class CountdownGame extends KidsPuzzleGame {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the reward check sees it. At 4.5 days ahead the dialog
            // says 5 days left, so the count rounds up.
            daysToDate = System.currentTimeMillis() + 4 * DAY + DAY / 2;
            super.onCreate(savedInstanceState);
        }
    }

    static String text(Dialog reward) {
        return ((TextView) reward.findViewById(R.id.DailyRewardText)).getText().toString();
    }

    @Test
    public void rewardOnFirstRunThenOnlyAfterADay() {
        ActivityController<KidsPuzzleGame> controller = build(KidsPuzzleGame.class);
        KidsPuzzleGameBaseActivity game = controller.get();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("15 Gold Coins", text(reward));
        reward.findViewById(R.id.ButtonCollect).performClick();
        assertEquals(15, game.coins);
        // Pause then resume runs the reward check again. The 15 coins are stored by now, and less
        // than a day has passed, so the dialog stays hidden.
        controller.pause().resume();
        idle();
        assertEquals(15, game.prefs.ReadInt("Coins"));
        assertFalse(reward.isShowing());
        // Backdating the last reward by a day and a minute makes the next resume show it again.
        game.prefs.WriteLong("daily_reward_time", System.currentTimeMillis() - DAY - 60000);
        controller.pause().resume();
        idle();
        assertTrue(reward.isShowing());
    }

    @Test
    public void targetDateAddsBonusDays() {
        KidsPuzzleGameBaseActivity game = start(CountdownGame.class);
        Dialog reward = ShadowDialog.getLatestDialog();
        // 25 coins, 10 more than the plain reward of 15.
        assertEquals("5 days left\n25 Gold Coins", text(reward));
        reward.findViewById(R.id.ButtonCollect).performClick();
        assertEquals(25, game.coins);
    }

    @Test
    public void noTimeNoReward() {
        // The .invalid top-level domain is reserved and never resolves, so the request fails
        // without reaching a server.
        assertFalse(new SntpClient().requestTime("time.unmapped.invalid", 1000));
    }
}
