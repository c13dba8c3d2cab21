/*
 * A fixed, non-editable map building that lets a player logged in to Facebook send a ship gift to
 * a friend and collect ships that friends have sent. The single live terminal is kept in the
 * static instance, which the window button handlers call directly. onSceneUpdate polls the friend
 * gift list about every ten seconds and sets the building's icon to show a pending, arriving or
 * landed ship. A click follows that icon: the Facebook icon opens a notification whose OK button
 * starts the inbound ship, the collect icon consumes the matching gift and shows a reward label,
 * and otherwise the friends window opens. Sending from that window starts an outbound ship and
 * stores a per-friend timestamp that blocks another send for two hours.
 */
package objects;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.sparklingsociety.cigbasis.R;

import common.F;
import common.Point;

import drawables.Image;
import drawables.ProfitLabel;

import engine.Engine;
import engine.GameActivity;
import engine.MetaData;

import game.Game;
import game.GameState;
import game.Tasks;

import gui.ErrorMessage;
import gui.Window;

import items.Gift;

import java.util.ArrayList;
import java.util.Comparator;

import managers.ApiManager;
import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.RewardManager;
import managers.WindowManager;

public class CruiseTerminal extends GridObject {

    /**
     * The most recently constructed terminal; the constructor sets it, spawn() checks it to avoid
     * duplicates, and onRemoveFromScene clears it only if it still points here.
     */
    static CruiseTerminal instance;

    /**
     * Ship sprite that travels along a diagonal between a point above the top edge and the
     * terminal's position; it is created in the constructor.
     */
    private SpriteHolder ship;
    public static final String ICON_COLLECT = "images/rewards/small/reward_ships_receive_from_friends.png";
    public static final String ICON_FACEBOOK = "images/icon_ship_fb.png";
    public static final String GIFT_SHIP = "ship";

    /**
     * Friend whose ship gift was found by the polling in onSceneUpdate; non-null means a receive
     * is pending until click() collects the gift.
     */
    private Friend receivedFromFriend;
    /**
     * Id of the friend a ship is being sent to; sendShipToFriend sets it, and onSceneUpdate clears
     * it once the outbound move has finished.
     */
    private String sendingToFriendId;
    /**
     * Game time in milliseconds of the last gift poll; zero forces a poll on the first update.
     */
    private long lastCheck = 0;
    public static final String KEY = "cruiseterminal";

    private boolean isReceiving() {
        return receivedFromFriend != null;
    }

    private boolean isSending() {
        return sendingToFriendId != null;
    }

    /**
     * Set when the notification's OK button starts the inbound move, and cleared on collection; it
     * separates an announced ship from one that is already arriving.
     */
    private boolean isShipComingIn = false;

    /**
     * True only while a move modifier exists and has not finished, so a ship that has landed or
     * never moved does not count.
     */
    private boolean isShipMoving() {
        return ship != null && ship.getMoveModifier() != null && !ship.getMoveModifier().isFinished();
    }

    /**
     * Starts the inbound trip. The ship begins one ship-height above the top edge and to the right
     * by twice the vertical distance, so it moves along a 2:1 diagonal down and left onto the
     * terminal over 10000 ms. Example: terminal at (100, 300) and ship height 50 give a start of
     * (100 + 350 * 2, -50) = (800, -50).
     */
    public void receiveFromFriend() {
        focus(true);
        Game.updateTimePassedMillis();
        ship.setSprite(Image.fromCache("images/cruiseship_s.png"));
        int start_y = -ship.getHeight();
        int end_x = getX();
        int end_y = getY();
        int start_x = end_x + (end_y - start_y) * 2;
        ship.setLocation(start_x, start_y);
        ship.setMoveModifier(new MoveModifier(start_x, start_y, end_x, end_y, 10000));
        ship.setVisible(true);
        isShipComingIn = true;
    }

    /**
     * Mirror of receiveFromFriend: the north-facing ship leaves the terminal and ends above the
     * screen on the same 2:1 diagonal, over 10000 ms. A null id leaves everything unchanged.
     */
    public void sendShipToFriend(String friendId) {
        if (friendId == null) return;
        ship.setSprite(Image.fromCache("images/cruiseship_n.png"));
        int end_y = -ship.getHeight();
        int start_x = getX();
        int start_y = getY();
        int end_x = start_x + (start_y - end_y) * 2;
        ship.setLocation(start_x, start_y);
        ship.setMoveModifier(new MoveModifier(start_x, start_y, end_x, end_y, 10000));
        ship.setVisible(true);
        this.getIcon().setImagePath("images/icon_transparent.png");
        // While this is set, click() refuses to reopen the window until onSceneUpdate clears it
        // after the move.
        sendingToFriendId = friendId;
    }

