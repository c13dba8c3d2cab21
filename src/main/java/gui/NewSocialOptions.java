/*
 * Shows the social hub panel with the player's Facebook picture and name, buttons for friends,
 * invites, messages and a Facebook page, and "!" badges for new friends and unread messages. The
 * class keeps at most one live panel in the static instance. open() builds and inflates it through
 * checkInstance() when needed, fills the profile fields and shows it. hide() clears the static, so
 * the next open() inflates a new view. updateNotificationIcons() reloads gifts and messages on the
 * calling thread and then posts the badge changes to the UI thread. The friends, invite and
 * messages buttons send a logged-out player to FacebookLoginPopup instead of acting.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.sparklingsociety.sslib.R;

import common.F;

import engine.SSActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialOptions extends Window
{
	/**
	 * Non-null only between checkInstance() and hide(); the static methods below read it, so badge
	 * updates and close() do nothing while it is null.
	 */
	private static NewSocialOptions instance;

	private View shareButton;
	private View inviteButton;
	private View friendsButton;
	private View messagesButton;
	private View facebookButton;
	private View close;
	private LoginButton loginButton;
	private ImageView picture;
	private TextView name;
	private View friendsNotification;
	private View shareNotification;
	private View messagesNotification;
	private TextView friendsNotificationText;
	private TextView shareNotificationText;
	private TextView messagesNotificationText;
	
	/**
	 * Off by default; once enableGifts() is called nothing here turns it back off, and every later
	 * badge refresh also reloads gifts.
	 */
	private static boolean enableGifts = false;

	private NewSocialOptions()
	{
		// The layout is resolved by name at runtime; the panel slides in from the right and leaves
		// to the right.
		super( SSActivity.getLayoutResourceID( "new_social" ),
				AnimationStart.FROM_RIGHT,
				AnimationEnd.TO_RIGHT,
				false );
	}

	public static void enableGifts()
	{
		enableGifts = true;
	}
	
	public static boolean areGiftsEnabled()
	{
		return enableGifts;
	}
	
	public static void open()
	{
		// A second open() while the panel is visible is ignored, so the profile fields are not
		// refreshed then.
		if( !isOpen() )
		{
			checkInstance();
			// The instance already exists at this point, so the badge refresh is posted rather
			// than skipped.
			updateNotificationIcons();
			F.setFacebookProfilePicture( instance.picture, FacebookManager.getFacebookId() );
			instance.name.setText( FacebookManager.getFacebookName() );
			
			instance.show();
		}
	}

	public static void updateNotificationIcons()
	{
		// The reloads run on the caller's thread, before any view work is posted.
		if( enableGifts )
		{
			SSActivity.dcm.reloadGifts();
		}
		SSActivity.dcm.reloadMessages();
		
		// Badge views are touched only if a panel existed when this was called; otherwise only the
		// data reloads happen.
		if( instance != null )
		{
			SSActivity.executeOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					long unreadmessages = 0;

					// The count stays 0 unless Facebook is both enabled and logged in, so a
					// logged-out player never sees the messages badge.
					if( FacebookManager.isEnabled() && FacebookManager.isLoggedIn() )
					{
						unreadmessages = SSActivity.dcm.countUnreadMessages();
					}

					F.debug( "unreadmessages: " + unreadmessages );

					// This runs before the instance check, so the HUD is refreshed even when the
					// panel has already closed.
					SSActivity.hud.checkSocial();
					// The panel may have closed before this runs.
					if( instance == null )
					{
						return;
					}
					
					// The badge views are null-checked, so a layout without them is tolerated. The
					// badge shows a fixed "!" rather than a count.
					if( instance.friendsNotificationText != null )
					{
						if( instance.friendsNotification != null )
						{
							if( FacebookManager.isNewFriendNotificationActive() )
							{
								instance.friendsNotificationText.setText( "!" );
								instance.friendsNotification.setVisibility( View.VISIBLE );
							}
							else
							{
								instance.friendsNotification.setVisibility( View.GONE );
							}
						}
					}
					
					// Unlike the other badges, this one is not null-checked; getElements() already
					// relies on share_notification being present.
					instance.shareNotification.setVisibility( View.GONE );
					
					if( instance.messagesNotificationText != null )
					{
						if( instance.messagesNotification != null )
						{
							// For example, 3 unread messages show the "!" badge, and 0 hides it
							// with GONE so it takes no space.
							if( unreadmessages > 0 )
							{
								instance.messagesNotificationText.setText( "!" );
								instance.messagesNotification.setVisibility( View.VISIBLE );
								F.debug( ".messagesNotification.setVisibility( View.VISIBLE )" );
							}
							else
							{
								instance.messagesNotification.setVisibility( View.GONE );
							}
						}
					}
				}
			} );
		}
	}

	public static void close()
	{
		// Does nothing if the panel was never built. Unlike the other social windows, closing here
		// does not open another panel.
		if( instance != null )
		{
			instance.hide();
		}
	}

	public void hide()
	{
		super.hide();
		// Clearing the static makes isOpen() false and forces the next open() to inflate a new
		// view.
		instance = null;
	}

	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new NewSocialOptions();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		// Both a live instance and WindowManager reporting this class's name as visible are
		// required.
		return instance != null && WindowManager.isVisible( NewSocialOptions.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		// Every view is looked up by resource name on this window's own view. The casts require
		// each named view to be of the cast type.
		picture = (ImageView)SSActivity.instance.findViewByName( view, "profile_picture" );
		name = (TextView)SSActivity.instance.findViewByName( view, "name_text" );
		friendsButton = SSActivity.instance.findViewByName( view, "option_friends" );
		shareButton = SSActivity.instance.findViewByName( view, "option_share" );
		inviteButton = SSActivity.instance.findViewByName( view, "option_invite" );
		messagesButton = SSActivity.instance.findViewByName( view, "option_messages" );
		facebookButton = SSActivity.instance.findViewByName( view, "option_facebook" );
		close = SSActivity.instance.findViewByName( view, "close" );
		loginButton = (LoginButton)SSActivity.instance.findViewByName( view, "login_button" );
		friendsNotification = SSActivity.instance.findViewByName( view, "friends_notification" );
		shareNotification = SSActivity.instance.findViewByName( view, "share_notification" );
		messagesNotification = SSActivity.instance.findViewByName( view, "messages_notification" );
		friendsNotificationText =
				(TextView)SSActivity.instance.findViewByName( view, "friends_notification_text" );
		shareNotificationText =
				(TextView)SSActivity.instance.findViewByName( view, "share_notification_text" );
		messagesNotificationText =
				(TextView)SSActivity.instance.findViewByName( view, "messages_notification_text" );

		// the share option is hidden
		shareNotification.setVisibility( View.GONE );
		shareButton.setVisibility( View.GONE );

		// Hands the layout's login button to FacebookManager.
		FacebookManager.setLoginButton( loginButton );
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

		friendsButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !FacebookManager.isLoggedIn() )
				{
					FacebookLoginPopup.open();
				}
				else
				{
					// This panel is hidden before the friends list opens.
					close();
					NewSocialFriendsList.open();
				}
			}
		} );

		inviteButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !FacebookManager.isLoggedIn() )
				{
					FacebookLoginPopup.open();
				}
				else
				{
					close();
					// The invite request starts only after this panel has been hidden.
					FacebookManager.requestFriends();
				}
			}
		} );

		messagesButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !FacebookManager.isLoggedIn() )
				{
					FacebookLoginPopup.open();
				}
				else
				{
					// Checks all messages, not just unread ones, so a player whose messages are
					// all read can still open the list. With none, the panel stays open and an
					// error is shown.
					if( SSActivity.dcm.countAllMessages() > 0 )
					{
						close();
						NewSocialMessagesList.open();
					}
					else
					{
						ErrorMessage.show( SSActivity.instance.getResources().getString(
								R.string.social_you_have_no_messages ) );
					}
				}
			}
		} );

		facebookButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Clicks are ignored unless this window has focus. The panel is hidden before the
				// browser intent starts, and the URL comes from a string resource looked up by
				// name.
				if( NewSocialOptions.this.hasFocus() )
				{
					NewSocialOptions.this.hide();
					SSActivity.instance.startActivity( new Intent( Intent.ACTION_VIEW, Uri
							.parse( SSActivity.string( "FACEBOOK_URL_SPARKSOC" ) ) ) );
				}
			}
		} );
	}
}
