/*
 * Fills a two-way grid with cells for buying city expansions and handles taps on them. attach
 * first releases any earlier grid through dropCache. It then builds one id list in which each
 * remaining expansion id appears twice, so that even positions are priced in gold and odd
 * positions in cash. The adapter draws each cell from that list, and the click listener reads the
 * same list by position. The listener runs a chain of checks, then opens a confirmation dialog
 * whose OK handler executes the expansion and deducts the matching currency. The static view field
 * is the only state kept between calls.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.ExpansionDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;
import managers.WindowManager;

/**
 * Utilities to handle a GridView of city expansions.
 */
class GridViewExpansions
{
    /**
     * Grid bound by the last attach call. dropCache detaches its listener and drawables and resets
     * it to null.
     */
    private static TwoWayGridView view;



    public static void dropCache()
    {
        // When nothing is attached, only the field reset below takes effect.
        if (view != null)
        {
            view.setOnItemClickListener(null);

            // The adapter is cleared only on API level 11. On other levels the grid keeps its
            // adapter until attach sets a new one.
            if (Build.VERSION.SDK_INT == 11)
                view.setAdapter(null);

            Window.unbindDrawables(view);
        }

        view = null;
    }



    public static void attach(Context context, TwoWayGridView view_)
    {
        // Runs before storing the new grid, so a previous grid is always released first. Passing
        // null therefore only clears the old grid.
        dropCache();

        if (view_ != null)
        {
            view = view_;

            // Build list of expansions; each expansion appears twice (gold on even, cash on odd positions)
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            if (ids.size() == 0)
            {
                // The list starts at this count. For example, with a count of 3 and MAX_ID 7, ids
                // 3 to 7 are listed twice each, giving 10 cells: positions 0 and 1 are id 3,
                // positions 2 and 3 are id 4, and so on.
                int expansionsPlaced = ExpansionDefinition.expansionsExecuted();

                for (int id = 0 + expansionsPlaced; id <= ExpansionDefinition.MAX_ID; ++id)
                {
                    // The first copy lands on an even position (gold) and the second on the odd
                    // position after it (cash). The adapter and the click listener both depend on
                    // this parity.
                    ids.add(id);
                    ids.add(id);
                }
            }

            // The adapter and the listener share this one list, so a position maps to the same
            // expansion in both.
            view.setAdapter(new ExpansionsAdapter(context, ids));

            // Set OnItemClickListener for the expansions
            view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(TwoWayAdapterView<?> parent, View v, final int position, long id)
                {
                    // Taps are ignored unless the shop menu is open.
                    if (ShopMenu.isOpen())
                    {
                        Integer expansionId = ids.get(position);

                        if (expansionId != null)
                        {
                            final ExpansionDefinition expansion = new ExpansionDefinition(expansionId);

                            // The checks run in order, and the first one that fails shows its
                            // message or opens the bank, then stops. A missing-funds check passes
                            // the shortfall to GoToBank. For example, a cash cost of 5000 with
                            // 3200 held opens it with 1800 cash and 0 gold; a gold shortfall goes
                            // in the second argument instead.
                            if ( expansion.isLocked())
                                ErrorMessage.show( GameActivity.instance.getResources().getString(R.string.expansion_is_locked) );

                            else if (expansion.isAlreadyExecuted())
                                ErrorMessage.show( GameActivity.instance.getResources().getString(R.string.expansion_already_owned) );

                            else if (position % 2 == 1 && expansion.getCostCash() > GameState.getAmountCash())
                                GoToBank.open( expansion.getCostCash() - GameState.getAmountCash(), 0 );

                            else if (position % 2 == 0 && expansion.getCostGold() > GameState.getAmountGold())
                                GoToBank.open( 0, expansion.getCostGold() - GameState.getAmountGold() );

                            else if ( ! expansion.mayExecute())
                                ErrorMessage.show( GameActivity.instance.getResources().getString(R.string.expansion_buy_other_first) );

                            else
                            {
                                // The gold cost is shown as a raw number, while the cash cost is
                                // formatted through F.numberFormat.
                                String costDisplay = 
                                    (position % 2 == 0) ? 
                                        expansion.getCostGold() + " " + GameActivity.instance.getResources().getString(R.string.gold)
                                        : F.numberFormat(expansion.getCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
                                    
                                // costDisplay is passed as the format argument of the
                                // buy_expansion_confirm string.
                                Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.buy_expansion_confirm, costDisplay));
                                Dialog.setOkListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        // mayExecute is checked again because game state can
                                        // change between the tap and the OK press.
                                        if (expansion.mayExecute())
                                        {
                                            WindowManager.closeAll();
                                            expansion.execute();

                                            // The parity of the tapped position, captured when the
                                            // dialog was built, decides which currency is deducted
                                            // and tracked.
                                            if (position % 2 == 1)
                                            {
                                                GameState.substractCash( expansion.getCostCash() );
                                                Game.trackCashEvent("Buy expansion", expansion.getCostCash());
                                            }
                                            else
                                            {
                                                GameState.substractGold( expansion.getCostGold() );
                                                Game.trackGoldEvent("Buy expansion", expansion.getCostGold());
                                                // This is read after execute() has run, so it
                                                // reflects the state following this purchase.
                                                Game.goldSpentOnExpansion( ExpansionDefinition.expansionsExecuted(), expansion.getCostGold() );
                                            }

                                            ErrorMessage.show( GameActivity.instance.getResources().getString(R.string.expansion_success) );
                                        }
                                    }
                                });
                                Dialog.open();
                            }
                        }
                    }
                }
            });
        }
    }



    /**
     * Adapter that draws one cell per entry of the shared id list. getItem and getItemId return
     * the position itself, so callers map positions to expansions through that list.
     */
    public static class ExpansionsAdapter extends BaseAdapter
    {
        private ArrayList<Integer> ids;

        private LayoutInflater layoutInflater;

        /**
         * Loaded once per adapter at 295 by 202. imageGrayscale is its grayscale copy, used for
         * locked expansions.
         */
        private Bitmap image;
        private Bitmap imageGrayscale;



        public ExpansionsAdapter(Context context, ArrayList<Integer> ids_)
        {
            ids = ids_;
            image = ResourceManager.getBitmap("images/expand.png", 295, 202);
            imageGrayscale = F.toGrayscale(image);
        }



        /**
         * A null observer is ignored. Any other observer goes to BaseAdapter.
         */
        public void unregisterDataSetObserver (DataSetObserver observer)
        {
            if ( observer != null)
                super.unregisterDataSetObserver(observer);
            else
            {
                // Do nothing (prevent exception).
            }
        }



        public int getCount()
        {
            return ids.size();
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
         * Reuses convertView when one is given. Otherwise it inflates the building layout,
         * fetching the inflater from Game.instance the first time it is needed.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Lazy-instantiate layout inflater
            if (view == null)
            {
                if (layoutInflater == null)
                    layoutInflater = (LayoutInflater) Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(R.layout.building, null);
            }

            Integer id = ids.get(position);

            TextView title = view.findViewById(R.id.building_title);
            TextView currencyValue = view.findViewById(R.id.building_currency_value);
            ImageView currencyImage = view.findViewById(R.id.building_currency_image);
            ImageView preview = view.findViewById(R.id.building_preview);
            ImageView lock = view.findViewById(R.id.building_lock);
            ImageView sale = view.findViewById(R.id.building_sale);

            Window.setCustomFontToAllTextViews(view);

            final ExpansionDefinition expansion = new ExpansionDefinition(id);

            // The sale badge depends on one global expansion-sale flag, so it is the same for
            // every cell.
            if (ApiManager.isExpansionSale())
                sale.setImageResource(R.drawable.sale50);
            else
                sale.setImageResource(R.drawable.transparent);

            // An executed expansion shows the ready drawable with no lock. A locked one shows the
            // grayscale image with a lock. Any other shows the colour image. While a ShopMenu
            // instance exists, bitmaps go through its setDirtyBitmap rather than being set
            // directly.
            if ( expansion.isAlreadyExecuted())
            {
                lock.setImageResource(R.drawable.transparent);
                preview.setImageResource(R.drawable.ready);
            }
            else if ( expansion.isLocked())
            {
                lock.setImageResource(R.drawable.building_locked);

                if (ShopMenu.instance != null)
                    ShopMenu.instance.setDirtyBitmap(preview, imageGrayscale);
                else
                    preview.setImageBitmap(imageGrayscale);
            }
            else
            {
                lock.setImageResource(R.drawable.transparent);

                if (ShopMenu.instance != null)
                    ShopMenu.instance.setDirtyBitmap(preview, image);
                else
                    preview.setImageBitmap(image);
            }

            title.setText( expansion.getName());

            // Uses the same parity as the click listener: odd positions show cash, even positions
            // show gold. Here both amounts go through numberFormat.
            if (position % 2 == 1)
            {
                currencyImage.setImageResource(R.drawable.cash);
                currencyValue.setText( F.numberFormat(expansion.getCostCash(), false) );
            }
            else
            {
                currencyImage.setImageResource(R.drawable.gold);
                currencyValue.setText( F.numberFormat(expansion.getCostGold(), false) );
            }

            return view;
        }
    }
}
