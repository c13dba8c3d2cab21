/*
 * Shows a house preview, a gift image and a price from OrderManager, and lets the player buy the
 * house or cancel. The price is in cash when getCashPrice() is positive and in gold otherwise. OK
 * charges the player and calls OrderManager.buyHouse(), or opens GoToBank with the shortfall.
 * Cancel clears OrderManager's suggestion. The window keeps one static instance, which hide()
 * clears.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import game.Game;
import game.GameState;

import managers.ObjectManager;
import managers.OrderManager;
import managers.ResourceManager;
import managers.WindowManager;

import objects.Residential;

public class OrderIncreasePopup extends Window
{
	private static OrderIncreasePopup instance;

	private ImageView image;
	private TextView ok;
	private TextView cancel;
	private ImageView gift;
	/**
	 * Set by open() before update() reads its key, and used again when OK buys the house.
	 */
	private Residential house;

	private OrderIncreasePopup()
	{
		super( R.layout.increase_orders, false );
	}

	public static void open( Residential house )
	{
		// Ignored while already open, so a second house does not replace the first.
		if( !isOpen() )
		{
			checkInstance();
			instance.house = house;
			instance.update();
			instance.show();
		}
	}

	public static void close()
	{
		if( instance != null )
		{
			instance.hide();
		}
	}

	public void hide()
	{
		super.hide();

		instance = null;
	}

	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new OrderIncreasePopup();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( OrderIncreasePopup.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		image = view.findViewById( R.id.image );
		gift = view.findViewById( R.id.gift );

		ok = view.findViewById( R.id.button_ok );
		cancel = view.findViewById( R.id.button_cancel );
	}

	@Override
	public void addListeners()
	{
		ok.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( OrderIncreasePopup.this.hasFocus() )
				{
					// Prices are read again at click time rather than taken from the label.
					int cash = OrderManager.getCashPrice();
					int gold = OrderManager.getGoldPrice();

					if( cash > 0 )
					{
						if( GameState.getAmountCash() < cash )
						{
							// For example, a cash price of 500 with a balance of 300 opens the
							// bank with 200 cash missing, and the popup stays open.
							GoToBank.open( cash - GameState.getAmountCash(), 0L );
						}
						else
						{
							GameState.substractCash( cash );
							OrderManager.buyHouse( house );
							hide();
						}
					}
					else if( gold > 0 )
					{
						if( GameState.getAmountGold() < gold )
						{
							GoToBank.open( 0L, gold - GameState.getAmountGold() );
						}
						else
						{
							GameState.substractGold( gold );
							OrderManager.buyHouse( house );
							// Only gold purchases are reported, with the max order count read
							// after buyHouse().
							Game.goldSpentOnNewOrderHouse( OrderManager.getMaxOrders(), gold );
							hide();
						}
					}
				}
			}
		} );
		cancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// When both prices are 0, OK does nothing and only cancel closes the popup.
				if( OrderIncreasePopup.this.hasFocus() )
				{
					OrderManager.clearSuggestion();
					hide();
				}
			}
		} );
	}

	private void update()
	{
		// open() has already created the instance, so this call changes nothing on that path.
		checkInstance();
		image.setImageBitmap( ObjectManager.getPreviewBitmap( house.getKey() ) );
		gift.setImageBitmap( ResourceManager.getBitmapUnscaled( "images/currencies/gift3_collect.png" ) );
		// The label follows the same cash-first rule as OK. When neither price is positive, it
		// keeps the text from the layout.
		if( OrderManager.getCashPrice() > 0 )
		{
			ok.setText( OrderManager.getCashPrice() + " cash" );
		}
		else if( OrderManager.getGoldPrice() > 0 )
		{
			ok.setText( OrderManager.getGoldPrice() + " gold" );
		}
	}
}
