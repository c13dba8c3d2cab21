/*
 * Shows pending gifts from friends, each with accept and reject buttons. A gift is a string whose
 * first letter picks the currency (C cash, G gold, D diamond) and whose remainder is the amount.
 * Accepting credits the amount through MoneyReceived and then removes the gift; rejecting only
 * removes it. Removal deletes the gift from SSActivity.dcm and from the adapter. reloadItems
 * reloads gifts from dcm, refreshes the HUD's social state, and repopulates the adapter on the UI
 * thread. close returns to NewSocialOptions.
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

import items.Gift;

import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialGiftsList extends Window {
	private static NewSocialGiftsList instance = null;
	private ListView listView = null;
	private ArrayAdapter<Gift> arrayAdapter;
	private View close = null;
	
	private NewSocialGiftsList() {
		super(SSActivity.getLayoutResourceID("new_social_list"),AnimationStart.FROM_LEFT,AnimationEnd.TO_LEFT,false);
	}
	
	public static void open() {
		if(!isOpen()) {
			if(!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(SSActivity.string("no_internet_connection"));
			} else {
				checkInstance();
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
			instance = new NewSocialGiftsList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		if(instance != null && WindowManager.isVisible(NewSocialGiftsList.class.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any other prefix falls back to the generic "icon" drawable.
	 */
	private static int getDrawable(String gift) {
		if(gift.startsWith("C")) {
			return SSActivity.getDrawableResourceID("cash");
		} else if(gift.startsWith("G")) {
			return SSActivity.getDrawableResourceID("gold");
		} else if(gift.startsWith("D")) {
			return SSActivity.getDrawableResourceID("diamond");
		} else {
			return SSActivity.getDrawableResourceID("icon");
		}
	}
	
	/**
	 * Example: "C250" sets cash to 250 and shows MoneyReceived with 250, 0 and 0. A remainder that
	 * is not a number makes Long.valueOf throw NumberFormatException.
	 */
	private static void apply(String gift) {
		long cash = 0;
		long gold = 0;
		long diamonds = 0;
		
		if(gift.startsWith("C")) {
			cash = Long.valueOf(gift.substring(1));
		} else if(gift.startsWith("G")) {
			gold = Long.valueOf(gift.substring(1));
		} else if(gift.startsWith("D")) {
			diamonds = Long.valueOf(gift.substring(1));
		} else {
			Log.w("NewSocial","Unknown gift "+gift);
		}
		
		// An unknown prefix or a zero amount leaves the sum at 0, so no MoneyReceived is shown.
		if((cash+gold+diamonds) > 0) {
			MoneyReceived.show(SSActivity.string(SSActivity.instance,"social_giftcode_accepted"),cash,gold,diamonds);
		}	
	}
	
	private void remove(Gift gift) {
		// The gift is removed from the data store first and then from the visible list. The
		// empty-list text appears once the last row goes.
		SSActivity.dcm.removeFriendGift(gift.id);
		arrayAdapter.remove(gift);
		if(arrayAdapter.getCount() == 0) {
			SSActivity.instance.findViewByName(getView(),"no_items_text").setVisibility(View.VISIBLE);
		}
	}
	
	protected void accept(Gift gift) {
		apply(gift.gift);
		remove(gift);
	}
	
	protected void reject(Gift gift) {
		remove(gift);
	}

	public void getElements() {
		View view = getView();
	
		listView = (ListView) SSActivity.instance.findViewByName(view,"items_list");
		close = SSActivity.instance.findViewByName(view,"close");
		
		arrayAdapter = new ArrayAdapter<Gift>(SSActivity.instance, SSActivity.getLayoutResourceID("new_social_gifts_item")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				
		        if (view == null) {
		            LayoutInflater inflater = LayoutInflater.from(getContext());
		            view = inflater.inflate(SSActivity.getLayoutResourceID("new_social_gifts_item"), parent, false);
		        }
		        
		        final Gift gift = getItem(position);
		        
		        ImageView iview = (ImageView) SSActivity.instance.findViewByName(view,"profile_picture");
                F.setFacebookProfilePicture(iview,gift.friend_id);
				
				TextView nameView = (TextView) SSActivity.instance.findViewByName(view,"name_text");
				nameView.setText(String.format("%s (%s %s)",gift.friend_name,SSActivity.instance.getResources().getString(R.string.level),FacebookManager.getLevel(gift.friend_id)));
				
				ImageView giftImageView = (ImageView) SSActivity.instance.findViewByName(view,"gift_image");
				giftImageView.setBackgroundResource(getDrawable(gift.gift));
				
				TextView giftTextView = (TextView) SSActivity.instance.findViewByName(view,"gift_text");
				// Only the amount is shown; for example, "G15" displays "15" next to the gold
				// image.
				giftTextView.setText(gift.gift.substring(1));
				
				View acceptButton = SSActivity.instance.findViewByName(view,"accept_button");
				acceptButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						accept(gift);
					}
				});
				
				View rejectButton = SSActivity.instance.findViewByName(view,"reject_button");
				rejectButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						reject(gift);
					}
				});
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		// force is needed because the window is not yet visible while it is being built, so isOpen
		// would return false and the list would stay empty.
		reloadItems(true);
	}
	
	/**
	 * Without force, rows are refreshed only while the window is visible. The gift data and HUD
	 * are refreshed either way.
	 */
	public static void reloadItems(boolean force) {
		if(SSActivity.dcm != null) {
			SSActivity.dcm.reloadGifts();
		}
		if(SSActivity.hud != null) {
			SSActivity.hud.checkSocial();
		}
		if(force || isOpen()) {
			SSActivity.executeOnUiThread(new Runnable() {
				public void run() {
					// The window may have closed before this runs.
					if(instance == null) {
						return;
					}
					// The empty-list text stays visible only if the loop adds no gift; any added
					// gift switches it to GONE.
					int vis = View.VISIBLE;
					instance.arrayAdapter.clear();
					for(Gift gift : SSActivity.dcm.getFriendGifts()) {
						instance.arrayAdapter.add(gift);
						vis = View.GONE;
					}
					
					SSActivity.hud.checkSocial();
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
