/*
 * Lets the player type a message to a friend, given by id and name in open(), and sends it through
 * ApiManager along with the player's own Facebook id and name. Opening requires network. The
 * friend's picture is loaded into the window before it is shown. A successful send, like the close
 * button, hides the window and reopens NewSocialOptions. A failed send keeps the window and its
 * text and shows an error.
 */
package gui;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sparklingsociety.sslib.R;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import managers.ApiManager;
import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialWriteMessage extends Window
{
	private static NewSocialWriteMessage instance;

	private View close;
	private View sendButton;
	private EditText messageText;
	private ImageView profilePicture;

	/**
	 * Stored by open() and read only when the send button is pressed.
	 */
	private String friend_id;
	private String friend_name;

	private NewSocialWriteMessage()
	{
		super( SSActivity.getLayoutResourceID( "new_social_write_message" ),
				AnimationStart.FROM_LEFT,
				AnimationEnd.TO_LEFT,
				false );
	}

	public static void open( String id, String name )
	{
		// While the window is already open, a new friend id and name are ignored, so the previous
		// recipient stays.
		if( !isOpen() )
		{
			if( !MetaData.isNetworkAvailable() )
			{
				ErrorMessage.show( SSActivity.string( "no_internet_connection" ) );
			}
			else
			{
				checkInstance();
				instance.friend_id = id;
				instance.friend_name = name;
				F.setFacebookProfilePicture( instance.profilePicture, id );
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

		// Runs even when no instance exists, so closing always ends on the options panel.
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
			instance = new NewSocialWriteMessage();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( NewSocialWriteMessage.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		close = SSActivity.instance.findViewByName( view, "close" );
		sendButton = SSActivity.instance.findViewByName( view, "send_button" );
		messageText = (EditText)SSActivity.instance.findViewByName( view, "message_text" );
		profilePicture = (ImageView)SSActivity.instance.findViewByName( view, "profile_picture" );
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

		sendButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The text is read from the EditText once for the log and again for the send. An
				// empty text is not rejected here.
				Log.i( "NewSocial", String.format( "Sending message %s to %s (%s)", messageText.getText()
						.toString(), friend_id, friend_name ) );
				boolean success =
						ApiManager.sendMessage( SSActivity.instance, friend_id,
								FacebookManager.getFacebookId(), FacebookManager.getFacebookName(),
								messageText.getText().toString() );

				// Only a successful send closes the window; on failure the typed text stays for
				// another try.
				if( success )
				{
					close();
				}
				else
				{
					ErrorMessage.show( SSActivity.instance.getResources().getString(
							R.string.social_code_error ) );
				}
			}
		} );
	}
}
