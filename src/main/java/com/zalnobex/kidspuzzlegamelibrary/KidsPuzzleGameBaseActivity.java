/*
 * Runs a sliding-picture puzzle screen that a subclass configures with pictures, music and store
 * settings: each picture is scaled to the screen, cut into a grid of Block views on an absolute
 * layout, shuffled, and rebuilt by dragging one block onto another to swap them. onCreate loads
 * saved progress from Prefs, builds the views and starts music. Each round then flows through
 * loadBitmap, sliceBitmap (an unshuffled preview), shuffleBlocks on the first tap, swaps in
 * onTouchEvent, and a win check that scores the round and shows the round-complete dialog. Shared
 * fields such as level, completedNum, coins, scoreCurrent and scoreMultiplier are written back by
 * saveSettings on pause, stop, destroy and menu use. A one-second Runnable re-shows the banner ad
 * and Options button after idle time, while Flurry logging, interstitials, daily rewards, a
 * contest entry and Google Play Games leaderboards hang off the same round flow.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Subclasses must fill Pictures and MidiFiles with at least one entry each, since both are indexed
 * modulo their size, and set fields such as IsContestEnabled and ContestEntryImages before this
 * class's onCreate runs loadBitmap and playMidi; an empty list makes the modulo throw an
 * ArithmeticException.
 */
