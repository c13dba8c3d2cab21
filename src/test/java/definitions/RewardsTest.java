/*
 * Plays a city through the reward features: the quest bar's entries and the progress window they
 * open, counters that open one paid reward window per reached threshold, and a gold building offer
 * that refunds part of its price. Each test first moves the clock past the time earlier tests
 * reached, then acts through Play taps and idles, and ends with a restart that checks no reward is
 * paid again.
 */
package definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Play;

import gui.ConstructionOption;
import gui.Reward;
import gui.RewardProgress;

import managers.WindowManager;

import objects.ProductionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The achievement counters with their reward window, the quest bar and the gold cash-back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardsTest {

    /**
     * Runs before each test so the game loop's interval timers, which count from an earlier test's
     * uptime, see time moving forward.
     */
    @Before
    public void continueTheClock() {
        Play.continueTheClock();
    }


    static View quest(int index) {
        return ((ViewGroup) Play.view(R.id.hud_quests)).getChildAt(index);
    }


    /** Closes reward windows as they come until none is left unpaid. */
    static void collectRewards() {
        // At most ten rounds of closing windows and idling two seconds, so a reward that never
        // gets paid cannot hang the test; the closeAll after the loop clears a window opened in
        // the final round.
        for (int i = 0; i < 10 && RewardDefinition.getUnpaidReward() != null; i++) {
            WindowManager.closeAll();
            Play.idle(2);
        }
        WindowManager.closeAll();
    }

    @Test
    public void countersPayTheirRewardsOnceAndTheQuestBarShowsProgress() {
        ProductionTest.city(0, 5000, 20);
        Play.idle(1);
        ViewGroup bar = (ViewGroup) Play.view(R.id.hud_quests);
        assertEquals(6, bar.getChildCount());
        // The video reward leads the bar while a video is available; the first counter follows it.
        int index = RewardDefinition.getAllSorted().get(0) instanceof VideoAdReward ? 1 : 0;
        View first = quest(index);
        assertEquals(View.VISIBLE, first.findViewById(R.id.quest_exclamationmark).getVisibility());

        // The definition at the tapped entry's index is the one whose title and first threshold
        // the progress window must show, with a progress of 0.
        RewardDefinition def = RewardDefinition.getAllSorted().get(index);
        WindowManager.closeAll();
        Play.tap(first);
        assertTrue(WindowManager.isVisible(RewardProgress.class.getName()));
        assertEquals(def.getTitle(), Play.text(R.id.popup_title));
        assertTrue(Play.text(R.id.popup_text).startsWith(Game.string(R.string.popup_reward_progress, 0, def.getThreshold(0))));
        Play.tap(R.id.popup_ok);
        Play.idle(1);
        assertEquals(View.GONE, quest(index).findViewById(R.id.quest_exclamationmark).getVisibility());

        // A house counts as a facility and as a residential building: two rewards, one window each.
        ProductionTest.build("smallhouse1", 5, 5);
        // Cash and XP are read after the build so that only reward payments count: the first
        // window adds 500 cash and 10 XP, and collecting the second brings the cash gain to 500 +
        // 500 = 1000.
        long cash = GameState.getAmountCash();
        long xp = GameState.getAmountXP();
        Play.idle(2);
        assertTrue(WindowManager.isVisible(Reward.class.getName()));
        assertEquals(Game.string(R.string.popup_reward), Play.text(R.id.popup_title));
        assertTrue(Play.text(R.id.popup_text).startsWith("Build 1 "));
        assertEquals(cash + 500, GameState.getAmountCash());
        assertEquals(xp + 10, GameState.getAmountXP());
        collectRewards();
        assertEquals(cash + 1000, GameState.getAmountCash());

        // Three roads stay below the first threshold of ten.
        ProductionTest.road(4, 6, 7);
        assertEquals("3", SSActivity.dcm.getGameStateProperty("ROADS_BUILT"));
        cash = GameState.getAmountCash();
        Play.idle(3);
        assertFalse(WindowManager.isAnyWindowVisible());

        // Paid rewards are not paid again after a restart; the new HUD shows the quest bar again.
        Play.start();
        // A fresh activity over the same stored state gets three seconds in which it could reopen
        // a reward; cash equal to the amount before the restart shows nothing was paid again.
        Play.idle(3);
        assertFalse(WindowManager.isAnyWindowVisible());
        assertEquals(cash, GameState.getAmountCash());
        assertEquals(6, ((ViewGroup) Play.view(R.id.hud_quests)).getChildCount());
    }

    @Test
    public void goldCashBackOffersOneGoldBuildingAndPaysAQuarterOfItsPriceBack() {
        // Level 35: the taj mahal (40 gold, unlocked at 31) is the first gold building offered.
        ProductionTest.city(522850, 5000, 100);
        ProductionTest.build("smallhouse1", 5, 5);
        collectRewards();
        Play.idle(1);
        RewardDefinition offer = RewardDefinition.get("taj_mahal_gold_cashback_reward");
        assertTrue(offer.isAvailable());
        // A quarter of the 40-gold price: 40 / 4 = 10.
        assertEquals(10, offer.getGoldReward(0));
        int offers = 0;
        for (RewardDefinition def : RewardDefinition.getAllSorted()) {
            offers += def instanceof GoldBuildingReward && def.isAvailable() ? 1 : 0;
        }
        assertEquals(1, offers);

        WindowManager.closeAll();
        Play.tap(quest(RewardDefinition.getAllSorted().indexOf(offer)));
        assertEquals(offer.getTitle(), Play.text(R.id.popup_title));
        Play.tap(R.id.popup_ok);
        assertEquals("taj_mahal", ConstructionOption.getActiveKey());
        Play.tap(R.id.button_ok);
        // Placed on tile 10,10 and confirmed, the gold falls to 60, which is 100 less the 40-gold
        // price, and collecting the reward adds the 10 back for 70.
        Play.tapTile(10, 10);
        Play.tap(R.id.hud_button_confirm);
        assertEquals(60, GameState.getAmountGold());
        collectRewards();
        assertEquals(70, GameState.getAmountGold());
        // Once paid, the offer is no longer available, and exactly one other gold building offer
        // takes its place.
        assertFalse(offer.isAvailable());
        offers = 0;
        for (RewardDefinition def : RewardDefinition.getAllSorted()) {
            offers += def instanceof GoldBuildingReward && def.isAvailable() && def != offer ? 1 : 0;
        }
        assertEquals(1, offers);

        Play.start();
        Play.idle(3);
        assertEquals(70, GameState.getAmountGold());
    }
}
