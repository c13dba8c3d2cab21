/*
 * Lists the player's Facebook friends, each row with gift, message, block and unblock buttons.
 * open shows an error when there is no network; otherwise it builds the window lazily, hides the
 * new-friend notification and shows it. getElements creates an ArrayAdapter whose getView binds
 * each row, then fills it from FacebookManager.getFriends() or shows an empty-list text and invite
 * button. Gift and message actions open another window and hide this one, while block and unblock
 * change FacebookManager state and re-sort the rows. close reopens NewSocialOptions.
 */
package gui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sparklingsociety.sslib.R;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import java.util.ArrayList;

import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.WindowManager;

public class NewSocialFriendsList extends Window {
	private static NewSocialFriendsList instance = null;
	private ListView listView = null;
	private ArrayAdapter<FacebookManager.Friend> arrayAdapter;
	private View close = null;
	
	private NewSocialFriendsList() {
		super(SSActivity.getLayoutResourceID("new_social_friends"),AnimationStart.FROM_LEFT,AnimationEnd.TO_LEFT,false);
	}
	
	public static void open() {
		if(!isOpen()) {
			if(!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(SSActivity.string("no_internet_connection"));
			} else {
				checkInstance();
				FacebookManager.hideNewFriendNotification();
				instance.show();
			}
		}
	}
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
		// NewSocialOptions is reopened even when no list window was open.
		NewSocialOptions.open();
	}

	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if(instance == null) {
			instance = new NewSocialFriendsList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		if(instance != null && WindowManager.isVisible(NewSocialFriendsList.class.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The gift window is opened before this one hides, and hiding clears the static instance, so a
	 * later open builds a new list.
	 */
	protected void sendGift(Friend friend) {
		NewSocialSelectGift.open(friend);
		hide();
	}
	
	protected void sendMessage(Friend friend) {
		NewSocialWriteMessage.open(friend.id,friend.name);
		hide();
	}
	/**
	 * Re-sorting with the manager's comparator also notifies the ListView, so visible rows are
	 * rebound and pick up the new blocked state.
	 */
	protected void blockFriend(Friend friend) {
		Log.i("NewSocial",String.format("Blocking %s",friend.name));
		FacebookManager.block(friend.id);
		arrayAdapter.sort(FacebookManager.friendComparator);
	}
	
	protected void unBlockFriend(Friend friend) {
		Log.i("NewSocial",String.format("Unblocking %s",friend.name));
		FacebookManager.unBlock(friend.id);
		arrayAdapter.sort(FacebookManager.friendComparator);
	}

	public void getElements() {
		View view = getView();
		
		close = SSActivity.instance.findViewByName(view,"close");
		
		listView = (ListView) SSActivity.instance.findViewByName(view,"friends_list");
		arrayAdapter = new ArrayAdapter<Friend>(SSActivity.instance, SSActivity.getLayoutResourceID("new_social_friends_item")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as is, so every field, listener and visibility below
				// must be set again on each call. Otherwise the row would keep the previous
				// friend's data.
				View view = convertView;
				
		        if (view == null) {
		            LayoutInflater inflater = LayoutInflater.from(getContext());
		            view = inflater.inflate(SSActivity.getLayoutResourceID("new_social_friends_item"), parent, false);
		        }
		        
		        final Friend friend = getItem(position);
		        
		        ImageView iview = (ImageView) SSActivity.instance.findViewByName(view,"profile_picture");
                F.setFacebookProfilePicture(iview,friend.id);
				
				TextView nameView = (TextView) SSActivity.instance.findViewByName(view,"name_text");
				nameView.setText(String.format("%s (%s %s)",friend.name,SSActivity.instance.getResources().getString(R.string.level),FacebookManager.getLevel(friend.id)));
				
				View giftButton = SSActivity.instance.findViewByName(view,"gift_button");
				giftButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						sendGift(friend);
					}
				});
				
				View messageButton = SSActivity.instance.findViewByName(view,"message_button");
				messageButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						sendMessage(friend);
					}
				});
				
				View blockButton = SSActivity.instance.findViewByName(view,"block_button");
				blockButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						blockFriend(friend);
					}
				});
				
				View unBlockButton = SSActivity.instance.findViewByName(view,"unblock_button");
				unBlockButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						unBlockFriend(friend);
					}
				});
				
				// A blocked friend shows only the unblock button. Otherwise the gift button also
				// depends on NewSocialOptions.areGiftsEnabled().
				if(FacebookManager.isBlocked(friend.id)) {
					giftButton.setVisibility(View.GONE);
					messageButton.setVisibility(View.GONE);
					blockButton.setVisibility(View.GONE);
					unBlockButton.setVisibility(View.VISIBLE);
				} else {
					giftButton.setVisibility(NewSocialOptions.areGiftsEnabled() ? View.VISIBLE : View.GONE);
					messageButton.setVisibility(View.VISIBLE);
					blockButton.setVisibility(View.VISIBLE);
					unBlockButton.setVisibility(View.GONE);
				}
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		
		Log.i("NewSocial","Need friends...");
		// checkInstance assigns instance before calling inflate, so here instance already refers
		// to this window.
		SSActivity.instance.findViewByName(instance.getView(),"progress_window").setVisibility(View.GONE);
		ArrayList<Friend> friends = FacebookManager.getFriends();
		
		// An empty friend list shows the no-friends text and invite button instead of rows. Both
		// branches set visibility explicitly.
		if(friends.size() == 0) {
			SSActivity.instance.findViewByName(instance.getView(),"no_friends_text").setVisibility(View.VISIBLE);
			SSActivity.instance.findViewByName(instance.getView(),"no_friends_invite_button").setVisibility(View.VISIBLE);
		} else {
			SSActivity.instance.findViewByName(instance.getView(),"no_friends_text").setVisibility(View.GONE);
			SSActivity.instance.findViewByName(instance.getView(),"no_friends_invite_button").setVisibility(View.GONE);
			for(Friend friend : friends) {
				instance.arrayAdapter.add(friend);
			}
		}
		
		Log.i("NewSocial","Request sent.");
	}
	
	public void addListeners() {
		SSActivity.instance.findViewByName(getView(),"no_friends_invite_button").setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The list is closed first, which returns to the options window, and then a new
				// friends request is made.
				close();
				FacebookManager.requestFriends();
			}
		});
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}
}
