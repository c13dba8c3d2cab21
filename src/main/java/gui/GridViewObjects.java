/*
 * Fills the shop grid with the buildings of one shop category and opens the construction option
 * when one is tapped. attach releases the cached cell views and clears the static KEYS list. It
 * then collects the category's keys that ObjectManager reports as available in the shop menu,
 * sorts them, and hands a clone of them to ObjectsAdapter. The click listener reads the static
 * KEYS by position, so both lists hold the same order until the next attach or dropCache. Every
 * view the adapter returns is recorded in VIEWS so that dropCache can unbind its drawables. A
 * viewType that matches none of the four branches leaves KEYS empty and type unchanged.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects
{
    /**
     * A container (type) for buildings.
     */
    public static enum Type
    {
        RESIDENTIAL,
        COMMERCIAL,
        COMMUNITY,
        DECORATION,
        NEW       
    }

    /**
     * Category set by the last attach call. The click listener is installed only when this is not
     * NEW.
     */
    private static Type type;

    /**
     * Every view returned by any ObjectsAdapter. They are gathered here so dropCache can unbind
     * their drawables.
     */
    private static ArrayList<View> VIEWS = new ArrayList<View>();
    /**
     * Keys in their sorted order, as read by the click listener.
     */
    private static ArrayList<String> KEYS = new ArrayList<String>();


    /**
     * Unbinds the drawables of each cached view and empties both lists; the list objects
     * themselves are kept.
     */
    public static void dropCache()
    {
        if (VIEWS != null)
        {
            for (View view : VIEWS)
            {
                if (view != null)
                    Window.unbindDrawables(view);
            }
            
            VIEWS.clear();
        }

        if (KEYS != null)
            KEYS.clear();
    }
    
    
    
    public static void attach(Context context, TwoWayGridView view, ShopMenu.Type viewType)
    {
        dropCache();
        
        if (view != null)
        {
            if (KEYS == null)
                KEYS = new ArrayList<String>();
            
            KEYS.clear();

            // Each branch keeps only the keys that pass isAvailableInShopMenu, in array order. The
            // sort below then reorders them.
            if (viewType == ShopMenu.Type.RESIDENTIAL)
            {
                type = Type.RESIDENTIAL;

                for (int i = 0; i < GridObject.RESIDENTIAL.length; ++i)
                {
                    if (ObjectManager.isAvailableInShopMenu( GridObject.RESIDENTIAL[i] ))
                        KEYS.add( GridObject.RESIDENTIAL[i] );
                }
            }
            else if (viewType == ShopMenu.Type.COMMERCIAL)
            {
                type = Type.COMMERCIAL;

                for (int i = 0; i < GridObject.COMMERCIAL.length; ++i)
                {
                    if (ObjectManager.isAvailableInShopMenu(GridObject.COMMERCIAL[i]))
                        KEYS.add(GridObject.COMMERCIAL[i]);
                }
            }
            else if (viewType == ShopMenu.Type.COMMUNITY)
            {
                type = Type.COMMUNITY;

                for (int i = 0; i < GridObject.COMMUNITY.length; ++i)
                {
                    if (ObjectManager.isAvailableInShopMenu(GridObject.COMMUNITY[i]))
                        KEYS.add(GridObject.COMMUNITY[i]);
                }
            }
            else if (viewType == ShopMenu.Type.DECORATIONS)
            {
                type = Type.DECORATION;

                for (int i = 0; i < GridObject.DECORATION.length; ++i)
                {
                    if (ObjectManager.isAvailableInShopMenu(GridObject.DECORATION[i]))
                        KEYS.add(GridObject.DECORATION[i]);
                }
            }

            // Set up sorting
            Comparator<String> comparator = new Comparator<String>()
            {
                // Keys that are new and already unlocked (unlock level at or below the player
                // level) sort first. Within the same group, a lower unlockLevel comes first, then
                // higher envPoints, then alphabetical key order. Missing or unparsable properties
                // count as 0. For example, at level 5, a new key unlocking at 3 precedes a non-new
                // key unlocking at 1. Two non-new keys that both unlock at 2 with envPoints 10 and
                // 4 sort in that order.
                public int compare(String key1, String key2)
                {
                    int unlocklevel1 = F.toInt(  ObjectDefinition.getProperty(key1, "unlockLevel"), 0);
                    int unlocklevel2 = F.toInt(  ObjectDefinition.getProperty(key2, "unlockLevel"), 0);

                    // The level is read again on every comparison.
                    int level = GameState.getLevel();

                    boolean newAndUnlocked1 = ObjectManager.isNew(key1) && unlocklevel1 <= level;
                    boolean newAndUnlocked2 = ObjectManager.isNew(key2) && unlocklevel2 <= level;

                    if (newAndUnlocked1 == newAndUnlocked2)
                    {
                        int envPoints1;
                        int envPoints2;

                        if (unlocklevel1 > unlocklevel2)
                            return 1;
                        else if (unlocklevel1 < unlocklevel2)
                            return -1;
                        else
                        {
                            envPoints1 = F.toInt( ObjectDefinition.getProperty(key1, "envPoints"), 0);
                            envPoints2 = F.toInt( ObjectDefinition.getProperty(key2, "envPoints"), 0);

                            if (envPoints1 < envPoints2)
                                return 1;
                            else if (envPoints1 > envPoints2)
                                return -1;
                            else
                                return key1.compareTo(key2);
                        }
                    }
                    else if (newAndUnlocked1 && ! newAndUnlocked2)
                        return -1;
                    else
                        return 1;
                }
            };

            // Perform the sorting
            Collections.sort(KEYS, comparator);

            // Clone the keys
            final ArrayList<String> keys = (ArrayList<String>) KEYS.clone();

            view.setAdapter(new ObjectsAdapter( keys ));

            if (type != Type.NEW)
            {
                view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id)
                    {
                        // A tap is acted on only when the shop menu window has focus. The bounds
                        // check covers KEYS having been cleared or refilled since this adapter was
                        // set.
                        if (WindowManager.hasFocus(ShopMenu.class.getName()))
                        {
                            if (KEYS != null && position >= 0 && position < KEYS.size())
                            {
                                String key = KEYS.get(position);
    
                                // Locked keys do nothing, except currency_exchange_office, which
                                // opens even when locked.
                                if (key != null && (!ObjectManager.isLocked(key) || key.equals("currency_exchange_office")))
                                    ConstructionOption.open(key);
                            }
                        }
                    }
                });
            }
        }
    }



    /**
     * Adapter to turn a database of available buildings into a grid view.
     * Used in the shop menu.
     */
    public static class ObjectsAdapter extends BaseAdapter
    {
        private ArrayList<String> keys;



        /**
         * Keeps the given list as it is, without copying it; attach passes a list that it no
         * longer changes.
         */
        public ObjectsAdapter(ArrayList<String> keys_)
        {
            keys = keys_;
        }



        /**
         * A null observer is ignored. Any other observer goes to BaseAdapter.
         */
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            if (observer != null)
                super.unregisterDataSetObserver(observer);
            else
            {
                // Do nothing (prevent exception).
            }
        }



        public int getCount()
        {
            return keys.size();
        }



        public Object getItem(int position)
        {
            return position;
        }



        public long getItemId(int position)
        {
            return position;
        }



        /**
         * convertView is reused only if it contains building_title; otherwise a building layout is
         * inflated through Game.instance.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;

            if (convertView != null && convertView.findViewById(R.id.building_title) != null)
                view = convertView;
            else
            	view = Game.instance.inflate(R.layout.building, null);

            String key = keys.get(position);
            boolean locked = ObjectManager.isLocked(key);
            boolean promotion = ApiManager.isItemOnSale(key);
            boolean isnew = ObjectManager.isNew(key);
            boolean maximumReached = ObjectManager.maximumFacilitiesReached(key);

            long cashCost = 0;
            long goldCost = 0;

            // constructionGold wins when it is nonzero. Otherwise, once the facility maximum is
            // reached, a gold cost from ObjectManager replaces the cash price; if not,
            // constructionCash applies. For example, constructionGold 0 with the maximum reached
            // gives that gold cost and a cash cost of 0.
            goldCost = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);

            if (goldCost == 0)
            {
                if (maximumReached)
                    goldCost = ObjectManager.getGoldCostWhenMaximumReached(key);
                else
                    cashCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
            }

            View back = view.findViewById(R.id.building_background);
            TextView title = view.findViewById(R.id.building_title);
            TextView currencyValue = view.findViewById(R.id.building_currency_value);
            ImageView currencyImage = view.findViewById(R.id.building_currency_image);
            ImageView preview = view.findViewById(R.id.building_preview);
            ImageView lock = view.findViewById(R.id.building_lock);
            ImageView sale = view.findViewById(R.id.building_sale);

            Window.setCustomFontToAllTextViews(view);

            title.setText( ObjectDefinition.getProperty(key, "name") );

            // Badge priority: sale first, then new, then none.
            if (promotion)
                sale.setImageResource(R.drawable.sale25);
            else if (isnew)
                sale.setImageResource(R.drawable.new_item);
            else
                sale.setImageResource(R.drawable.transparent);

            // Locked cells get a gray background and show the required level instead of a price,
            // with no currency image. currency_exchange_office shows no lock icon.
            if (locked)
            {
                back.setBackgroundResource(R.drawable.buildingoption_back_gray);

                if (key.equals("currency_exchange_office"))
                    lock.setImageBitmap(null);
                else
                	lock.setImageResource(R.drawable.building_locked);

                preview.setImageBitmap( ObjectManager.getPreviewBitmap(key));

                int unlockLevel = ObjectManager.getUnlockLevel(key);
                currencyImage.setImageBitmap(null);
                currencyValue.setText( GameActivity.instance.getResources().getString(R.string.level) + " " + unlockLevel);
            }
            else
            {
                back.setBackgroundResource(R.drawable.buildingoption_back);
                preview.setImageBitmap( ObjectManager.getPreviewBitmap(key));
                lock.setImageBitmap(null);

                // Unlocked cells show cash if it is positive, else gold if it is positive, else
                // the free text with the currency icon removed from the layout.
                if (cashCost > 0)
                {
                    currencyImage.setVisibility(View.VISIBLE);
                    currencyImage.setImageResource(R.drawable.cash_small);
                    currencyValue.setText( F.numberFormat(cashCost, false) );
                }
                else if (goldCost > 0)
                {
                    currencyImage.setVisibility(View.VISIBLE);
                    currencyImage.setImageResource(R.drawable.gold_small);
                    currencyValue.setText( String.valueOf(goldCost) );
                }
                else
                {
                    currencyImage.setVisibility(View.GONE);
                    currencyValue.setText( GameActivity.instance.getResources().getString(R.string.free) );
                }
            }

            // A free item keeps its currency icon hidden.
            if (locked)
                currencyImage.setVisibility(View.VISIBLE);
            currencyValue.setVisibility(View.VISIBLE);

            // A recycled view is already in the list, so this check keeps it from being added
            // twice.
            if (! VIEWS.contains(view))
                VIEWS.add(view);

            return view;
        }
    }
}
