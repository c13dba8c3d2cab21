/*
 * Shows one received message with the sender's name and profile picture, and marks it read as soon
 * as it is shown. Opening requires network; without it only an error message appears. Like the
 * other social windows, it keeps at most one static instance, cleared by hide(). close() always
 * returns the player to NewSocialOptions.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import items.Message;

import managers.WindowManager;

public class NewSocialReadMessage extends Window
{
	private static NewSocialReadMessage instance;

	private TextView message;
	private TextView sender;
	private ImageView profilePicture;
	private View close;

	private NewSocialReadMessage()
	{
		super( SSActivity.getLayoutResourceID( "new_social_read_message" ),
				AnimationStart.FROM_LEFT,
				AnimationEnd.TO_LEFT,
				false );
	}

	/**
	 * Ignored while already open. The message argument is dereferenced directly, so it must not be
	 * null.
	 */
	public static void open( Message message )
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
				F.setFacebookProfilePicture( instance.profilePicture, message.friend_id );
				instance.sender.setText( message.friend_name );
				instance.message.setText( message.message );
				
				// Marked read before the window is shown, so the next unread count for the options
				// badge no longer includes it.
				SSActivity.dcm.setMessageRead( message.id );
				
				instance.show();
			}
		}
	}

	public static void close()
	{
		// NewSocialOptions.open() still runs when no instance exists, so close() always lands on
		// the options panel.
		if( instance != null )
		{
			instance.hide();
		}

		NewSocialOptions.open();
	}

	public void hide()
	{
		// hide() alone does not reopen the options panel; only close() does.
		super.hide();

		instance = null;
	}

	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new NewSocialReadMessage();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( NewSocialReadMessage.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		sender = (TextView)SSActivity.instance.findViewByName( view, "sender_text" );
		message = (TextView)SSActivity.instance.findViewByName( view, "message_text" );
		profilePicture = (ImageView)SSActivity.instance.findViewByName( view, "profile_picture" );
		close = SSActivity.instance.findViewByName( view, "close" );
	}

	@Override
	public void addListeners()
	{
		close.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				close();
			}
		} );
	}
}