public abstract class KidsPuzzleGameBaseActivity extends FragmentActivity
        implements SFXManager.OnPlayingCompleteListener, DailyReward.DailyRewardListener, BaseDialog.BaseDialogInterface,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Request code for activities whose result is not handled
    private static final int RC_UNUSED = 5001;
    /**
     * The three dialog ids only need to differ from each other and from any other showDialog id;
     * onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_CONTEST_ENTRY = 939321;
    private static final int DIALOG_DAILY_REWARD = 3344477;
    private static final int DIALOG_ROUND_COMPLETE = 22322;
    /**
     * LEVELS is indexed by the stored level number: loadSettings reads LEVELS at the saved
     * "Level", saveSettings writes level.getNum(), and level-up takes LEVELS[getNum() + 1]. Each
     * entry's second argument must therefore match its array position, and the level dialog maps
     * its items to this array by the same index.
     */
    public static final Level[] LEVELS = {
            new Level("Easiest", 0, 2, 2),
            new Level("Easy", 1, 3, 3),
            new Level("Medium", 2, 4, 4),
            new Level("Hard", 3, 5, 5),
            new Level("Expert", 4, 6, 6),
            new Level("Elite", 5, 7, 7),
            new Level("Impossible?", 6, 8, 8),
            new Level("Dont even try!", 7, 9, 9)
    };
    /**
     * Placeholders that subclasses overwrite; setupAds reads both when it builds the banner and
     * the interstitial, so they must be set before onCreate reaches it.
     */
    protected String admobId = "YOUR_ADMOB_BANNER_ID";
    protected String admobIdInterstitial = "YOUR_ADMOB_INTERSTITIAL_ID";
    protected String samsungProductId;
    /**
     * Static and read by onCreate and onStart for Flurry init and sessions, so a subclass must
     * assign it before those run.
     */
    protected static String FlurryAppKey = "";
    protected String PackageName = "";
    /**
     * When both isSamsungApp and isAmazonApp are true, isSamsungApp wins in moreApps, Share and
     * openInStore because it is tested first.
     */
    protected boolean isAmazonApp = false;
    protected boolean isSamsungApp = false;
    /**
     * Null until SetContestEndDate is called; IsContestLive compares the current GMT time against
     * it.
     */
    protected Calendar ContestEndDate;
    protected List<EntryImage> ContestEntryImages = new ArrayList<EntryImage>();
    protected Boolean IsContestEnabled = false;
    protected String ContestEntryTitle = "";
    /**
     * A contest image can appear only after more than ContestEntryMinRoundNum scored wins since
     * its last appearance, and then with a 1 in (ContestEntryRandomRoundNum + 1) chance per win;
     * see the win branch in onTouchEvent.
     */
    protected int ContestEntryMinRoundNum = 10;
    protected int ContestEntryRandomRoundNum = 10;
    /**
     * Counts scored wins since the contest image last appeared and is reset to 0 when it is shown;
     * it is not persisted.
     */
    int ContestEntryRoundNum = 0;
    /**
     * Mirrors the persisted ContestEnteredNum preference; the send handler reloads it, increments
     * it into the entry string and writes it back.
     */
    int ContestEnteredNum = 0;
    /**
     * Empty means no leaderboard, and in that case updateLeaderboards submits nothing.
     */
    protected String LEADERBOARD_ID = "";
    /**
     * DAILY_REWARD_BG also gates the daily reward check in onResume: 0 skips the check, because
     * the dialog uses this value as a drawable id.
     */
    protected int DAILY_REWARD_IMAGE = 0;
    protected int DAILY_REWARD_BG = 0;
    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;
    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;
    private static final int RC_RESOLVE = 5000;
    private static final String SAVED_DIALOGS_TAG = "android:savedDialogs";
    /**
     * Reused buffer for getLocationInWindow, refilled on every touch so touch coordinates can be
     * made relative to the layout.
     */
    private int[] locations = new int[2];
    /**
     * Starts in dp and is converted to pixels once in onCreate; it is the height of the bottom
     * title strip, subtracted from the display height to get the puzzle area.
     */
    private int topOffset = 50;
    /**
     * Holds the current picture's blocks; after shuffleBlocks the list order is the row-major grid
     * order on screen, which Hint relies on when it looks blocks up by correct position.
     */
    private Blocks blocks = new Blocks();
    private AbsoluteLayout absoluteLayout = null;
    /**
     * The block being dragged between ACTION_DOWN and ACTION_UP; null when the touch started in
     * the title strip or play is blocked.
     */
    private Block selectedBlock = null;
    private Handler handler = new Handler();
    /**
     * bitmap is the current picture scaled to the puzzle area and recycled by cleanUp before each
     * new one; bgBitmap is the wooden board drawn behind the blocks.
     */
    Bitmap bitmap;
    Bitmap bgBitmap;
    /**
     * Pixel size of one block, set by sliceBitmap from the puzzle area and the level grid and
     * reused by shuffleBlocks for placement.
     */
    int height;
    int width;
    /**
     * Puzzle area size: screenHeight excludes the title strip of topOffset pixels, and screenWidth
     * is the full display width.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    protected List<Picture> Pictures;
    protected List<Integer> MidiFiles;
    /**
     * Persisted count of completed pictures; it picks the next picture modulo Pictures.size(),
     * triggers level-ups and controls interstitial timing.
     */
    int completedNum = 0;
    Level level;
    TextView Title;
    SFXManager sfxManager;
    SFXManager musicManager;
    AudioManager audioManager;
    /**
     * Start of the current round in milliseconds; onResume pushes it forward by the paused time so
     * the round time shown leaves out time spent away.
     */
    long StartTime;
    long leftTime = 0;
    Animation winAnimation;
    Animation entryAnimation;
    private int musicVolume;
    private int currentVolume;
    protected boolean playMusic = true;
    protected boolean showOptionsButton = true;
    int currentMidiFile;
    /**
     * Formats an elapsed duration, not a clock time; with the zone set to GMT in onCreate, 83,000
     * ms formats as 00:01:23 regardless of the device zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * True between a win and the next tap; while true, the next ACTION_UP starts the next picture,
     * or reshuffles the same one after Solve.
     */
    boolean completed = false;
    /**
     * Idle ticker created in the constructor, started by setupAds and restarted by onResume; it
     * reschedules itself every 1000 ms until isPaused makes it stop.
     */
    private Runnable aniHandler;
    private boolean isPaused = false;
    private AdView adView;
    /**
     * Ticks since the last touch, for the banner ad. Starting at 3, the ad is re-shown on the
     * second tick after start (3 to 4, then 5 > 4); touches reset it to 0, so the ad returns after
     * five idle ticks.
     */
    int adCounter = 3;
    int LevelUps = 0;
    int numMoves = 0;
    int scoreCurrent = 0;
    /**
     * Ticks since the last touch, for the Options button, which is re-added once the count exceeds
     * 3, about four seconds after a touch.
     */
    private int uiCounter;
    /**
     * Set by Hint so the next successful swap clears the hint tint from all hinted blocks.
     */
    private boolean isHintSet = false;
    /**
     * Subtracted from the round score in CalculateScore, which then resets it to 0.
     */
    int hintsUsedCount = 0;
    /**
     * True while a freshly sliced, unshuffled picture is shown; the next touch release shuffles it
     * and starts play.
     */
    boolean isPreview = false;
    /**
     * Set by Solve; a win reached this way earns no coins, score, dialog or contest chance, and
     * the next tap reshuffles the same picture instead of advancing.
     */
    private boolean usedSolve = false;
    /**
     * Overwritten by loadSettings, which defaults Coins to 0 when nothing is stored.
     */
    int coins = 8;
    /**
     * Bought with coins in the round-complete dialog at 5 coins each; CalculateScore multiplies
     * the score by its square root.
     */
    int scoreMultiplier = 0;
    /**
     * Package name of a featured app opened from the round-complete dialog; when left empty, the
     * dialog hides that button.
     */
    protected String AppOfTheMonth = "";
    final String TAG = "KidsPuzzleGameLibrary";
    protected boolean showMenuMore = true;
    protected int dailyRewardCoins = 15;
    protected Button optionButton;
    ImageView ContestEntryImage;
    EntryImage CurrentEntryImage;
    /**
     * Shared parameter map for Flurry events; each logging site clears it first so keys from an
     * earlier event do not leak into the next one.
     */
    HashMap<String, String> FlurryMap = new HashMap<String, String>();

    /**
     * Pairs a drawable resource id with the title shown in the bottom strip; loadBitmap decodes
     * Image and shows Title.
     */
    public class Picture {
        public Picture(String title, Integer image) {
            this.Image = image;
            this.Title = title;
        }

        Integer Image;
        String Title;
    }

    /**
     * Contest entry drawable with its size in pixels, used to center the image horizontally just
     * above the title strip.
     */
    public class EntryImage {
        public EntryImage(Integer image, Integer width, Integer height) {
            this.Image = image;
            this.Width = width;
            this.Height = height;
        }

        Integer Image;
        Integer Width;
        Integer Height;
    }

    /**
     * The ticker is built here so the Runnable can refer to itself through the aniHandler field
     * when it reschedules or cancels.
     */
    public KidsPuzzleGameBaseActivity() {
        aniHandler = new Runnable() {
            @Override
            public void run() {
                // While paused, the ticker cancels itself and does not repost, so onResume must
                // post it again.
                if (isPaused) {
                    handler.removeCallbacks(aniHandler);
                } else {
                    if (++adCounter > 4) {
                        // Remove-then-add puts the view back on top of the layout; addView on a
                        // view that still has a parent throws, which is why removeView always
                        // comes first.
                        if (!adView.isShown()) {
                            absoluteLayout.removeView(adView);
                            absoluteLayout.addView(adView);
                        }
                    }
                    if (++uiCounter > 3) {
                        // x 5 and y screenHeight place the button at the left end of the title
                        // strip.
                        if (showOptionsButton && !optionButton.isShown()) {
                            absoluteLayout.removeView(optionButton);
                            absoluteLayout.addView(optionButton, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 5, screenHeight));
                        }
                    }
                    // Removing before posting keeps at most one tick pending, even when setupAds
                    // or onResume has also posted one.
                    handler.removeCallbacks(aniHandler);
                    handler.postDelayed(aniHandler, 1000);
                }
            }
        };
    }

    Prefs prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.init(this, FlurryAppKey);

        // From here on topOffset is in pixels: at densityDpi 320 the default 50 becomes 100.
        topOffset = (int) convertDpToPixel(topOffset, this);

        // The window feature must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = new Prefs(this);
        // Every view on this screen sits on this AbsoluteLayout at absolute pixel positions, which
        // is why blocks are moved by re-adding them with new layout params.
        absoluteLayout = new AbsoluteLayout(this);
        absoluteLayout.setBackgroundColor(Color.WHITE);
        winAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        entryAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        sfxManager = new SFXManager(this);
        Display display = getWindowManager().getDefaultDisplay();
        // Uses the full display size; the puzzle area is everything above a topOffset-high strip
        // at the bottom.
        this.screenHeight = display.getHeight() - this.topOffset;
        this.screenWidth = display.getWidth();

        Title = new TextView(this);
        Title.setBackgroundColor(Color.WHITE);
        Title.setTextColor(Color.BLACK);
        Title.setGravity(Gravity.RIGHT);
        Title.setPadding(0, 2, (int) convertDpToPixel(20, this), 2);
        Title.setTextSize(22);
        // The title sits at y = screenHeight, directly below the puzzle area, and spans the full
        // width.
        absoluteLayout.addView(Title, new AbsoluteLayout.LayoutParams(this.screenWidth, topOffset, 0, screenHeight));

        // Create the Google Api Client Make Use Of Google+ and Google Game APIS
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, so the full-screen board takes half the
        // memory of the default config.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        bgBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wooden_board, opts), this.screenWidth, this.screenHeight, true);
        // The background is itself a Block with index 0 covering the puzzle area; it is added
        // first so later blocks draw above it, and it never enters the blocks list.
        Block block = new Block(this, 0, 0, this.screenWidth, this.screenHeight, 0, this.bgBitmap);
        absoluteLayout.addView(block);

        // Must run before loadBitmap, which reads level and completedNum; it runs again below,
        // after the ads are set up.
        loadSettings();

        loadBitmap(this.completedNum, false);

        // The contest image view is created only when the contest is on and has images, and only
        // the first entry image is used; later code touches ContestEntryImage only under
        // IsContestEnabled.
        if (IsContestEnabled && ContestEntryImages.size() > 0) {
            ContestEntryImage = new ImageView(this);

            ContestEntryImage.setVisibility(View.INVISIBLE);
            ContestEntryImage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            CurrentEntryImage = ContestEntryImages.get(0);
            ContestEntryImage.setImageResource(CurrentEntryImage.Image);
            ContestEntryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DIALOG_CONTEST_ENTRY);
                }
            });
        }

        optionButton = new Button(this);
        optionButton.setText("Options");
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        setContentView(absoluteLayout);

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Setup Ads
        setupAds(true);

        // Lets the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        StartTime = System.currentTimeMillis();

        loadSettings();
        // A second SFXManager carries the music; its completion listener is this activity, whose
        // onPlayingComplete starts the next track.
        musicManager = new SFXManager(this);
        musicManager.SetCompleteListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        changeMusicVolume();

        // Starting at size makes the first playMidi pick index size % size = 0, the first track.
        currentMidiFile = MidiFiles.size();

        playMidi();

        // firstRun comes from loadSettings and becomes false once saveSettings stores FirstRun, so
        // the level chooser opens only on the first launch.
        if (firstRun) showLevelDialog();

        // The exit promo dialog is built even when promoItems is null, but onKeyDown only shows it
        // when promoItems is set; its items are ordered by the current month.
        exitDialogPromo = new DialogPromo(this, this, prefs, promoItems);
        exitDialogPromo.sortItemsByMonth(Calendar.getInstance().get(Calendar.MONTH));
    }

    /**
     * Reads the persisted state; it runs in onCreate and on every onResume, so in-memory values
     * must be saved first or Prefs will replace them. onPause saves before each resume.
     */
    private void loadSettings() {
        if (prefs == null)
            prefs = new Prefs(this);

        this.scoreCurrent = prefs.ReadInt("Score");
        this.scoreMultiplier = prefs.ReadInt("ScoreMultiplier");
        this.coins = prefs.ReadInt("Coins", 0);
        this.playMusic = prefs.ReadBoolean("playMusic", this.playMusic);
        // With no stored value the default 1 selects "Easy"; a stored value outside 0 to 7 would
        // throw ArrayIndexOutOfBoundsException.
        this.level = LEVELS[prefs.ReadInt("Level", 1)];
        this.completedNum = prefs.ReadInt("CompletedNum");
        this.firstRun = prefs.ReadBoolean("FirstRun", true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("completedNum", this.completedNum);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Pins music to a fixed small fraction of the stream. With a max of 15, 15 × 0.005 = 0.075
     * rounds up to 1, so the player volume is 1/15; the ceiling keeps it at one step or more
     * whenever the max is positive.
     */
    private void changeMusicVolume() {
        if (playMusic) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            musicVolume = (int) Math.ceil(maxVol * 0.005);
            musicManager.setVolume((float) musicVolume / maxVol);
        }
    }

    /**
     * Stops any playing track and starts the next one in rotation; onPlayingComplete calls this
     * again, so with three files the indices go 0, 1, 2, 0.
     */
    public void playMidi() {
        if (playMusic) {
            musicManager.StopAll();
            musicManager.PlaySound(MidiFiles.get((currentMidiFile++) % MidiFiles.size()), false);
            changeMusicVolume();
        }
    }

    /**
     * Starts a new picture. It logs analytics, optionally levels up, recycles the previous bitmap,
     * then decodes and scales the picture at index completedNum % Pictures.size() and slices it
     * into an unshuffled preview that the next tap shuffles.
     */
    public void loadBitmap(int completedNum, boolean checkLevel) {
        FlurryAgent.logEvent("NewGameStarted. Level: " + level.getName());
        FlurryMap.clear();
        FlurryMap.put("CompletedNum", "" + completedNum);
        FlurryMap.put("Score", "" + this.scoreCurrent);
        FlurryMap.put("Coins", "" + this.coins);
        FlurryMap.put("Multiplier", "" + this.scoreMultiplier);
        FlurryMap.put("Level", "" + this.level.getName());
        FlurryAgent.logEvent("Completed", FlurryMap);

        // checkLevel is true only when advancing after a win. With 6 pictures, completedNum 12
        // gives 12 % 6 == 0, so the level rises one step unless it is already the last entry, and
        // picture 0 starts the next cycle.
        if (checkLevel) {
            if (completedNum != 0 && completedNum % Pictures.size() == 0) {
                if (level.getNum() < LEVELS.length - 1) {
                    level = LEVELS[level.getNum() + 1];

                    FlurryMap.clear();
                    FlurryMap.put("Num", (++LevelUps) + "");
                    FlurryAgent.logEvent("Level Up", FlurryMap);
                }
            }
        }
        cleanUp();

        Picture pic = Pictures.get(completedNum % Pictures.size());

        // Decoded after cleanUp has recycled the old bitmap, and scaled to the puzzle area so
        // sliceBitmap can cut it into equal blocks.
        this.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), pic.Image), this.screenWidth, this.screenHeight, true);
        Title.setText(pic.Title);

        this.isPreview = true;
        this.sliceBitmap();
    }

    /**
     * Recycling frees the bitmap's pixel memory at once; the field is nulled so a second call does
     * nothing.
     */
    private void cleanUp() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Used after a level change: it re-cuts the current picture to the new grid and shuffles it
     * straight away, skipping the preview.
     */
    public void reloadBitmap() {
        this.isPreview = false;
        this.usedSolve = false;
        this.sliceBitmap();
        this.shuffleBlocks();
    }

    /**
     * Cuts the picture into rows × columns blocks in row-major order, numbered from 0, so block i
     * belongs at column i % columns and row i / columns. Integer division can leave a thin unused
     * margin: 1080 / 7 = 154, which covers 1078 pixels.
     */
    public void sliceBitmap() {
        width = screenWidth / level.getColumns();
        height = screenHeight / level.getRows();
        Block block;

        int i = 0;

        // Old block views must leave the layout before the list is cleared, or they would stay on
        // screen with no list entry.
        RemoveAllBlocks();

        blocks.clear();
        for (int y = 0; y < level.getRows(); y++) {
            for (int x = 0; x < level.getColumns(); x++) {
                block = new Block(this, x * width, y * height, width, height, i++, this.bitmap);
                blocks.add(block);
                absoluteLayout.addView(block, block.getViewLayoutParams());
            }
        }
    }

    /**
     * Shuffles the list, lays the blocks out in list order row by row, and resets the move count
     * and round timer, so a round's moves and time count from here.
     */
    public void shuffleBlocks() {
        numMoves = 0;
        Collections.shuffle(this.blocks);
        // Reshuffles until checkWin is false so the player never starts on a solved board; small
        // grids make this likely, since a 2 × 2 grid has only 24 orders.
        while (blocks.checkWin()) {
            Collections.shuffle(this.blocks);
        }

        int i = 0;

        this.StartTime = System.currentTimeMillis();

        for (int y = 0; y < level.getRows(); y++) {
            for (int x = 0; x < level.getColumns(); x++) {
                Block block = blocks.get(i++);
                block.SetLeft(x * width);
                block.SetTop(y * height);
                block.setBorders();
                // Re-adding each block with its updated params moves it on screen; later additions
                // draw on top.
                absoluteLayout.removeView(block);
                absoluteLayout.addView(block, block.getViewLayoutParams());
            }
        }
        blocks.setBlocksBorder();

        sfxManager.PlaySound(R.raw.shuffle, false);
    }

    /**
     * Handles the drag-and-swap gesture; every touch also resets the idle counters and hides the
     * banner so the ad does not cover play.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnVal = true;

        absoluteLayout.getLocationInWindow(locations);
        this.adCounter = 0;
        this.uiCounter = 0;
        absoluteLayout.removeView(adView);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches in the title strip below screenHeight, after a win, during preview or
                // after Solve select nothing, so the MOVE and UP that follow do not drag.
                if (event.getY() > screenHeight || completed || isPreview || usedSolve)
                    selectedBlock = null;
                else {
                    // Coordinates are made relative to the layout using its window location.
                    selectedBlock = getBlock(event.getX() - locations[0], event.getY() - locations[1]);
                    sfxManager.PlaySound(R.raw.slide, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedBlock != null) {
                    if (!completed && !isPreview) {
                        AbsoluteLayout.LayoutParams p = selectedBlock.getViewLayoutParams();
                        final int x = (int) (event.getX() - locations[0]);
                        final int y = (int) (event.getY() - locations[1]);
                        // Centers the dragged block under the finger: at (300, 400) a 270 × 200
                        // block is placed at (165, 300). The view is re-added only while the
                        // finger stays above the title strip.
                        p.x = x - p.width / 2;
                        p.y = y - p.height / 2;

                        if (y <= screenHeight) {
                            absoluteLayout.removeView(selectedBlock);
                            absoluteLayout.invalidate();
                            absoluteLayout.addView(selectedBlock, p);
                            absoluteLayout.refreshDrawableState();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Boolean swapped = false;
                // Three exclusive cases on release: a preview shuffles, a completed board moves
                // on, and otherwise a dragged block is dropped.
                if (isPreview) {
                    isPreview = false;
                    shuffleBlocks();
                } else if (completed) {
                    completed = false;
                    if (IsContestEnabled)
                        absoluteLayout.removeView(ContestEntryImage);
                    if (usedSolve) {
                        usedSolve = false;
                        shuffleBlocks();
                    } else loadBitmap(++completedNum, true);
                } else {
                    if (selectedBlock != null) {
                        for (Block endingBlock : blocks) {
                            // Only the first block under the release point is handled, because
                            // swapped stops later matches; a drop onto no block returns the
                            // dragged block to its place through restoreSelected.
                            if (!swapped && endingBlock.isTapped(event.getX(), event.getY() - locations[1])) {
                                // If the ending blocks is the selected block put it back
                                if (endingBlock.equals(selectedBlock)) {
                                    restoreSelected();
                                } else {
                                    // A ding plays when either of the two swapped blocks lands in
                                    // its correct position.
                                    if (blocks.swapBlocks(selectedBlock, endingBlock, absoluteLayout)) {
                                        // Play a fun sound if correct place...
                                        if (selectedBlock.isCorrectPos())
                                            sfxManager.PlaySound(R.raw.correct_ding, false);
                                        else {
                                            if (endingBlock.isCorrectPos())
                                                sfxManager.PlaySound(R.raw.correct_ding, false);
                                        }
                                    }
                                    absoluteLayout.invalidate();
                                    swapped = true;
                                    // Each completed swap counts as one move in the score penalty;
                                    // dropping a block back onto itself does not.
                                    numMoves++;
                                    if (isHintSet) {
                                        for (Block block : blocks) {
                                            if (block.isHinted) block.clearHint();
                                        }
                                        isHintSet = false;
                                    }
                                }
                                sfxManager.PlaySound(R.raw.drop, false);
                            }
                        }
                        if (!swapped)
                            restoreSelected();
                    }
                }
                // Checked after every release outside preview, including the one right after
                // Solve, which is how a solved board becomes completed.
                if (!isPreview && blocks.checkWin()) {
                    completed = true;

                    // Turn off padding
                    for (Block block : blocks)
                        block.setPadding(0, 0, 0, 0);

                    // Re-adding the banner on a win puts it back on top at once instead of waiting
                    // for the idle ticker.
                    absoluteLayout.removeView(adView);
                    absoluteLayout.addView(adView);

                    if (!usedSolve) {
                        coins++;
                        // The coin and score are added before showDialog so onPrepareDialog
                        // displays the updated totals.
                        scoreCurrent += CalculateScore(numMoves);
                        sfxManager.PlaySound(R.raw.clapping, false);
                        showDialog(DIALOG_ROUND_COMPLETE);
                    }

                    if (IsContestEnabled) {
                        if (IsContestLive()) {
                            if (ContestEntryImages.size() > 0 && !usedSolve) {
                                // Check if need to show entry...
                                if ((++ContestEntryRoundNum) > ContestEntryMinRoundNum) {
                                    Random generator = new Random();
                                    // nextInt(R + 1) returns 0 to R, so matching R has a 1 in R +
                                    // 1 chance; with the defaults that is 1 in 11, tried only from
                                    // the 11th scored win since the last appearance.
                                    int i = generator.nextInt(ContestEntryRandomRoundNum + 1);
                                    if (i == ContestEntryRandomRoundNum) {
                                        // Show contest image...
                                        ContestEntryImage.setVisibility(View.VISIBLE);
                                        ContestEntryImage.setAnimation(entryAnimation);
                                        ContestEntryImage.getAnimation().start();
                                        // Centered horizontally and placed 10 pixels above the
                                        // title strip, using the entry image's own size.
                                        absoluteLayout.addView(ContestEntryImage, new AbsoluteLayout.LayoutParams(
                                                CurrentEntryImage.Width,
                                                CurrentEntryImage.Height,
                                                (screenWidth - CurrentEntryImage.Width) / 2,
                                                screenHeight - CurrentEntryImage.Height - 10));
                                        ContestEntryRoundNum = 0;
                                        sfxManager.StopAll();
                                        sfxManager.PlaySound(R.raw.tada, false);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Other actions, such as cancel, put any dragged block back and fall through to
                // the default handling.
                restoreSelected();
                returnVal = super.onTouchEvent(event);
                break;
        }

        return returnVal;
    }

    /**
     * Puts the dragged block back at the position stored in its layout params and syncs the
     * block's own left and top with it.
     */
    private void restoreSelected() {
        if (selectedBlock != null) {
            AbsoluteLayout.LayoutParams originalBlockLayout = selectedBlock.getViewLayoutParams();
            absoluteLayout.removeView(selectedBlock);
            absoluteLayout.addView(selectedBlock, originalBlockLayout);
            selectedBlock.SetLeft(originalBlockLayout.x);
            selectedBlock.SetTop(originalBlockLayout.y);
        }
    }

    /**
     * Returns the first block whose area contains the point, or null when none does.
     */
    private Block getBlock(float x, float y) {
        Block returnVal = null;

        for (Block block : blocks) {
            if (block.isTapped(x, y)) {
                returnVal = block;
                break;
            }
        }

        return returnVal;
    }

    static void log(String msg) {
        Log.d("Kids Christmas Puzzle", msg);
    }

    // Remove all the blocks from the view. Do this when you slice the images.
    public void RemoveAllBlocks() {
        // Only removes the views; sliceBitmap clears the list itself right after.
        if (blocks.size() > 0) {
            for (Block block : blocks) {
                absoluteLayout.removeView(block);
            }
        }
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each menu display, so the music item always names the action a tap would
        // take.
        MenuItem item = menu.findItem(R.id.menu_music);
        if (playMusic)
            item.setTitle("Music Off");
        else
            item.setTitle("Music On");

        // With showMenuMore false, the three store-related items are hidden.
        if (!showMenuMore) {
            MenuItem itemMore = menu.findItem(R.id.menu_more);
            itemMore.setVisible(false);

            itemMore = menu.findItem(R.id.menu_rate);
            itemMore.setVisible(false);

            itemMore = menu.findItem(R.id.menu_share);
            itemMore.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice ends with saveSettings, so a level change or music toggle is stored at
        // once.
        if (item.getItemId() == R.id.menu_changeLevel) {
            showLevelDialog();
        } else if (item.getItemId() == R.id.menu_leaderboard) {
            // When not signed in, connect() starts sign-in, and onConnected opens the leaderboard
            // once it succeeds.
            if (!isSignedIn())
                mGoogleApiClient.connect();
            else
                onShowLeaderboardsRequested();
        } else if (item.getItemId() == R.id.menu_music) {
            playMusic = !playMusic;
            musicManager.StopAll();
            // When music has just been turned off, playMidi does nothing, so StopAll alone
            // silences it.
            playMidi();
        } else if (item.getItemId() == R.id.menu_hint) {
            Hint();
        } else if (item.getItemId() == R.id.menu_solve) {
            Solve();
        } else if (item.getItemId() == R.id.menu_share) {
            Share();
        } else if (item.getItemId() == R.id.menu_rate) {
            Rate();
        } else if (item.getItemId() == R.id.menu_more) {
            moreApps();
        }

        saveSettings();
        return true;
    }

    private void showLevelDialog() {
        // Listed in LEVELS order; picking one switches the level, re-cuts and shuffles the current
        // picture, zeroes the score and saves.
        final CharSequence[] items = {"Easiest", "Easy", "Medium", "Hard", "Expert", "Elite", "Impossible?", "Don't even try!"};

        AlertDialog.Builder builder = new AlertDialog.Builder(KidsPuzzleGameBaseActivity.this);
        builder.setTitle("Choose a level(Resets score!)");
        builder.setCancelable(true);
        builder.setSingleChoiceItems(items, level.getNum(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                level = LEVELS[item];
                reloadBitmap();
                scoreCurrent = 0;
                dialog.dismiss();
                saveSettings();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Rebuilds the picture in solved order. The next release sees checkWin true and marks the
     * round complete without a reward, and the release after that reshuffles the same picture.
     */
    private void Solve() {
        this.usedSolve = true;
        sliceBitmap();
        this.numMoves = 10000;
    }

    /**
     * Tints the first misplaced block in list order together with the block stored at the list
     * index of its correct position, which shows the swap that places it; each call costs one
     * point at scoring. If every block is in place, nothing is tinted.
     */
    private void Hint() {
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // Skip blocks that are already in the correct position
            if (block.isCorrectPos()) {
                continue;
            }
            ColorFilter filter = new LightingColorFilter(0xFFFF00FF, 1);
            block.setHinted(filter);
            block = blocks.get(block.getCorrectPos());
            block.setHinted(filter);
            isHintSet = true;
            hintsUsedCount++;
            break;
        }
    }

    /**
     * Creates the banner and interstitial, requests ads only when showAds is set, and starts the
     * idle ticker after 1 ms. The banner is not added to the layout here; the ticker adds it
     * later, so the height returned from this freshly built, unmeasured view is 0.
     */
    public int setupAds(boolean enabled) {
        adView = new AdView(this);
        adView.setAdUnitId(admobId);
        adView.setEnabled(enabled);
        adView.setAdSize(AdSize.SMART_BANNER);

        adInter = new InterstitialAd(this);
        adInter.setAdUnitId(admobIdInterstitial);
        adView.setEnabled(enabled);

        if (showAds) {
            adView.loadAd(new AdRequest.Builder().build());
            adInter.loadAd(new AdRequest.Builder().build());
        }

        handler.postDelayed(aniHandler, 1);

        return adView.getHeight();
    }

    @Override
    protected void onPause() {
        // Pause stops the ticker and music, records when the screen was left for the timer shift
        // in onResume, and saves progress.
        isPaused = true;
        handler.removeCallbacks(aniHandler);
        leftTime = System.currentTimeMillis();
        musicManager.StopAll();
        saveSettings();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the ticker, shifts StartTime by the time away, resumes music and reloads
        // settings; when DAILY_REWARD_BG is set, it also runs a DailyReward check that reports
        // back through giveDailyAward.
        isPaused = false;
        handler.removeCallbacks(aniHandler);
        handler.postDelayed(aniHandler, 1000);

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - leftTime;
        this.StartTime += timeDiff;

        if (playMusic) {
            playMidi();
            changeMusicVolume();
        }

        super.onResume();

        loadSettings();

        // Check daily reward
        if (DAILY_REWARD_BG != 0) {
            DailyReward dailyReward = new DailyReward(prefs, 1, this, daysToDate);
            dailyReward.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FlurryAppKey);
    }


    @Override
    protected void onStop() {
        super.onStop();
        saveSettings();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Opens the publisher listing in the store that matches the app flags. If no installed
     * activity resolves the intent, it retries with a web address, and if that also fails nothing
     * starts, so startActivity never receives an unresolved intent.
     */
    private void moreApps() {
        FlurryAgent.logEvent("More");

        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        if (isSamsungApp)
            goToMarket.setData(Uri.parse("samsungapps://ProductDetail/" + PackageName));
        else if (isAmazonApp)
            goToMarket.setData(Uri.parse("http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&node=2350149011&field-brandtextbin=Sample+Studio"));
        else
            goToMarket.setData(Uri.parse("market://search?q=pub:\"Sample Studio\""));
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(goToMarket, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null)
            startActivity(goToMarket);
        else {
            if (isSamsungApp)
                goToMarket.setData(Uri.parse("http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=" + samsungProductId));
            else
                goToMarket.setData(Uri.parse("https://market.android.com/developer?pub=Sample+Studio"));
            resolveInfo = pm.resolveActivity(goToMarket, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null)
                startActivity(goToMarket);
        }
    }

    public void Share() {
        // Uses string resources for the subject and body.
        Share((String) getText(R.string.ShareSubject), (String) getText(R.string.ShareText));
    }

    /**
     * Appends a store link for PackageName, chosen by the same flag order as moreApps, and opens
     * the system chooser.
     */
    public void Share(String ComposeSubject, String ComposeText) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, ComposeSubject);
        i.putExtra(Intent.EXTRA_TEXT, (isSamsungApp) ? ComposeText + "samsungapps://ProductDetail/" + PackageName : (isAmazonApp) ? ComposeText + " http://www.amazon.com/gp/mas/dl/android?p=" + PackageName : ComposeText + " https://play.google.com/store/apps/details?id=" + PackageName);
        startActivity(Intent.createChooser(i, getText(R.string.Share)));

        FlurryAgent.logEvent("Share");
    }

    /**
     * Store callback from BaseDialog.BaseDialogInterface; it uses the same resolve-then-fallback
     * pattern as moreApps, but for a single package.
     */
    @Override
    public void openInStore(String packageName) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        if (isSamsungApp)
            goToMarket.setData(Uri.parse("samsungapps://ProductDetail/" + packageName));
        else if (isAmazonApp)
            goToMarket.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
        else
            goToMarket.setData(Uri.parse("market://details?id=" + packageName));
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(goToMarket, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null)
            startActivity(goToMarket);
        else {
            if (isSamsungApp)
                goToMarket.setData(Uri.parse("http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=" + samsungProductId));
            else
                goToMarket.setData(Uri.parse("https://market.android.com/details?id=" + packageName));
            resolveInfo = pm.resolveActivity(goToMarket, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null)
                startActivity(goToMarket);
        }
    }

    public void Rate() {
        FlurryAgent.logEvent("Rate");
        // Opens this app's own store page.
        openInStore(PackageName);
    }

    /**
     * Base points are level.getBlocks() times (level number + 1), minus moves and hints, floored
     * at 0, then scaled by the square root of the multiplier. For example, if getBlocks() returns
     * 16 at level number 2, the base is 48; 20 moves and 2 hints leave 26, and a multiplier of 4
     * doubles that to 52.
     */
    private int CalculateScore(int numMoves) {
        int score = level.getBlocks() * (level.getNum() + 1) - numMoves;
        score = score - hintsUsedCount;

        if (score < 0)
            score = 0;
        else {
            if (scoreMultiplier > 0)
                score = (int) (score * Math.sqrt(this.scoreMultiplier));
        }
        this.hintsUsedCount = 0;
        return score;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUp();
        saveSettings();
    }

    /**
     * Persists the in-memory state that loadSettings reads back; writing FirstRun false here ends
     * the first-run level prompt.
     */
    public void saveSettings() {
        if (prefs == null)
            prefs = new Prefs(this);

        prefs.WriteInt("Score", this.scoreCurrent);
        prefs.WriteInt("ScoreMultiplier", this.scoreMultiplier);
        prefs.WriteInt("CompletedNum", this.completedNum);
        prefs.WriteInt("Level", this.level.getNum());
        prefs.WriteBoolean("playMusic", this.playMusic);
        prefs.WriteInt("Coins", this.coins);

        prefs.WriteBoolean("FirstRun", false);
    }

    @Override
    public void onPlayingComplete(MediaPlayer mp) {
        // The end of each track starts the next, giving continuous background music.
        this.playMidi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Volume keys reapply the fixed music fraction; the key still goes to the default handler,
        // because handled stays false.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            changeMusicVolume();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            changeMusicVolume();
        }

        // With promo items set, Back shows the exit promo dialog and is consumed; otherwise the
        // default Back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (promoItems != null) {
                exitDialogPromo.showDialog();
                handled = true;
            }
        }

        if (!handled)
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONTEST_ENTRY:
                final Dialog entryDialog = new Dialog(this, R.style.DialogTheme);
                entryDialog.setCanceledOnTouchOutside(true);
                entryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x77000000));

                entryDialog.setContentView(R.layout.contest_entry_dialog);
                entryDialog.setTitle(getString(R.string.ContestEntryDialogTitle));

                TextView textView = (TextView) entryDialog.findViewById(R.id.contest_text);
                textView.setText(getString(R.string.ContestEntryDialogText));

                Button sendButton = (Button) entryDialog.findViewById(R.id.ButtonSend);
                Button cancelButton = (Button) entryDialog.findViewById(R.id.ButtonCancel);
                final EditText name = (EditText) entryDialog.findViewById(R.id.editName);
                final EditText email = (EditText) entryDialog.findViewById(R.id.editEmail);
                final TextView score = (TextView) entryDialog.findViewById(R.id.textScore);

                // This local Prefs shadows the field within this case.
                final Prefs prefs = new Prefs(this);

                name.setText(prefs.ReadString("Name"));
                email.setText(prefs.ReadString("Email"));
                score.setText("Score: " + this.scoreCurrent);

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sending requires both fields to hold at least two characters; otherwise
                        // the click does nothing and the dialog stays open.
                        if (name.getText().length() > 1 && email.getText().length() > 1) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss Z");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            HashMap<String, String> map = new HashMap<String, String>();
                            ContestEnteredNum = prefs.ReadInt("ContestEnteredNum");
                            // The fields are joined with semicolons in the order score, name,
                            // email, GMT timestamp, local IP and entry count, then logged as a
                            // Flurry event named by ContestEntryTitle.
                            map.put("Entry", String.format("%1$d;%2$s;%3$s;%4$s;%5$s;%6$d", scoreCurrent, name.getText().toString(), email.getText().toString(), dateFormat.format(new Date()), getLocalIpAddress(), ++ContestEnteredNum));
                            FlurryAgent.logEvent(ContestEntryTitle, map);
                            ContestEntryImage.setVisibility(View.INVISIBLE);
                            prefs.WriteString("Name", name.getText().toString());
                            prefs.WriteString("Email", email.getText().toString());
                            prefs.WriteInt("ContestEnteredNum", ContestEnteredNum);
                            entryDialog.dismiss();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContestEntryImage.setVisibility(View.INVISIBLE);
                        entryDialog.dismiss();
                    }
                });
                entryDialog.show();
                dialog = entryDialog;
                break;
            case DIALOG_DAILY_REWARD:
                final Dialog dailyReward = new Dialog(this, R.style.DialogTheme);
                dailyReward.setCanceledOnTouchOutside(true);
                dailyReward.getWindow().setBackgroundDrawable(getResources().getDrawable(DAILY_REWARD_BG));

                dailyReward.setContentView(R.layout.daily_reward_dialog);
                dailyReward.setTitle("Daily Reward");
                ImageView image = (ImageView) dailyReward.findViewById(R.id.DailyRewardImage);
                image.setBackgroundResource(DAILY_REWARD_IMAGE);

                TextView dailyRewardText = (TextView) dailyReward.findViewById(R.id.DailyRewardText);
                // With daysTo above 0, a bonus of 15 - daysTo, floored at 0, is added: daysTo 4
                // gives 11 extra, shown as 26 coins with the default 15. bonus is kept in a field
                // for the collect handler.
                if (this.daysTo > 0) {
                    this.bonus = 15 - this.daysTo;
                    if (this.bonus < 0) this.bonus = 0;

                    dailyRewardText.setText(daysToText.replace("{days}", daysTo + "") + (dailyRewardCoins + this.bonus) + " Gold Coins");
                } else {
                    dailyRewardText.setText(dailyRewardCoins + " Gold Coins");
                }

                Button btnCollect = (Button) dailyReward.findViewById(R.id.ButtonCollect);
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dailyReward.dismiss();
                        // Coins are added only in memory here and reach Prefs at the next
                        // saveSettings.
                        coins += dailyRewardCoins;
                        if (daysTo > 0) {
                            coins += bonus;
                        }
                        sfxManager.PlaySound(R.raw.coin_drop, false);
                        FlurryAgent.logEvent("DailyRewardCollected");
                    }
                });
                dailyReward.show();
                dialog = dailyReward;
                break;
            case DIALOG_ROUND_COMPLETE:
                final Dialog roundComplete = new Dialog(this, R.style.DialogTheme);
                roundComplete.setCanceledOnTouchOutside(true);
                roundComplete.getWindow().setBackgroundDrawable(new ColorDrawable(0x77000000));

                roundComplete.setContentView(R.layout.round_complete_dialog);
                roundComplete.setTitle("");
                final TextView winText = (TextView) roundComplete.findViewById(R.id.winText);
                final TextView coinText = (TextView) roundComplete.findViewById(R.id.coinText);
                final TextView multiplierText = (TextView) roundComplete.findViewById(R.id.multiplierText);
                final Button btnNext = (Button) roundComplete.findViewById(R.id.btnNext);
                final Button btnAddScore = (Button) roundComplete.findViewById(R.id.btnAddScore);
                Button btnRate = (Button) roundComplete.findViewById(R.id.btnRate);
                final Button btnGetMultiplier = (Button) roundComplete.findViewById(R.id.btnGetMulipliers);
                Button btnAppOfTheMonth = (Button) roundComplete.findViewById(R.id.btnAppOfTheMonth);

                Button btnShareScore = (Button) roundComplete.findViewById(R.id.btnShareScore);
                btnGetMultiplier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts coins into multipliers at 5 each and keeps the remainder: 13
                        // coins become 2 multipliers and 3 coins, and the button is disabled once
                        // fewer than 5 remain.
                        int coinRatio = 5;
                        if (coins >= coinRatio) {
                            int inc = coins / coinRatio;
                            scoreMultiplier += inc;
                            coins -= (inc * coinRatio);
                            coinText.setText(coins + " Gold Coins");
                            multiplierText.setText(scoreMultiplier + " multipliers");
                            v.setEnabled(coins >= coinRatio);
                            FlurryMap.clear();
                            FlurryMap.put("Multiplier", "" + scoreMultiplier);
                            FlurryAgent.logEvent("Multiplier added", FlurryMap);
                            sfxManager.PlaySound(R.raw.tada, false);
                        }
                    }
                });

                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        winText.clearAnimation();
                        roundComplete.dismiss();
                    }
                });

                btnAddScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When not signed in, a connection starts, and onConnected then submits
                        // the score and opens the leaderboard.
                        if (!isSignedIn()) // Means not signed in
                        {
                            mGoogleApiClient.connect();
                        } else {
                            updateLeaderboards(scoreCurrent);
                            onShowLeaderboardsRequested();
                        }
                    }
                });

                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreApps();
                    }
                });

                btnAppOfTheMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppOfTheMonth != "") {
                            FlurryAgent.logEvent("AppOfTheMonth");
                            openInStore(AppOfTheMonth);
                        }
                    }
                });

                btnShareScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("ShareScore");
                        Share("High Score!", "Just got a score of " + scoreCurrent + " in " + getText(R.string.app_name) + "!\n Can you beat me?");
                    }
                });

                // Hides the featured-app button when no package is configured.
                if (AppOfTheMonth == "")
                    btnAppOfTheMonth.setVisibility(View.GONE);

                roundComplete.show();

                dialog = roundComplete;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ROUND_COMPLETE:
                TextView winText = (TextView) dialog.findViewById(R.id.winText);
                final TextView coinText = (TextView) dialog.findViewById(R.id.coinText);
                final TextView multiplierText = (TextView) dialog.findViewById(R.id.multiplierText);
                final Button btnGetMultiplier = (Button) dialog.findViewById(R.id.btnGetMulipliers);

                long currentTime = System.currentTimeMillis();
                // Elapsed round time, formatted through dateFormat in GMT so it reads as hours,
                // minutes and seconds.
                long timeDiff = currentTime - this.StartTime;
                if (this.usedSolve)
                    winText.setText("No points for this round, try again!");
                else {
                    winText.setText("Well Done!\nTime: " + dateFormat.format(timeDiff) +
                            "\nMoves: " + numMoves + " Score: " + this.scoreCurrent);
                }
                multiplierText.setText(scoreMultiplier + " multipliers");
                coinText.setText(coins + " Gold Coins");
                winText.startAnimation(this.winAnimation);
                btnGetMultiplier.setEnabled(coins >= 5);
                break;
            default:
        }

        // Runs for every prepared dialog id. With the default 3, completedNum values 0, 3, 6 and
        // so on trigger showInterstitial, which itself caps how many ads appear.
        if (completedNum % interstitialCompletedNum == 0) {
            showInterstitial();
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Drop any saved dialog state so dialogs are not restored
        Bundle savedDialogs = savedInstanceState.getBundle(SAVED_DIALOGS_TAG);
        if (savedDialogs != null) {
            savedInstanceState.remove(SAVED_DIALOGS_TAG);
        }
    }

    /**
     * Returns the host address of the first non-loopback address found across the network
     * interfaces, which may be IPv4 or IPv6, or an empty string if none is found or listing fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    protected void SetContestEndDate(int year, int month, int date) {
        ContestEndDate = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // month is 1-based here and becomes Calendar's 0-based month; the end time is midnight GMT
        // at the start of that day.
        ContestEndDate.set(year, month - 1, date, 0, 0, 0);
    }

    private Boolean IsContestLive() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The contest is live while the current GMT time is before ContestEndDate.
        return cal.before(ContestEndDate);
    }

    /* DAILY REWARD API */
    @Override
    public void giveDailyAward(boolean give, int daysTo) {
        // daysTo is stored first because the dialog text and bonus read it; give false leaves the
        // dialog unshown.
        this.daysTo = daysTo;
        if (give) {
            showDialog(DIALOG_DAILY_REWARD);
        }
    }

    /**
     * {days} is replaced by daysTo in the daily reward text.
     */
    protected String daysToText = "{days} days left\n";
    private int daysTo = 0;
    private int bonus = 0;
    private Boolean firstRun = true;
    protected List<PromoItem> promoItems = null;
    /**
     * Passed to DailyReward in onResume.
     */
    protected long daysToDate = -1;
    private DialogPromo exitDialogPromo;

    /* Interstitial Ads */
    private InterstitialAd adInter = null;
    protected int interstitialCompletedNum = 3;
    protected boolean showInterstitial = true;
    protected int interNumMax = 2;
    int interNum = 0;
    boolean showAds = true;

    /**
     * With interNumMax 2, the first call shows a loaded ad and loads a replacement, the second
     * shows that one without reloading, and later calls show nothing; interNum rises on every
     * check, even when no ad was loaded yet.
     */
    public void showInterstitial() {
        if (showInterstitial && interNum++ < interNumMax) {
            if (adInter != null && adInter.isLoaded())
                adInter.show();

            // Reload
            if (interNum < interNumMax) {
                adInter = new InterstitialAd(this);
                adInter.setAdUnitId(admobIdInterstitial);
                adInter.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        Games.Players.getCurrentPlayer(mGoogleApiClient);

        mGoogleApiClient.connect();
        updateLeaderboards(scoreCurrent);
        onShowLeaderboardsRequested();

    }

    private boolean isSignedIn() {
        // Signed in means the client exists and is connected.
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    // Open the leaderboard UI
    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            // RC_UNUSED is used because the leaderboard's result is not handled.
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), RC_UNUSED);
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.leaderboards_not_available)).show();
        }
    }

    // Update the leaderboard with a new score
    void updateLeaderboards(int finalScore) {
        if (LEADERBOARD_ID != "")
            Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, finalScore);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve " + connectionResult.getErrorCode());
        // BaseGameUtils tries to resolve the failure, possibly starting a sign-in activity with
        // RC_SIGN_IN, whose result comes back in onActivityResult.
        BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, "Failed to signin to Google Play Services");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the sign-in result is handled; success reconnects so that onConnected runs.
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    // Signed in successfully, continue connecting.
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by densityDpi / 160: 20 dp at 480 dpi is 60 px.
        return dp * (metrics.densityDpi / 160f);
    }
}
