/*
 * Lists messages from friends. Tapping a row opens the message, and each row has reply and delete
 * buttons. Opening the window marks all messages read through SSActivity.dcm. reloadItems reloads
 * messages from dcm, updates the HUD, and repopulates the adapter on the UI thread. Reading and
 * replying hide this window before opening the next one; delete removes the message from dcm and
 * from the list. close returns to NewSocialOptions.
 */
package gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import items.Message;

import managers.WindowManager;

public class NewSocialMessagesList extends Window {
	private static NewSocialMessagesList instance = null;
	private ListView listView = null;
	private ArrayAdapter<Message> arrayAdapter;
	private View close = null;
	
	private NewSocialMessagesList() {
		super(SSActivity.getLayoutResourceID("new_social_list"),AnimationStart.FROM_LEFT,AnimationEnd.TO_LEFT,false);
	}
	
	public static void open() {
		if(!isOpen()) {
			if(!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(SSActivity.string("no_internet_connection"));
			} else {
				checkInstance();
				// Messages are marked read before the window appears, so the HUD's unread state
				// can clear as soon as the list opens.
				SSActivity.dcm.setMessagesRead();
				instance.show();
			}
		}
	}
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
		NewSocialOptions.open();
	}
	
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new NewSocialMessagesList();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		if(instance != null && WindowManager.isVisible(NewSocialMessagesList.class.getName())) {
			return true;
		}
		return false;
	}

	protected void read(Message message) {
		// Hiding first clears the static instance, and then the reader window opens.
		hide();
		NewSocialReadMessage.open(message);
	}
	
	protected void reply(Message message) {
		hide();
		NewSocialWriteMessage.open(message.friend_id, message.friend_name);
	}
	
	protected void delete(Message message) {
		SSActivity.dcm.removeFriendMessage(message.id);
		arrayAdapter.remove(message);
		if(arrayAdapter.getCount() == 0) {
			// instance equals this while the window is open, because checkInstance assigns it
			// before inflate.
			SSActivity.instance.findViewByName(instance.getView(),"no_items_text").setVisibility(View.VISIBLE);
		}
	}
	
	public void getElements() {
		View view = getView();
		
		listView = (ListView) SSActivity.instance.findViewByName(view,"items_list");
		close = SSActivity.instance.findViewByName(view,"close");
		
		arrayAdapter = new ArrayAdapter<Message>(SSActivity.instance, SSActivity.getLayoutResourceID("new_social_messages_item")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are rebound fully on each call, including the row's own click
				// listener, so a tap never opens a message from an earlier position.
				View view = convertView;
				
		        if (view == null) {
		            LayoutInflater inflater = LayoutInflater.from(getContext());
		            view = inflater.inflate(SSActivity.getLayoutResourceID("new_social_messages_item"), parent, false);
		        }
		        
		        final Message message = getItem(position);
		        
		        ImageView iview = (ImageView) SSActivity.instance.findViewByName(view,"profile_picture");
                F.setFacebookProfilePicture(iview,message.friend_id);
				
				TextView messageView = (TextView) SSActivity.instance.findViewByName(view,"message_text");
				messageView.setText(message.message);
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						read(message);
					}
				});
				
				View replyButton = SSActivity.instance.findViewByName(view,"reply_button");
				replyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						reply(message);
					}
				});
				
				View deleteButton = SSActivity.instance.findViewByName(view,"delete_button");
				deleteButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						delete(message);
					}
				});
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		// force is needed because isOpen is still false while the window is being inflated.
		reloadItems(true);
	}
	
	public static void reloadItems(boolean force) {
		SSActivity.dcm.reloadMessages();
		if(SSActivity.hud != null) {
			SSActivity.hud.checkSocial();
		}
		// Unlike the gift list, an update with no live window is skipped here, before any
		// UI-thread work is queued.
		if((force || isOpen()) && instance != null) {
			SSActivity.executeOnUiThread(new Runnable() {
				public void run() {
					if(instance == null) {
						return;
					}
					// The text stays VISIBLE only when dcm returns no messages; the first added
					// message switches it to GONE.
					int vis = View.VISIBLE;
					instance.arrayAdapter.clear();
					for(Message message : SSActivity.dcm.getFriendMessages()) {
						instance.arrayAdapter.add(message);
						vis = View.GONE;
					}
					SSActivity.instance.findViewByName(instance.getView(),"no_items_text").setVisibility(vis);
				}
			});
		}
	}
	
	public void addListeners() {
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}
}
