package com.zalnobex.kidspuzzlegamelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.widget.TextView;

import com.zalnobex.kidspuzzlegame.KidsPuzzleGame;
import com.zalnobex.kidspuzzlegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.zalnobex.kidspuzzlegamelibrary.Play.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Test
    public void startShowsFirstPictureLevelChooserAndMenu() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        assertEquals("Ship", game.Title.getText().toString());
        assertTrue(game.isPreview);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertEquals(8, menu.size());
    }

    @Test
    public void tapOnPreviewShufflesTheBlocks() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        tap(game);
        assertFalse(game.isPreview);
        assertEquals(9, blocks(game).size());
        assertFalse(blocks(game).checkWin());
    }

    @Test
    public void winAndNextRound() {
        KidsPuzzleGameBaseActivity game = start(KidsPuzzleGame.class);
        tap(game);
        win(game);
        assertTrue(blocks(game).checkWin());
        assertEquals(1, game.coins);
        assertTrue(game.scoreCurrent > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnNext).performClick();
        tap(game);
        assertEquals("Dinosaurs", game.Title.getText().toString());
    }
}
