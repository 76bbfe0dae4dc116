/*
 * Plays KidsPuzzleGame end to end through Play's helpers, one test per job: the start screen and
 * menu, shuffling and dragging, winning and levelling up, the round-complete buttons, the
 * leaderboard, level change, music, store links, hints, solve, the exit promo, the contest entry,
 * stored progress and the ad banner. Robolectric resets application state between tests, so each
 * one starts from empty preferences. Tests that need earlier progress write it with prefs() before
 * starting the activity.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.zalnobex.kidspuzzlegame.KidsPuzzleGame;
import com.zalnobex.kidspuzzlegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job of the game, played on KidsPuzzleGame as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /** A game whose contest is on: entry image, end date ahead, shown after every win. */
    public static class ContestGame extends KidsPuzzleGame {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // All contest settings are set before super.onCreate, so the base activity already has
            // them when it builds the screen.
            IsContestEnabled = true;
            ContestEntryImages.add(new EntryImage(R.drawable.daily_reward_image, 60, 60));
            // An end date in next year keeps the contest open whenever the test runs.
            SetContestEndDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
            // With both round counts at 0, no extra rounds need to pass before the entry image may
            // appear.
            ContestEntryMinRoundNum = 0;
            ContestEntryRandomRoundNum = 0;
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Leaves the preview, drags every block home so the last drop wins, and returns the dialog
     * that the win opened.
     */
    static Dialog roundComplete(KidsPuzzleGameBaseActivity game) {
        tap(game);
        win(game);
        return ShadowDialog.getLatestDialog();
    }

    static String title(Menu menu, int item) {
        return menu.findItem(item).getTitle().toString();
    }

    @Test
    public void startShowsFirstPictureLevelChooserAndMenu() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        // With no stored progress, the first picture is Ship.
        assertEquals("Ship", game.Title.getText().toString());
        // The game opens in preview, with the picture whole until the first tap.
        assertTrue(game.isPreview);
        // The level chooser is already showing at start.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        // The options menu holds eight items.
        assertEquals(8, menu.size());
    }

    @Test
    public void tapOnPreviewShufflesTheBlocks() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        // The tap leaves preview and shuffles 9 blocks (3 x 3 at the starting level) into an
        // unsolved order.
        tap(game);
        assertFalse(game.isPreview);
        assertEquals(9, blocks(game).size());
        assertFalse(blocks(game).checkWin());
    }

    @Test
    public void dragSwapsBlocksAndDropOnItselfPutsItBack() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        tap(game);
        Blocks blocks = blocks(game);
        Block first = blocks.get(0), second = blocks.get(1);
        // Dropping the first block on the second swaps them in the list and in their slots.
        drag(game, first, second);
        assertSame(second, blocks.get(0));
        assertSame(first, blocks.get(1));
        assertEquals(1, first.currentPos());
        // Dropping a block on itself leaves it in place and is not counted, so numMoves stays at
        // the single real move.
        drag(game, first, first);
        assertSame(first, blocks.get(1));
        assertEquals(1, game.numMoves);
    }

    @Test
    public void winThenNextPictureAndLevelUpAfterAllPictures() {
        // With 30 pictures completed the round starts on Battery. Winning it ends the picture
        // list, so Next goes back to Ship one level up, with 16 blocks (4 x 4).
        prefs().WriteInt("CompletedNum", 30);
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        assertEquals("Battery", game.Title.getText().toString());
        Dialog dialog = roundComplete(game);
        // A win pays 1 coin and a score above 0.
        assertEquals(1, game.coins);
        assertTrue(game.scoreCurrent > 0);
        assertTrue(dialog.isShowing());
        // Next, then a tap, moves on to the next picture.
        dialog.findViewById(R.id.btnNext).performClick();
        tap(game);
        assertEquals("Ship", game.Title.getText().toString());
        assertEquals(2, game.level.getNum());
        assertEquals(16, blocks(game).size());
    }

    @Test
    public void roundCompleteDialogButtons() {
        // From 11 stored coins the win makes 12. The multiplier button then costs 10, leaving 2,
        // sets scoreMultiplier to 2 and disables itself.
        prefs().WriteInt("Coins", 11);
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        Dialog dialog = roundComplete(game);
        View getMultipliers = dialog.findViewById(R.id.btnGetMulipliers);
        getMultipliers.performClick();
        assertEquals(2, game.scoreMultiplier);
        assertEquals(2, game.coins);
        assertFalse(getMultipliers.isEnabled());
        dialog.findViewById(R.id.btnShareScore).performClick();
        // Share starts a chooser that wraps a text intent quoting the current score.
        Intent chooser = started(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("score of " + game.scoreCurrent + " "));
        // Registered first so the app-of-the-month link resolves when the button opens it.
        store("market://details?id=air.com.zalnobex.kltr2");
        dialog.findViewById(R.id.btnAppOfTheMonth).performClick();
        assertEquals("market://details?id=air.com.zalnobex.kltr2", started(game).getDataString());
    }

    @Test
    public void addScoreSignsInSubmitsAndShowsLeaderboard() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        // Add Score submits the current score, which is kept in Games.Leaderboards.scores, and
        // then starts the leaderboard screen.
        roundComplete(game).findViewById(R.id.btnAddScore).performClick();
        assertEquals(Long.valueOf(game.scoreCurrent), Games.Leaderboards.scores.get("YOUR_LEADERBOARD_ID"));
        assertEquals("YOUR_LEADERBOARD_ID", started(game).getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void leaderboardItemAndSignInFailure() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        shadowOf(game).clickMenuItem(R.id.menu_leaderboard);
        // Two clicks start two leaderboard screens, which are read back one per started() call.
        shadowOf(game).clickMenuItem(R.id.menu_leaderboard);
        assertEquals("YOUR_LEADERBOARD_ID", started(game).getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals("YOUR_LEADERBOARD_ID", started(game).getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        // A failed connection result makes the game show this alert.
        game.onConnectionFailed(new ConnectionResult(4));
        assertEquals("Failed to signin to Google Play Services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void changeLevelResetsScoreAndShufflesNewGrid() {
        // The stored score of 50 is reset when the level changes.
        prefs().WriteInt("Score", 50);
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        shadowOf(game).clickMenuItem(R.id.menu_changeLevel);
        // Item 2 gives level number 2 with a 4 x 4 grid, shuffled at once with no preview.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, game.level.getNum());
        assertEquals(0, game.scoreCurrent);
        assertEquals(16, blocks(game).size());
        assertFalse(game.isPreview);
        assertFalse(blocks(game).checkWin());
    }

    @Test
    public void musicItemTogglesTitleAndMusic() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu titles the music item from the current state. Music starts on, so
        // the item offers to turn it off.
        game.onPrepareOptionsMenu(menu);
        assertEquals("Music Off", title(menu, R.id.menu_music));
        shadowOf(game).clickMenuItem(R.id.menu_music);
        game.onPrepareOptionsMenu(menu);
        assertEquals("Music On", title(menu, R.id.menu_music));
        assertFalse(game.playMusic);
    }

    @Test
    public void moreAppsAndRateOpenStoreLinks() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        store("https://market.android.com/developer?pub=Sample+Studio");
        shadowOf(game).clickMenuItem(R.id.menu_more);
        assertEquals("https://market.android.com/developer?pub=Sample+Studio", started(game).getDataString());
        store("market://details?id=com.zalnobex.kidspuzzlegame");
        shadowOf(game).clickMenuItem(R.id.menu_rate);
        assertEquals("market://details?id=com.zalnobex.kidspuzzlegame", started(game).getDataString());
    }

    @Test
    public void hintTintsTwoBlocksUntilTheNextSwap() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        tap(game);
        shadowOf(game).clickMenuItem(R.id.menu_hint);
        Blocks blocks = blocks(game);
        int slot = 0;
        while (blocks.get(slot).isCorrectPos()) slot++;
        Block misplaced = blocks.get(slot), inItsSlot = blocks.get(misplaced.getCorrectPos());
        int hinted = 0;
        for (Block block : blocks) if (block.isHinted) hinted++;
        assertEquals(2, hinted);
        assertTrue(misplaced.isHinted && inItsSlot.isHinted);
        // Swapping the two hinted blocks clears both marks.
        drag(game, misplaced, inItsSlot);
        assertFalse(misplaced.isHinted || inItsSlot.isHinted);
    }

    @Test
    public void solvePlacesEveryBlockWithoutReward() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        tap(game);
        // Solve puts every block home, but the round then earns nothing: no coins, no score, and
        // the dialog has no win text.
        shadowOf(game).clickMenuItem(R.id.menu_solve);
        assertTrue(blocks(game).checkWin());
        // A tap on the solved board finishes the round, and the next tap starts a new shuffled
        // one.
        tap(game);
        assertTrue(game.completed);
        assertEquals(0, game.coins);
        assertEquals(0, game.scoreCurrent);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.winText));
        tap(game);
        assertFalse(game.completed);
        assertFalse(blocks(game).checkWin());
    }

    /**
     * Presses Back, lets the posted work run, and returns the title view of the exit dialog that
     * opened.
     */
    static TextView exitDialog(KidsPuzzleGameBaseActivity game) {
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return shownExitDialog(game);
    }

    static TextView shownExitDialog(KidsPuzzleGameBaseActivity game) {
        // Found by its fragment tag, because it is a DialogFragment and not a plain dialog.
        DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("exit_dialog");
        return (TextView) dialog.getView().findViewById(R.id.txtTitle);
    }

    @Test
    public void backShowsExitPromoInTurn() {
        ActivityController<KidsPuzzleGame> controller = build(KidsPuzzleGame.class);
        KidsPuzzleGameBaseActivity game = controller.get();
        TextView title = exitDialog(game);
        // The first Back promotes item 0, and Yes opens that item's store page.
        assertTrue(title.getText().toString().endsWith(game.promoItems.get(0).name));
        String link = "market://details?id=" + game.promoItems.get(0).packageName;
        store(link);
        ((View) title.getParent()).findViewById(R.id.btnYes).performClick();
        assertEquals(link, started(game).getDataString());
        // The second Back moves on to item 1.
        title = exitDialog(game);
        assertTrue(title.getText().toString().endsWith(game.promoItems.get(1).name));
        // Recreating the activity restores the exit dialog that was showing, still on item 1,
        // without advancing it.
        game = controller.recreate().get();
        idle();
        title = shownExitDialog(game);
        assertTrue(title.getText().toString().endsWith(game.promoItems.get(1).name));
        ((View) title.getParent()).findViewById(R.id.btnNotNow).performClick();
        assertTrue(game.isFinishing());
        // A fresh start goes on from the stored index, so the next promo is item 2.
        game = start(KidsPuzzleGame.class);
        assertTrue(exitDialog(game).getText().toString().endsWith(game.promoItems.get(2).name));
    }

    @Test
    public void contestEntryAfterAWin() {
        KidsPuzzleGameBaseActivity game = start(ContestGame.class);
        roundComplete(game).findViewById(R.id.btnNext).performClick();
        // Next after the win shows the contest entry image and puts it in the layout.
        assertEquals(View.VISIBLE, game.ContestEntryImage.getVisibility());
        assertNotNull(game.ContestEntryImage.getParent());
        game.ContestEntryImage.performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.editName)).setText("A");
        ((EditText) entry.findViewById(R.id.editEmail)).setText("a@b.c");
        // With the name A the send is refused and the dialog stays open.
        entry.findViewById(R.id.ButtonSend).performClick();
        assertTrue(entry.isShowing());
        ((EditText) entry.findViewById(R.id.editName)).setText("Ann");
        // With the name Ann the send goes through: the dialog closes, the image is hidden and the
        // name and email are stored.
        entry.findViewById(R.id.ButtonSend).performClick();
        assertFalse(entry.isShowing());
        assertEquals(View.INVISIBLE, game.ContestEntryImage.getVisibility());
        assertEquals("Ann", game.prefs.ReadString("Name"));
        assertEquals("a@b.c", game.prefs.ReadString("Email"));
    }

    @Test
    public void settingsSurviveANewStart() {
        ActivityController<KidsPuzzleGame> controller = build(KidsPuzzleGame.class);
        KidsPuzzleGameBaseActivity game = controller.get();
        shadowOf(game).clickMenuItem(R.id.menu_changeLevel);
        // Level 0 is chosen, one picture is won and the next is started before the activity is
        // destroyed. A new start must bring back the score, one coin, level 0 and one completed
        // picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        win(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNext).performClick();
        tap(game);
        controller.pause().stop().destroy();
        // Clears the last alert seen, so the null below proves that the new start showed no level
        // chooser.
        ShadowAlertDialog.reset();
        KidsPuzzleGameBaseActivity next = start(KidsPuzzleGame.class);
        assertEquals(game.scoreCurrent, next.scoreCurrent);
        assertEquals(1, next.coins);
        assertEquals(0, next.level.getNum());
        assertEquals(1, next.completedNum);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void musicPlaysStopsAndGoesOnToTheNextTrack() {
        // Gives the first track a length of 1000 ms and no preparation delay; without media info
        // the shadow player cannot open it.
        DataSource track = DataSource.toDataSource("android.resource://com.zalnobex.kidspuzzlegame/" + R.raw.chopin_noct0901);
        ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<KidsPuzzleGame> controller = build(KidsPuzzleGame.class);
        KidsPuzzleGameBaseActivity game = controller.get();
        ShadowMediaPlayer music = shadowOf(game.musicManager.mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        // Music starts quietly, below 0.1 volume.
        assertTrue(music.getLeftVolume() < 0.1f);
        // Pausing the activity releases the player.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        music.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Resume makes a new player. When its track ends, a different player takes over and starts
        // the next track.
        controller.resume();
        music = shadowOf(game.musicManager.mp);
        music.invokeCompletionListener();
        ShadowMediaPlayer next = shadowOf(game.musicManager.mp);
        assertNotSame(music, next);
        assertEquals(ShadowMediaPlayer.State.STARTED, next.getState());
        game.musicManager.pauseAll();
        // Turning music off from the menu releases the player, even after pauseAll.
        shadowOf(game).clickMenuItem(R.id.menu_music);
        assertEquals(ShadowMediaPlayer.State.END, next.getState());
    }

    @Test
    public void bannerHidesOnTouchAndComesBackWhenIdle() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        // adView is private, so it is read by reflection.
        View banner = ReflectionHelpers.getField(game, "adView");
        touch(game, MotionEvent.ACTION_DOWN, blocks(game).get(0));
        // A touch on the board takes the banner out of its parent.
        assertNull(banner.getParent());
        // Within 6 idle seconds the banner and the option button are shown again.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(banner.isShown());
        assertTrue(game.optionButton.isShown());
    }

    @Test
    public void shareItemSendsTheStoreLink() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        shadowOf(game).clickMenuItem(R.id.menu_share);
        Intent share = started(game).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the Play store page of the game's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.zalnobex.kidspuzzlegame"));
    }
}
