/*
 * Shows up to six reward icons, in the order RewardDefinition.getAllSorted() returns them, as
 * tappable child views of this layout. update() collects the current keys and compares them with
 * the static list drawn last through isDifferent(). It rebuilds the children only when the keys
 * changed. clear() empties that shared list, so the next update() rebuilds whenever at least one
 * reward exists. Tapping an icon opens its progress window when the reward is available, and
 * otherwise queues another update().
 */
package gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sparklingsociety.cigbasis.R;

import definitions.RewardDefinition;

import engine.SSActivity;

import game.Game;

import java.util.ArrayList;

import managers.WindowManager;

public class Quests extends LinearLayout {
    /**
     * Keys drawn by the last rebuild; it is static, so it is shared by every Quests view.
     */
    private static ArrayList<String> list = new ArrayList<String>();


    public Quests(Context context) {
        super(context);
    }


    public Quests(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public static void clear() {
        list.clear();
    }


    public void update() {
        // Nothing is refreshed while the loading screen is visible; a later call after it closes
        // does the work.
        if (!SSActivity.isLoadingscreenVisible()) {
            ArrayList<String> keys = new ArrayList<String>();

            ArrayList<RewardDefinition> all = RewardDefinition.getAllSorted();
            // The loop stops at six keys, so with ten rewards only the first six in sorted order
            // are shown.
            int maxSize = 6;

            for (RewardDefinition reward : all) {
                if (keys.size()<maxSize) {
                    keys.add(reward.getKey());
                }
                else {
                    break;
                }
            }

            // Rebuilding only on a change keeps the existing views and listeners when the same
            // keys come back.
            if (isDifferent(keys, list)) {
                list = keys;

                removeAllViews();

                LayoutInflater layoutInflater = (LayoutInflater)Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i=0; i<list.size(); i++) {
                    // A key that no longer resolves to a definition is skipped, so fewer views
                    // than keys can be added.
                    final RewardDefinition reward = RewardDefinition.get(list.get(i));

                    if (reward != null) {
                        View view = layoutInflater.inflate(R.layout.quest, null);

                        ImageView image = view.findViewById(R.id.quest_image);
                        ImageView imageFull = view.findViewById(R.id.quest_image_full_size);
                        ImageView exclamation = view.findViewById(R.id.quest_exclamationmark);

                        // Only one of the two image views gets the bitmap, and the other is set to
                        // transparent. The choice depends on whether the reward's bitmap carries
                        // its own background.
                        if (reward.useBackgroundInBitmap()) {
                            imageFull.setImageResource(R.drawable.transparent);
                            image.setImageBitmap(reward.getSmallBitmap());
                        }
                        else {
                            image.setImageResource(R.drawable.transparent);
                            imageFull.setImageBitmap(reward.getSmallBitmap());
                        }

                        // The exclamation mark appears on rewards whose isShown() is false.
                        exclamation.setVisibility(reward.isShown() ? View.GONE : View.VISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Taps are ignored while any window is visible.
                                if (!WindowManager.isAnyWindowVisible()) {
                                    if (reward.isAvailable()) {
                                        RewardProgress.open(reward);
                                    }
                                    else {
                                        // For an unavailable reward, the refresh is posted to a
                                        // later pass of the message loop instead of running inside
                                        // this click.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                update();
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        addView(view);
                    }
                }
            }
        }
    }

    private static boolean isDifferent(ArrayList<String> rewards1, ArrayList<String> rewards2) {
        // Returns false only when both lists exist, have the same size and match at every index
        // ignoring case. ["a","B"] against ["A","b"] counts as equal; a null list or a size
        // difference counts as different.
        if (rewards1 != null && rewards2 != null && rewards1.size() == rewards2.size()) {
            for (int i=0; i<rewards1.size(); i++) {
                if (!rewards1.get(i).equalsIgnoreCase(rewards2.get(i))) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }
}
