/*
 * Lists three fixed gifts that the player can send to a Facebook friend, and charges a reduced
 * price for the one picked. Each gift is a string made of a type letter (C cash, G gold, D
 * diamonds) followed by an amount. reducedCost() derives the price, getDrawable() the icon, and
 * inverseApply() either checks or deducts the matching balance. select() checks that the player
 * can afford the gift, sends it through ApiManager, and deducts the price only after a successful
 * send. open() must set friend before an item is picked.
 */
package gui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import engine.MetaData;
import engine.SSActivity;

import managers.ApiManager;
import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialSelectGift extends Window
{
	private static NewSocialSelectGift instance;

	private ListView listView;
	private ArrayAdapter<String> arrayAdapter;

	/**
	 * Set by open() on each successful open. select() reads its id as the recipient.
	 */
	private FacebookManager.Friend friend;
	
	/**
	 * The sender pays this fraction of the gift amount.
	 */
	public static final double COST_FACTOR = 0.8;

	private NewSocialSelectGift()
	{
		super( SSActivity.getLayoutResourceID( "new_social_list" ),
				AnimationStart.FROM_LEFT,
				AnimationEnd.TO_LEFT,
				false );
	}

	public static void open( FacebookManager.Friend friend )
	{
		if( !isOpen() )
		{
			if( !MetaData.isNetworkAvailable() )
			{
				ErrorMessage.show( SSActivity.string( "no_internet_connection" ) );
			}
			else
			{
				checkInstance();
				instance.friend = friend;
				instance.show();
			}
		}
	}

	public static void close()
	{
		if( instance != null )
		{
			instance.hide();
		}

		NewSocialOptions.open();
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
			instance = new NewSocialSelectGift();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( NewSocialSelectGift.class.getName() );
	}

	// the amount after the type letter, reduced by COST_FACTOR and rounded up
	private static long reducedCost(String gift)
	{
		// Examples: "C10000" gives 0.8 × 10000 = 8000, "G10" gives 8, and "D1" gives 0.8, which
		// rounds up to 1. The 1E-6 added before the cast leaves whole values unchanged after
		// truncation. A suffix that is not numeric throws NumberFormatException.
		return (long) (Math.ceil( COST_FACTOR * Long.valueOf( gift.substring( 1 ) ) ) + 1E-6 );
	}

	/**
	 * An unknown type letter falls back to the app icon instead of failing.
	 */
	private static int getDrawable( String gift )
	{
		if( gift.startsWith( "C" ) )
		{
			return SSActivity.getDrawableResourceID( "cash" );
		}
		else if( gift.startsWith( "G" ) )
		{
			return SSActivity.getDrawableResourceID( "gold" );
		}
		else if( gift.startsWith( "D" ) )
		{
			return SSActivity.getDrawableResourceID( "diamond" );
		}
		else
		{
			return SSActivity.getDrawableResourceID( "icon" );
		}
	}

	/**
	 * When apply is false this only checks that the balance covers reducedCost(). When apply is
	 * true it also deducts the cost. It returns false for an unknown type, which is logged, or for
	 * too small a balance. For example, with 5 diamonds, "D1" costs 1, so the result is true.
	 */
	private static boolean inverseApply( String gift, boolean apply )
	{
		boolean result = false;

		if( gift.startsWith( "C" ) )
		{
			long cash = reducedCost( gift );
			if( SSActivity.game.getAmountCash() >= cash )
			{
				if( apply )
				{
					SSActivity.game.substractCash( cash );
				}
				result = true;
			}
		}
		else if( gift.startsWith( "G" ) )
		{
			long gold = reducedCost( gift );
			if( SSActivity.game.getAmountGold() >= gold )
			{
				if( apply )
				{
					SSActivity.game.substractGold( gold );
				}
				result = true;
			}
		}
		else if( gift.startsWith( "D" ) )
		{
			long diamonds = reducedCost( gift );
			if( SSActivity.game.getAmountDiamonds() >= diamonds )
			{
				if( apply )
				{
					SSActivity.game.substractDiamonds( diamonds );
				}
				result = true;
			}
		}
		else
		{
			Log.w( "NewSocial", "Unknown gift " + gift );
		}

		return result;
	}

	protected void select( String gift )
	{
		// A gift the player cannot afford is ignored without any message.
		if( inverseApply(gift, false) )
		{
			Log.i( "NewSocial", String.format( "Sending %s to %s", gift, friend ) );
			boolean success =
					ApiManager.sendGift( SSActivity.instance, friend.id,
							FacebookManager.getFacebookId(), FacebookManager.getFacebookName(), gift );

			if( !success )
			{
				ErrorMessage.show( SSActivity.string( "no_internet_connection" ) );
			}
			else
			{
				// The balance is checked again before it is charged. If that check fails after a
				// successful send, only a warning is logged and the window still hides.
				if( !inverseApply( gift, true ) )
				{
					Log.w( "NewSocial", String.format( "Cannot pay for %s to %s", gift, friend ) );
				}
				// hide() rather than close(), so after a successful send the options panel is not
				// reopened.
				hide();
			}
		}
	}

	@Override
	public void getElements()
	{
		View view = getView();

		listView = (ListView)SSActivity.instance.findViewByName( view, "items_list" );

		arrayAdapter =
				new ArrayAdapter<String>( SSActivity.instance, SSActivity
						.getLayoutResourceID( "new_social_gift_select_item" ) )
				{
					// Reuses convertView when one is given. Each row shows the amount and its
					// reduced price, so "C10000" reads "Give 10000 for 8000".
					public View getView( int position, View convertView, ViewGroup parent )
					{
						View view = convertView;
						if( view == null )
						{
							LayoutInflater inflater = LayoutInflater.from( getContext() );
							view =
									inflater.inflate(
											SSActivity
													.getLayoutResourceID( "new_social_gift_select_item" ),
											parent,
											false );
						}

						String gift = getItem( position );
						long cost = reducedCost( gift );

						ImageView giftImageView =
								(ImageView)SSActivity.instance.findViewByName( view, "gift_image" );
						giftImageView.setBackgroundResource( getDrawable( gift ) );
						TextView giftTextView =
								(TextView)SSActivity.instance.findViewByName( view, "gift_text" );
						giftTextView.setText( String.format( "Give %s for %d", gift.substring( 1 ), cost ) );

						return view;
					}
				};

		listView.setAdapter( arrayAdapter );

		// Insertion order sets the row order, and the position in onItemClick maps back to these
		// strings.
		arrayAdapter.add( "C10000" );
		arrayAdapter.add( "G10" );
		arrayAdapter.add( "D1" );

		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				NewSocialSelectGift.this.select( arrayAdapter.getItem( position ) );
			}
		} );
	}
}
