/*
 * Helpers shared by the game tests. They build or start an activity through its full lifecycle,
 * read private fields by reflection, make store links resolvable, and play by sending touch events
 * to the centres of blocks. Each touch drains the main looper, so whatever a step posted has run
 * before the next step.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts a game activity as Android does and plays it with touches on the blocks.
 */
class Play {

    static <T extends Activity> ActivityController<T> build(Class<T> game) {
        // The daily-reward task runs in step, so its dialog comes before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(game).setup();
        // Runs the work posted during start-up, such as dialogs, before the test looks at the
        // screen.
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> game) {
        return build(game).get();
    }

    /** Settings as a former run left them. */
    static Prefs prefs() {
        // A new Prefs on the application context reads and writes the same stored values as the
        // game, so tests can seed values before a start and check them after.
        return new Prefs(RuntimeEnvironment.getApplication());
    }

    /** Lets the device resolve a store or web link, as an installed store app would. */
    static void store(String link) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registers a fake activity for ACTION_VIEW on this exact link. Each link a test opens
        // needs its own call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
    }

    static Intent started(Activity game) {
        // Removes and returns one started intent, or null when none is left, so each start is read
        // only once.
        return shadowOf(game).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Blocks blocks(Activity game) {
        // blocks is a private field of the activity.
        return ReflectionHelpers.getField(game, "blocks");
    }

    static void touch(Activity game, int action, View at) {
        int[] location = new int[2];
        at.getLocationInWindow(location);
        // The point is the view's centre in window coordinates, sent through the activity as a
        // finger would send it; times and meta state are 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0);
        game.dispatchTouchEvent(event);
        idle();
    }

    /** A tap on the first block: shuffles a preview, or goes on after a finished round. */
    static void tap(Activity game) {
        View block = blocks(game).get(0);
        touch(game, MotionEvent.ACTION_DOWN, block);
        touch(game, MotionEvent.ACTION_UP, block);
    }

    static void drag(Activity game, Block from, Block to) {
        // Down on from, move onto to, up on to: the block under the lifted finger is the drop
        // target.
        touch(game, MotionEvent.ACTION_DOWN, from);
        touch(game, MotionEvent.ACTION_MOVE, to);
        touch(game, MotionEvent.ACTION_UP, to);
    }

    /** Drags each block home, slot by slot; the last drop wins the round. */
    static void win(Activity game) {
        Blocks blocks = blocks(game);
        for (int slot = 0; slot < blocks.size(); slot++) {
            // Slots before this one already hold their own blocks, so the right block is found at
            // this slot or later. One drag onto this slot swaps it home. For example, if slot 0
            // holds block 3, block 0 is dragged onto slot 0.
            if (blocks.get(slot).getCorrectPos() != slot) {
                for (Block block : blocks) {
                    if (block.getCorrectPos() == slot) {
                        drag(game, block, blocks.get(slot));
                        // Only one block has this correct position, so the search stops at it.
                        break;
                    }
                }
            }
        }
    }
}
