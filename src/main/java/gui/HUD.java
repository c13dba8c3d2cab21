package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.SSActivity;
import engine.Tile;

import game.GameState;
import game.Tasks;

import interfaces.Buildable;

import managers.FacebookManager;
import managers.RewardManager;
import managers.WindowManager;

import objects.Road;
import objects.StaticUnit;

/**
 * Heads-up display over the scene: currency, level and city texts, the quest strip, the main
 * buttons, and the confirm/cancel icons with a help text while a building is placed, roads are laid
 * or buildings are marked for demolition.
 */
public class HUD {

    private static boolean roadMode = false;

    private final SSActivity activity;
    private final View view;

    private TextView cash, gold, level, xp, population, jobs, happiness, help;
    private ImageView happinessIcon;
    private Quests quests;

    private View actions, confirmIcons, confirm, cancel, timewarp, socialBadge;

    private boolean socialChecked = false;

    /**
     * Grid position a moved building goes back to when its move is cancelled; null while a new
     * building is placed.
     */
    private int[] moveOrigin = null;

    public HUD(SSActivity activity) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(R.layout.hud, null);

        cash = view.findViewById(R.id.hud_cash);
        gold = view.findViewById(R.id.hud_gold);
        level = view.findViewById(R.id.hud_level);
        xp = view.findViewById(R.id.hud_xp);
        population = view.findViewById(R.id.hud_population);
        jobs = view.findViewById(R.id.hud_jobs);
        happiness = view.findViewById(R.id.hud_happiness);
        happinessIcon = view.findViewById(R.id.hud_happiness_icon);
        help = view.findViewById(R.id.hud_help);
        quests = view.findViewById(R.id.hud_quests);
        // A recreated activity's new strip is built on the first update, whatever the last one showed.
        Quests.clear();
        RewardDefinition.hasChanged = true;

        actions = view.findViewById(R.id.hud_actions);
        confirmIcons = view.findViewById(R.id.hud_confirm_icons);
        confirm = view.findViewById(R.id.hud_button_confirm);
        cancel = view.findViewById(R.id.hud_button_cancel);
        timewarp = view.findViewById(R.id.hud_button_timewarp);
        socialBadge = view.findViewById(R.id.hud_social_badge);

