/*
 * Configures the puzzle activity by assigning fields inherited from KidsPuzzleGameBaseActivity:
 * store flags, ad settings, the picture set, background music, exit-dialog promotions and
 * daily-reward artwork. It then hands control to the base onCreate. The assignments are ordered
 * around that call, with everything up to the reward images set before it and LEADERBOARD_ID only
 * afterwards. The last number on each PromoItem is a month value. DialogPromo.sortItemsByMonth
 * adds 12 to it when it is below the current month, then sorts the list to set the exit-dialog
 * rotation order.
 */
package com.zalnobex.kidspuzzlegame;

import android.os.Bundle;

import com.zalnobex.kidspuzzlegamelibrary.KidsPuzzleGameBaseActivity;
import com.zalnobex.kidspuzzlegamelibrary.PromoItem;

import java.util.Arrays;

public class KidsPuzzleGame extends KidsPuzzleGameBaseActivity {
    
    


    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set our variables.

        //Change Amazon, Samsung and Google Setting *************************************************
        isAmazonApp = false;  
        isSamsungApp = false;  //Set SamsungProductId below if Samsung

	admobId="YOUR_ADMOB_BANNER_ID";
	admobIdInterstitial="YOUR_ADMOB_INTERSTITIAL_ID";
	interNumMax = 2;
	interstitialCompletedNum = 6;

        // Package name of an app to feature; it is the same package as the first promo item below.
        AppOfTheMonth = "air.com.zalnobex.kltr2";
        FlurryAppKey = "YOUR_FLURRY_API_KEY";

        // Puzzle pictures, each built from a title and a drawable resource. Arrays.asList gives a
        // fixed-size list, so entries can be replaced later but not added or removed.
        Pictures =  Arrays.asList(
                new Picture("Ship" , R.drawable.ship) ,
                new Picture("Dinosaurs" , R.drawable.dinossaurs),
                new Picture("Calculator" , R.drawable.calculator),
                new Picture("Swan" , R.drawable.swan),
                new Picture("Soldier" , R.drawable.soldier),
                new Picture("Spaceship" , R.drawable.spaceship),
                new Picture("Piano" , R.drawable.piano),
                new Picture("Matches" , R.drawable.matchbox),
                new Picture("House" , R.drawable.house),
                new Picture("Castle" , R.drawable.castle),
                new Picture("Traffic Light" , R.drawable.trafficlight),
                new Picture("Lighthouse" , R.drawable.lighthouse),
                new Picture("Balloons" , R.drawable.ballons),
                new Picture("Tools" , R.drawable.tools),
                new Picture("Deer" , R.drawable.deer),
                new Picture("Telephone" , R.drawable.telephone),
                new Picture("Fire" , R.drawable.fire),
                new Picture("Tree" , R.drawable.tree),
                new Picture("Elephant" , R.drawable.elephant),
                new Picture("Frog" , R.drawable.frog),
                new Picture("Buildings" , R.drawable.buildings),
                new Picture("Windmill" , R.drawable.windmill),
                new Picture("Playing Card" , R.drawable.playing_card),
                new Picture("Kite" , R.drawable.kite),
                new Picture("Seal" , R.drawable.seal),
                new Picture("Ferris Wheel" , R.drawable.ferris_wheel),
                new Picture("Globe" , R.drawable.globe),
                new Picture("Dartboard" , R.drawable.dartboard),
                new Picture("Paper Latern" , R.drawable.paper_lantern),
                new Picture("Pool Ball" , R.drawable.pool_ball),
                new Picture("Battery" , R.drawable.battery)
        );

        // A single MIDI track from res/raw, also in a fixed-size list.
        MidiFiles = Arrays.asList( R.raw.chopin_noct0901 );


        // Read from the running context, so it matches the installed package rather than a
        // hard-coded string.
        PackageName = getPackageName();


        // Amazon or Samsung builds switch music off. With both flags false above, playMusic keeps
        // whatever value it already had.
        if (isAmazonApp || isSamsungApp){
            playMusic = false;
        }

        samsungProductId = "YOUR_SAMSUNG_PRODUCT_ID";


        //List that contains data for the Exit Dialog
        promoItems = Arrays.asList(
                new PromoItem("Learn To Read 2"    , R.drawable.promo_kltr2_icon128x128       , "air.com.zalnobex.kltr2"        , 0),   
                new PromoItem("Animals 3D"         , R.drawable.promo_animals3d_icon128x128   , "com.zalnobex.animals3d"        , 0),
                new PromoItem("Seasons and months"  , R.drawable.promo_sam_icon128x128        , "air.com.zalnobex.sam"          , 0),
                new PromoItem("Kids Piano"         , R.drawable.promo_piano_icon128x128       , "air.com.zalnobex.kidspiano"    , 0),
                new PromoItem("Kids Jigsaw"        , R.drawable.promo_kids_jigsaw_game_icon128x128       , "com.zalnobex.kidsjigsawgame"    , 0), 
                new PromoItem("Kids Memory Game"       , R.drawable.promo_kids_memory_game_icon128x128      , "com.zalnobex.kidsmemorygame"    , 0),
                new PromoItem("Matchstick Mania"         , R.drawable.promo_matchstick_mania_icon128x128     , "air.com.zalnobex.matchstickmania"    , 0),

                new PromoItem("Kids Easter Game"         , R.drawable.promo_easter_puzzle_game_icon    , "com.zalnobex.kidseasterpuzzlegame"    , 4),
                new PromoItem("Kids Summer Game"         , R.drawable.promo_summer_puzzle_icon_128x128   , "com.zalnobex.kidssummerpuzzlegame"    , 8),  
                new PromoItem("Kids Halloween Game"      , R.drawable.promo_halloween_puzzle_icon128x128 , "com.zalnobex.kidshalloweenpuzzlegame" , 10),
                new PromoItem("Kids Christmas Game"      , R.drawable.promo_christmas_icon128x128        , "com.zalnobex.kidschristmaspuzzle"  , 12),  



                new PromoItem("Telling Time - Learn Time"         , R.drawable.promo_tellingtime_icon128x128    , "com.zalnobex.tellingtime"    , 0),
                new PromoItem("Learn To Write"            , R.drawable.promo_learn_to_write_icon128x128      , "com.zalnobex.learntowrite"   , 0),
                new PromoItem("Learn To Read"            , R.drawable.promo_learn_to_read_icon128x128      , "com.zalnobex.learntoread"   , 0),
                new PromoItem("Preschool Games"            , R.drawable.promo_preschool_games128x128      , "com.zalnobex.preschoolgames"   , 0)

        );


        // Background and picture resources for the daily-reward dialog, assigned before
        // super.onCreate like the fields above.
        DAILY_REWARD_BG = R.drawable.daily_reward_dialog_bg;
        DAILY_REWARD_IMAGE = R.drawable.daily_reward_image;

        // Runs the base activity's startup only after the fields above are filled, so any of them
        // read during this call already hold these values. Moving the call earlier would expose
        // their earlier values instead.
        super.onCreate(savedInstanceState);


        // Assigned after the base onCreate returns, so code running during that call does not see
        // this id.
        LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";


    }
    
}