    /**
     * Converts the touch from screen to world coordinates and tests it against the terminal; it
     * returns false when no visible terminal exists, so the event can go elsewhere.
     */
    public static boolean onClick(MotionEvent event) {
        if (instance != null && instance.isVisible()) {
            Point p = Engine.viewport.getPoint(event);
            return instance.checkClick(p.x, p.y);
        } else {
            return false;
        }
    }

    @Override
    public boolean click() {
        // The branch is chosen by the icon path that onSceneUpdate last set, not by the state
        // fields directly.
        if (this.getIcon() != null && this.getIcon().getImagePath().equals(ICON_FACEBOOK)) {
            CruiseTerminalNotification.open(receivedFromFriend);
        } else if (this.getIcon() != null && this.getIcon().getImagePath().equals(ICON_COLLECT)) {
            // Finds the first stored gift of type "ship" from the friend being received. Only that
            // one gift is removed, so other ship gifts from the same friend stay for later polls.
            Gift toRemove = null;
            ArrayList<Gift> gifts = GameActivity.dcm.getFriendGifts();
            for (Gift gift : gifts) {
                if (toRemove == null && gift != null && gift.gift != null && gift.gift.equals("ship") && gift.friend_id != null && gift.friend_id.equals(receivedFromFriend.id)) {
                    toRemove = gift;
                }
            }
            gifts.clear();
            // With no matching gift, nothing is granted and the click falls through to the checks
            // below, which return false because a receive is still marked.
            if (toRemove != null) {
                GameActivity.dcm.removeFriendGift(toRemove.id);
                RewardManager.shipReceivedFromFacebookFriend();
                receivedFromFriend = null;
                isShipComingIn = false;
                ship.setVisible(false);
                // The reward label shows the collect icon with a value of 0 and is built in a
                // queued task on the static instance.
                Tasks.add(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
                        labels.add(new ProfitLabel(Image.fromCache(ICON_COLLECT), 0));
                        instance.createLabels(labels);
                        instance.animateProfitLabels();
                    }
                });
                return true;
            }
        }
        // Any ship move, pending receive or send in progress makes the click return false without
        // opening the window.
        if (isShipMoving() || isReceiving() || isSending()) return false;
        open();
        return true;
    }

    /**
     * Places the terminal on grid tile (7, 8) with a 2x4 footprint that needs no road, and
     * registers it as instance. It is visible only when Facebook is enabled and the player is
     * logged in.
     */
    public CruiseTerminal() {
        super(-9742, KEY, 3);
        blocksX = 2;
        blocksY = 4;
        labelZ = 1;
        checkForRoad = false;
        snapToTile(Game.grid.getTile(7, 8));
        instance = this;
        // The ship overrides isVisible so it also disappears whenever the terminal itself is
        // hidden, for example after logout.
        ship = new SpriteHolder() {
            @Override
            public boolean isVisible() {
                return super.isVisible() && (instance != null && instance.isVisible());
            }
        };
        ship.setSprite(Image.fromCache("images/cruiseship_n.png"));
        ship.setVisible(false);
        ship.setLocation(getX(), getY());
        getIcon().setImagePath("images/icon_zzz.png");
        setVisible(FacebookManager.isEnabled() && FacebookManager.isLoggedIn());
    }

    @Override
    public void onRemoveFromScene() {
        super.onRemoveFromScene();
        // A new start of the game in this process spawns its own terminal.
        if (instance == this) {
            instance = null;
        }
        // Dropping the sprite and hiding the ship keeps it from drawing after the terminal leaves
        // the scene.
        if (ship != null) {
            ship.setSprite(null);
            ship.setVisible(false);
        }
    }

    /**
     * When Facebook is off or logged out, the terminal hides and returns early. Otherwise it picks
     * the icon from the receive and move state, then polls for gifts when idle.
     */
    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        if (FacebookManager.isEnabled() && FacebookManager.isLoggedIn()) {
            setVisible(true);
            // A gift was found but its inbound trip has not started: the Facebook icon makes the
            // next click open the notification.
            if (isReceiving() && !isShipComingIn) {
                this.getIcon().setImagePath(ICON_FACEBOOK);
            } else if (isReceiving() && isShipComingIn && (ship.getMoveModifier() == null || !ship.getMoveModifier().isFinished())) {
                this.getIcon().setImagePath("images/icon_transparent.png");
            } else if (isReceiving() && isShipComingIn && ship.getMoveModifier() != null && ship.getMoveModifier().isFinished()) {
                this.getIcon().setImagePath(ICON_COLLECT);
            } else if (!isReceiving() && !isShipMoving()) {
                this.getIcon().setImagePath("images/icon_zzz.png");
                if (ship.getMoveModifier() != null) sendingToFriendId = null;
            } else {
                this.getIcon().setImagePath("images/icon_transparent.png");
            }
        } else {
            setVisible(false);
            this.getIcon().setImagePath("images/icon_transparent.png");
            return;
        }
        // Polls at most once every 10000 ms of game time, and only when nothing is being received
        // or sent. For example, a poll at 5000 means the next one can run only after 15000.
        if (!isReceiving() && !isSending() && FacebookManager.isLoggedIn() && (lastCheck == 0 || (Game.getTimePassedMillis() - lastCheck) > 10000)) {
            lastCheck = Game.getTimePassedMillis();
            ArrayList<Gift> gifts = GameActivity.dcm.getFriendGifts();
            for (Gift gift : gifts) {
                // Keeps only the first ship gift found; later ones stay for polls after this one
                // is collected.
                if (receivedFromFriend == null && gift.gift != null && gift.gift.equals("ship")) {
                    receivedFromFriend = new Friend(gift.friend_id, gift.friend_name);
                }
            }
            gifts.clear();
            // Sets the Facebook icon at once instead of waiting for the next update.
            if (receivedFromFriend != null)
                this.getIcon().setImagePath("images/icon_ship_fb.png");
        }
    }

    /**
     * All parameters are ignored, so the terminal uses one image for every level and state.
     */
    public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
        return "images/cruiseterminal.png";
    }

    /**
     * The terminal cannot be demolished, moved, upgraded, stored or mirrored, and any location
     * counts as valid, since the constructor fixes where it stands.
     */
    @Override
    public boolean mayDemolish() {
        return false;
    }

    @Override
    public boolean mayRelocate() {
        return false;
    }

    @Override
    public boolean mayUpgrade() {
        return false;
    }

    @Override
    public boolean allowUpgrades() {
        return false;
    }

    @Override
    public boolean mayPutInWarehouse() {
        return false;
    }

    @Override
    public boolean isValidLocation() {
        return true;
    }

    @Override
    public void mirror() {
    }

    @Override
    public void demolish() {
        // Also drops the ship's sprite and hides it, so no ship is left behind on the map.
        super.demolish();
        ship.setSprite(null);
        ship.setVisible(false);
    }

    /**
     * Writes nothing; after a restart the receive state comes back from polling the gift list.
     */
    public void saveToDb() {
    }

    /**
     * Returns the live terminal. If there is none, it builds a new one, which becomes instance
     * through the constructor but is not added to the game state here.
     */
    public static CruiseTerminal get() {
        return instance != null ? instance : new CruiseTerminal();
    }

    /**
     * Adds a terminal to the game only when none is registered as instance.
     */
    public static void spawn() {
        if (instance == null) {
            GameState.addUnit(new CruiseTerminal());
        }
    }

    public static void open() {
        CruiseTerminalWindow.open();
    }

    /**
     * Window listing the player's non-blocked Facebook friends by name, each with either a send
     * button or a cooldown timer. At most one copy exists at a time, through its static instance.
     */
    static class CruiseTerminalWindow extends Window {

        public static CruiseTerminalWindow instance;

        private View close;
        ListView listView;
        ArrayAdapter<Friend> arrayAdapter;

        private CruiseTerminalWindow() {
            super(R.layout.cruiseterminal, false);
        }

        /**
         * Shows an error instead of the window when the network is down. Otherwise it inflates the
         * window on demand and resets the shared click guard, allowing one send per opening.
         */
        public static void open() {
            if (isOpen()) return;
            if (!MetaData.isNetworkAvailable()) ErrorMessage.show(Game.instance.getString(R.string.no_internet_connection));
            else {
                checkInstance();
                instance.show();
                clicked = false;
            }
        }

        public static void close() {
            if (instance != null) {
                instance.hide();
            }
        }

        /**
         * Clearing instance makes the next open() build and inflate a fresh window, which reads
         * the friend list again.
         */
        @Override
        public void hide() {
            super.hide();
            instance = null;
        }

        public static void checkInstance() {
            if (instance == null) {
                instance = new CruiseTerminalWindow();
                instance.inflate();
            }
        }

        public static boolean isOpen() {
            // Both checks are needed, because instance can exist while the window manager reports
            // the window hidden.
            return instance != null && WindowManager.isVisible(CruiseTerminalWindow.class.getName());
        }

        @Override
        public void getElements() {

            View view = getView();
            close = view.findViewById(R.id.close);

            // A logged-in player gets the friend list; otherwise only the Facebook login button is
            // shown and every list element is hidden.
            if (FacebookManager.isLoggedIn()) {

                listView = view.findViewById(R.id.friends_list);

                // Each row is rebound on every getView call, so reloadTimers can refresh
                // countdowns just by calling getView again for the visible rows.
                arrayAdapter = new ArrayAdapter<Friend>(GameActivity.instance, R.layout.cruiseterminal_item) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = convertView;
                        if (view == null) {
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            view = inflater.inflate(R.layout.cruiseterminal_item, parent, false);
                        }
                        final Friend friend = getItem(position);
                        ImageView iview = view.findViewById(R.id.profile_picture);
                        F.setFacebookProfilePicture(iview, friend.id);
                        TextView nameView = view.findViewById(R.id.name_text);
                        TextView waitTimer = view.findViewById(R.id.wait_timer);
                        View sendButton = view.findViewById(R.id.send_button);
                        View wait = view.findViewById(R.id.wait);
                        nameView.setText(String.format("%s (%s %s)", friend.name, "Level", FacebookManager.getLevel(friend.id)));

                        // A friend still in the two-hour cooldown gets a countdown in place of the
                        // send button.
                        if (!maySendShip(friend)) {
                            sendButton.setVisibility(View.GONE);
                            wait.setVisibility(View.VISIBLE);
                            waitTimer.setText(timeLeftUntilIMaySendShip(friend));
                        } else {
                            wait.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // clicked is static and is set before the network check, so
                                    // only one send attempt happens per opening of the window,
                                    // whichever row is tapped.
                                    if (!clicked) {
                                        clicked = true;
                                        if (!MetaData.isNetworkAvailable()) {
                                            ErrorMessage.show(Game.instance.getString(R.string.no_internet_connection));
                                        } else {
                                            final boolean success = ApiManager.sendGift(GameActivity.instance, friend.id, FacebookManager.getFacebookId(), FacebookManager.getFacebookName(), GIFT_SHIP);
                                            // On failure an error is shown and a friend list
                                            // refresh is forced.
                                            if (!success) {
                                                ErrorMessage.show(Game.instance.getString(R.string.social_code_error));
                                                ApiManager.forceFriendUpdate();
                                            } else {
                                                // On success the window closes, the outbound ship
                                                // starts and the cooldown timestamp is saved, in
                                                // that order.
                                                hide();
                                                CruiseTerminal.instance.sendShipToFriend(friend.id);
                                                shipSentToFriend(friend);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return view;
                    }
                };

                listView.setAdapter(arrayAdapter);

                view.findViewById(R.id.progress_window).setVisibility(View.GONE);
                reloadTimers();

                // Blocked friends are dropped before they reach the adapter; a null friend list
                // leaves the list empty.
                ArrayList<Friend> friends = new ArrayList<Friend>();
                ArrayList<Friend> allFriends = FacebookManager.getFriends();
                if (allFriends != null) {
                    for (Friend friend : allFriends) {
                        if (!FacebookManager.isBlocked(friend.id)) {
                            friends.add(friend);
                        }
                    }
                }

                instance.arrayAdapter.clear();
                for (Friend friend : friends) {
                    instance.arrayAdapter.add(friend);
                }
                // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                instance.arrayAdapter.sort(new Comparator<Friend>() {
                    @Override
                    public int compare(Friend lhs, Friend rhs) {
                        return lhs.name.compareTo(rhs.name);
                    }
                });
                instance.arrayAdapter.notifyDataSetChanged();

                // With no friends shown, the invite text and button appear instead.
                if (friends.size() == 0) {
                    instance.getView().findViewById(R.id.no_friends_text).setVisibility(View.VISIBLE);
                    instance.getView().findViewById(R.id.no_friends_invite_button).setVisibility(View.VISIBLE);
                } else {
                    instance.getView().findViewById(R.id.friends_list).setVisibility(View.VISIBLE);
                    instance.getView().findViewById(R.id.no_friends_text).setVisibility(View.GONE);
                    instance.getView().findViewById(R.id.no_friends_invite_button).setVisibility(View.GONE);
                }

            } else {
                LoginButton loginButton = view.findViewById(R.id.login_button);
                FacebookManager.setLoginButton(loginButton);
                loginButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.friends_list).setVisibility(View.GONE);
                view.findViewById(R.id.no_friends_text).setVisibility(View.GONE);
                view.findViewById(R.id.no_friends_invite_button).setVisibility(View.GONE);
                view.findViewById(R.id.progress_window).setVisibility(View.GONE);
            }
        }

        @Override
        public void addListeners() {

            instance.getView().findViewById(R.id.no_friends_invite_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite button closes the window and asks for the friend list again.
                    hide();
                    FacebookManager.requestFriends();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        /**
         * Rebinds the visible rows every 500 ms so the countdown texts tick. The chain stops on
         * its own once the window is closed or the list or adapter is missing.
         */
        final void reloadTimers() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isOpen() || listView == null || arrayAdapter == null) {
                        return;
                    }

                    int start = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();

                    for (int i = start; i <= last; i++) {
                        // Passing the existing child as convertView rebinds that row in place
                        // instead of inflating a new one.
                        arrayAdapter.getView(i, listView.getChildAt(i - start), listView);
                    }

                    reloadTimers();

                }
            }, 500);
        }

        static boolean clicked = false;

        static void shipSentToFriend(Friend friend) {
            if (friend != null) {
                // Saves the send time under a per-friend key, in the form F.getYYYYMMDDHHSS
                // returns; timeLeftUntilIMaySendShip reads it back.
                GameActivity.dcm.setGameStateProperty("lastTimeStampOfShipSentTo:" + friend.id, F.getYYYYMMDDHHSS());
                RewardManager.shipSentToFacebookFriend();
            }
        }

        static boolean maySendShip(Friend friend) {
            return friend != null && timeLeftUntilIMaySendShip(friend) == null;
        }

        /**
         * Returns null when a send is allowed: no recorded send, or at least 7200 seconds since
         * the last one. Otherwise it returns the formatted time left; for example, 1800 seconds
         * after a send it formats 5400 seconds.
         */
        static String timeLeftUntilIMaySendShip(Friend friend) {
            if (friend == null) return null;
            long timestamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastTimeStampOfShipSentTo:" + friend.id), 0);
            // A stored value of 0 counts as no send recorded, so sending is allowed.
            if (timestamp == 0) return null;
            long secondsDifference = F.getSecondsDiff(timestamp, F.getYYYYMMDDHHSS());
            int secondsNeeded = 2 * 3600;
            if (secondsDifference >= secondsNeeded) {
                return null;
            } else {
                return F.timeFormat(secondsNeeded - secondsDifference);
            }
        }
    }

    /**
     * Popup naming the friend who sent a ship, with their profile picture. Its OK button closes it
     * and starts the inbound ship.
     */
    static class CruiseTerminalNotification extends Window {

        public static CruiseTerminalNotification instance;
        private View button;
        private TextView description;
        private ImageView picture;

        private CruiseTerminalNotification() {
            super(R.layout.cruiseterminal_notification, false);
        }

        /**
         * Does nothing if the popup is already open; the picture and text are filled in before it
         * shows.
         */
        public static void open(Friend friend) {
            if (isOpen()) return;
            checkInstance();
            F.setFacebookProfilePicture(instance.picture, friend.id);
            instance.description.setText(GameActivity.instance.getResources().getString(R.string.social_ship_notification, friend.name));
            instance.show();
        }

        public static void close() {
            if (instance != null) {
                instance.hide();
            }
        }

        @Override
        public void hide() {
            super.hide();
            instance = null;
        }

        public static void checkInstance() {
            if (instance == null) {
                instance = new CruiseTerminalNotification();
                instance.inflate();
            }
        }

        public static boolean isOpen() {
            return instance != null && WindowManager.isVisible(CruiseTerminalNotification.class.getName());
        }

        @Override
        public void getElements() {
            View view = getView();
            picture = view.findViewById(R.id.profile_picture);
            button = view.findViewById(R.id.ok_button);
            description = view.findViewById(R.id.description);
        }

        @Override
        public void addListeners() {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    // The ship's trip starts only after this confirmation, which sets
                    // isShipComingIn and moves the terminal's icon past the Facebook stage.
                    CruiseTerminal.instance.receiveFromFriend();
                }
            });
        }
    }
}