        addListeners();
    }

    public View getView() {
        return view;
    }

    private void addListeners() {
        view.findViewById(R.id.hud_button_build).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    ShopMenu.open();
                }
            }
        });

        view.findViewById(R.id.hud_button_road).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    roadMode = true;
                    showConfirmIcons(false);
                    showHelpDescription(activity.getString(R.string.gui_help_roads));
                }
            }
        });

        view.findViewById(R.id.hud_button_warehouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    WareHouse.open();
                }
            }
        });

        view.findViewById(R.id.hud_button_destroy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    activity.setMode(SSActivity.Mode.DESTROY);
                    showConfirmIcons(true);
                    showHelpDescription(activity.getString(R.string.gui_help_destroy));
                }
            }
        });

        view.findViewById(R.id.hud_button_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    // Waiting gifts come first; otherwise the social panel opens.
                    if (SSActivity.dcm.countGifts() > 0) {
                        NewSocialGiftsList.open();
                    } else {
                        NewSocialOptions.open();
                    }
                }
            }
        });

        view.findViewById(R.id.hud_button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    Settings.open();
                }
            }
        });

        view.findViewById(R.id.hud_button_mayor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    CityAdvisor.open();
                }
            }
        });

        timewarp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    Timewarp.open();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Ends road mode, runs the demolition of the marked buildings, or builds the dragged object.
     * A dragged object that cannot be built stays, with its icons.
     */
    private void confirm() {
        if (roadMode) {
            roadMode = false;
            hideActionIcons();
        } else if (activity.getMode() == SSActivity.Mode.DESTROY) {
            Tasks.demolishMarkedObjects();
            activity.setMode(SSActivity.Mode.DEFAULT);
            hideActionIcons();
        } else {
            Buildable dragged = GameState.getDraggingObject();
            if (dragged instanceof StaticUnit) {
                if (((StaticUnit) dragged).build()) {
                    GameState.releaseDraggedObjects();
                    hideActionIcons();
                } else {
                    ErrorMessage.show(activity.getString(R.string.gui_cannot_build_here));
                }
            } else {
                hideActionIcons();
            }
        }
    }

    /**
     * Destroy mode: every mark is taken off. Placing: a moved building goes back to where it stood,
     * a new one is removed from the scene and the units.
     */
    private void cancel() {
        if (activity.getMode() == SSActivity.Mode.DESTROY) {
            for (Buildable unit : GameState.getUnits()) {
                if (unit instanceof StaticUnit && ((StaticUnit) unit).isMarkedForDemolishing()) {
                    ((StaticUnit) unit).setMarkForDemolishing(false);
                }
            }
            activity.setMode(SSActivity.Mode.DEFAULT);
        } else {
            Buildable dragged = GameState.getDraggingObject();
            if (dragged instanceof StaticUnit) {
                StaticUnit unit = (StaticUnit) dragged;
                if (moveOrigin != null) {
                    unit.setCoordinates(moveOrigin[0], moveOrigin[1]);
                    // Still dragged when its old spot is refused; releasing it now would drop it.
                    if (!unit.build()) {
                        ErrorMessage.show(activity.getString(R.string.gui_cannot_build_here));
                        return;
                    }
                } else {
                    unit.removeFromScene();
                    GameState.removeUnit(unit);
                }
            }
            GameState.releaseDraggedObjects();
        }
        hideActionIcons();
    }

    public void update() {
        update(false);
    }

    /**
     * Refreshes the texts; the quest strip is rebuilt when forced or when the rewards changed, and
     * the social badge is checked when forced and on the first refresh.
     */
    public void update(final boolean force) {
        SSActivity.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                cash.setText(F.numberFormat(GameState.getAmountCash(), false));
                gold.setText(F.numberFormat(GameState.getAmountGold(), false));

                int currentLevel = GameState.getLevel();
                long currentXp = GameState.getAmountXP();
                level.setText(String.valueOf(currentLevel));
                if (LevelDefinition.isMaxedOut()) {
                    xp.setText(F.numberFormat(currentXp, false));
                } else {
                    xp.setText(F.numberFormat(currentXp, false) + " / " + F.numberFormat(LevelDefinition.getXpNeededForLevel(currentLevel + 1), false));
                }

                population.setText(F.numberFormat((long) GameState.getPopulation(), false));
                jobs.setText(F.numberFormat((long) GameState.getJobs(), false));
                happiness.setText(F.numberFormat((long) GameState.getEnvironmentalScore(), false));
                happinessIcon.setImageResource(getHappinessIconResourceId());

                timewarp.setVisibility(Timewarp.isAvailable() ? View.VISIBLE : View.GONE);

                if (force || RewardDefinition.hasChanged) {
                    RewardDefinition.hasChanged = false;
                    quests.update();
                }
            }
        });

        if (force || !socialChecked) {
            socialChecked = true;
            checkSocial();
        }
    }

    /**
     * Shows the social badge while there is a new friend, an unread message or a gift.
     */
    public void checkSocial() {
        final boolean waiting = FacebookManager.isNewFriendNotificationActive()
                || SSActivity.dcm.countUnreadMessages() > 0
                || SSActivity.dcm.countGifts() > 0;

        SSActivity.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                socialBadge.setVisibility(waiting ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Takes away the confirm/cancel icons and the help text and brings the main buttons back.
     */
    public void hideActionIcons() {
        moveOrigin = null;
        confirmIcons.setVisibility(View.GONE);
        help.setVisibility(View.GONE);
        actions.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the main buttons by the confirm icon, plus the cancel icon when cancellable. A
     * dragged building that is already stored (a move) remembers its grid position for cancel.
     */
    public void showConfirmIcons(boolean cancellable) {
        moveOrigin = null;
        Buildable dragged = GameState.getDraggingObject();
        if (dragged instanceof StaticUnit && dragged.getId() != null && SSActivity.dcm.objectWithIdExists(dragged.getId())) {
            StaticUnit unit = (StaticUnit) dragged;
            moveOrigin = new int[] { unit.getGridX(), unit.getGridY() };
        }

        actions.setVisibility(View.GONE);
        confirmIcons.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.VISIBLE);
        cancel.setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    public void showHelpDescription(String text) {
        help.setText(text);
        help.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Happy while the environmental score covers the population.
     */
    public static int getHappinessIconResourceId() {
        return GameState.getEnvironmentalScore() >= GameState.getPopulation() ? R.drawable.smiley_happy : R.drawable.smiley_sad;
    }

    public static boolean isRoadMode() {
        return roadMode;
    }

    /**
     * Builds a road on a free unlocked tile. When the road cannot be paid for, road mode ends and
     * the bank opens with the shortfall.
     */
    public static void placeRoad(Tile tile) {
        if (tile == null || !tile.isUnlocked() || tile.getObject() != null) {
            return;
        }

        // A fresh object id, as ObjectManager gives new buildings, so the road is stored under its own row.
        Road road = new Road(SSActivity.dcm.getNewIdForNewObject(), "road", 1);
        road.setCoordinates(tile.getCoordX(), tile.getCoordY());

        if (road.build()) {
            GameState.addUnit(road);
            RewardManager.roadsBuilt(1);
        } else {
            road.removeFromScene();

            if (road.getConstructionCash() > GameState.getAmountCash()) {
                roadMode = false;
                if (SSActivity.hud != null) {
                    SSActivity.hud.hideActionIcons();
                }
                GoToBank.open(road.getConstructionCash() - GameState.getAmountCash(), 0);
            }
        }
    }
}
