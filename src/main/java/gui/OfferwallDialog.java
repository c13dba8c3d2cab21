/*
 * Asks the player whether to open the ad offerwall, showing an image and text supplied by the
 * caller. check() decides whether now is a suitable moment and records the time. open() then fills
 * the dialog and shows it, so check() returning true is meant to be followed by open(). Once the
 * static check flag turns false it stays false, because nothing in this class sets it back.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.SSActivity;

import managers.AdManager;
import managers.ApiManager;
import managers.WindowManager;

public class OfferwallDialog extends Window
{
	private static OfferwallDialog instance;
	/**
	 * Starts true. It turns false after the dialog has been scheduled, or when offers are off,
	 * features are disabled or the player pays.
	 */
	private static boolean check = true;

	private TextView close;
	private TextView open;

	private TextView text;
	private ImageView image;

	private OfferwallDialog()
	{
		super( SSActivity.getLayoutResourceID( "offerwall_dialog" ), true );
	}

	@Override
	public void hide()
	{
		super.hide();

		instance = null;
	}

	public static void checkInstance()
	{
		// A layout id of 0 or less means no such layout exists; the instance then stays null and
		// open() shows nothing.
		if( instance == null && SSActivity.getLayoutResourceID( "offerwall_dialog" ) > 0 )
		{
			instance = new OfferwallDialog();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( OfferwallDialog.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		image = (ImageView)SSActivity.instance.findViewByName( view, "offerwall_image" );
		text = (TextView)SSActivity.instance.findViewByName( view, "offerwall_text" );
		open = (TextView)SSActivity.instance.findViewByName( view, "button_yes" );
		close = (TextView)SSActivity.instance.findViewByName( view, "button_no" );
	}

	@Override
	public void addListeners()
	{
		open.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Clicks count only while the dialog has focus. The dialog is hidden before the
				// offerwall is shown.
				if( OfferwallDialog.this.hasFocus() )
				{
					hide();
					AdManager.showOfferwall();
					
					SSActivity.trackClickEvent( "OK button in offerwalldialog" );
				}
			}
		} );

		close.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( OfferwallDialog.this.hasFocus() )
				{
					hide();
				}
			}
		} );
	}

	public static void open( int imageResourceId, String text )
	{
		// imageResourceId and text are applied without checks; the dialog shows only if the layout
		// exists.
		if( !SSActivity.disableSparkSocFeatures() && AdManager.isOfferwallEnabled() )
		{
			checkInstance();
			if( instance != null )
			{
				instance.image.setImageResource( imageResourceId );
				instance.text.setText( text );
				instance.show();
			}
		}
	}

	/**
	 * Returns true only when every one of these holds: features are not disabled, the player is
	 * not a paying user, the flag is still set, the offerwall is enabled, the tutorial is
	 * finished, at least 2 minutes have been played this session, no window is visible, and the
	 * dialog is due.
	 */
	public static boolean check( int imageResourceId, String text )
	{
		boolean result = false;

		if( !SSActivity.disableSparkSocFeatures() && !ApiManager.isPayingUser() )
		{
			if( check )
			{
				if( !AdManager.isOfferwallEnabled() )
				{
					check = false;
				}
				else if( SSActivity.game.isTutorialFinished()
						&& SSActivity.game.getMinutesPlayedInThisSession() >= 2
						&& !WindowManager.isAnyWindowVisible() )
				{
					// A missing or unparsable stamp falls back to 0, which counts as never shown.
					long lastshown =
							F.toLong(
									SSActivity.dcm.getGameStateProperty( "lastStampOfferwallDialogWasShown", "" ),
									0 );
					long now = F.getYYYYMMDDHHSS();

					// 36000 seconds is 10 hours, so once the dialog has been shown it is offered
					// again only after that gap.
					if( lastshown == 0 || F.getSecondsDiff( lastshown, now ) >= 36000 )
					{
						checkInstance();
						// The stamp is saved and the flag cleared here, before the caller opens
						// the dialog.
						SSActivity.dcm.setGameStateProperty( "lastStampOfferwallDialogWasShown", now );
						check = false;
						result = true;
					}
				}
			}
		}
		else
		{
			check = false;
		}

		return result;
	}
}
