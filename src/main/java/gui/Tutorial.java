/*
 * Runs a step-by-step tutorial. check() reads reward counters through val(), which windows are
 * visible and the player's units, then picks a candidate step with its message and icon. It shows
 * a fresh Tutorial window on the UI thread. Each branch assigns a higher nextStep only while step
 * is below it, and step changes only when the runnable shows the window, so progress moves
 * forward. The static fields message, iconBitmap, iconResource, step and BLOCK carry state from
 * check() to that runnable. Completion comes from the stored "tutorialReady" flag or a level above
 * 10, and is cached in finished.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import interfaces.Buildable;

import java.util.HashMap;

import managers.ObjectManager;
import managers.WindowManager;

import objects.Commercial;
import objects.GridObject;
import objects.Residential;

/**
 * tutorial_social_options_redeem_code is formatted with either one or two arguments, depending on
 * whether it contains "%2".
 */
@SuppressLint("StringFormatMatches")
public class Tutorial extends Window{

	static Tutorial instance;
	ImageView		icon;
	TextView		text;
	
	/**
	 * Only non-null definitions are cached, so an unknown key is looked up again on each call.
	 */
	private static HashMap<String, RewardDefinition> DEFS=new HashMap<String, RewardDefinition>();
	private static long val(String key){
		RewardDefinition def=DEFS.get(key);
		if(def==null){
			def=RewardDefinition.get(key);
			if(def!=null){
				DEFS.put(key, def);
			}
		}
		// A key with no definition reads as 0, the same as a counter that has not been reached
		// yet.
		return def!=null?def.getCurrentValue():0;
		
	}
	private Tutorial(){
		super(R.layout.tutorial, true);
	}

	public static void open(){
		if(!isOpen()){		
			checkInstance();
			instance.show();
		}	
	}
	
	public static void close(){
		if(instance!=null){
			instance.hide();
		}
	}
	
	public void hide(){
		super.hide();
		instance=null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance=new Tutorial();
			instance.inflate();
		}
	}
	public static boolean isOpen(){
		return instance!=null&&WindowManager.isVisible(Tutorial.class.getName());
	}
	

	
	Button button;
	public void getElements() {
		View v=getView();
		icon	=v.findViewById(R.id.tutorial_icon);
		text	=v.findViewById(R.id.tutorial_message);
		button	=v.findViewById(R.id.tutorial_button);

	}

	
	public void addListeners() {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasFocus()){
					hide();
				}
			}
		});
	}

	
	private static boolean	finished=false;
	public static boolean isFinished(){
		if(!finished){
			// The check repeats until it succeeds, for example once the level reaches 11. After
			// that finished stays true unless reset() clears it.
			finished=GameState.getLevel()>10||F.toInt(GameActivity.dcm.getGameStateProperty("tutorialReady","0"),0)==1;
			if(finished){instance=null;}
		}
		return finished;	
	}
	
	public static void quit(){
		// Storing the flag keeps isFinished() true even if the cached field is later recomputed.
		GameActivity.dcm.setGameStateProperty("tutorialReady", 1);
		finished=true;
	}
	
	/**
	 * A new game's city walks through the tutorial again from its first step.
	 */
	public static void reset(){
		finished=false;
		step=0;
	}
	
	static String 	message=""	;
	static Bitmap	iconBitmap	=null;
	static	int 	iconResource	=0;
	static int 		step			=0;
	public static void check(){
		if(BLOCK)return;
		if(isFinished())return;
		// No new step is chosen while a tutorial window is already on screen.
		if(WindowManager.isVisible(Tutorial.class.getName())){return;}
		// nextStep holds the candidate step, and step stays unchanged until the window is actually
		// shown.
		int nextStep=step;
		// The fields are cleared so that a branch setting no message ends at the early-return
		// check below.
		iconBitmap	=null;
		iconResource=0;	
		message=null;
		// The branches run in order: houses (steps 1-2), roads (3), decorations (4-5), first
		// commercial building (6-7, the final else), then the later steps 8-16.
		if(val("RESIDENTIAL_BUILT")==0){
			String type=GridObject.RESIDENTIAL[0];
			if(step<1){
				
				nextStep=1;
				message=GameActivity.instance.getResources().getString(R.string.tutorial_welcome);
				iconResource=R.drawable.welcome;
				ShopMenu.setType(ShopMenu.Type.RESIDENTIAL);
			}
			
			// Both ifs can fire in one call. At step 0 with the shop already open, step 2's
			// message replaces step 1's, and the tutorial jumps to 2.
			if(ShopMenu.isOpen()){
				if(step<2){
					nextStep=2;
					message=GameActivity.instance.getResources().getString(R.string.tutorial_residential_tab, ObjectManager.getName(type));
					iconBitmap=ObjectManager.getPreviewBitmap(type);

				}
			}
			
		}else if(val("ROADS_BUILT")==0){
			Buildable attach=null;
			// If several houses qualify, the last one in unit order is the one focused.
			for (Buildable obj : GameState.getUnits()) {
				if(ObjectManager.isResidential(obj.getKey())&&obj.checkForRoad()&&!obj.hasRoad()){
					attach=obj;
				}
			}

			if (step<3){
				nextStep=3;
				iconResource=R.drawable.button_road;
				if(attach!=null){
					if(step!=nextStep){
						attach.focus();	
					}
					message=GameActivity.instance.getResources().getString(R.string.tutorial_connect_house_to_road);
				}else{
					message=GameActivity.instance.getResources().getString(R.string.tutorial_add_roads);
				}
			}
			
		}else if(val("DECORATION_BUILT")==0){
			if(step<4){
				nextStep=4;
				message=GameActivity.instance.getResources().getString(R.string.tutorial_time_to_attract_people);
				iconResource=R.drawable.button_build;
				ShopMenu.setType(ShopMenu.Type.DECORATIONS);
			}
			
			if(ShopMenu.isOpen()){
				if(step<5){
					nextStep=5;
					message=GameActivity.instance.getResources().getString(R.string.tutorial_decorations_tab);
					iconResource=R.drawable.smiley_happy;
				}
			}
		}else if(val("COMMERCIAL_BUILT")!=0){
			Buildable attach=null;
			for (Buildable obj : GameState.getUnits()) {
				if(obj.checkForRoad()&&!obj.hasRoad()){
					attach=obj;
				}
			}

			// Only an unconnected house or commercial building triggers step 8; other unconnected
			// units fall through to the upgrade and social steps.
			if(attach!=null&&(ObjectManager.isResidential(attach.getKey())||ObjectManager.isCommercial(attach.getKey())))
			{
				if (step<8){
					nextStep=8;
					if(step!=nextStep){
						attach.focus();	
					}

					
					iconResource=R.drawable.button_road;
					if(ObjectManager.isResidential(attach.getKey())){
						message=GameActivity.instance.getResources().getString(R.string.tutorial_connect_residential_object_to_road, attach.getName());
					}else if(ObjectManager.isCommercial(attach.getKey())){
						message=GameActivity.instance.getResources().getString(R.string.tutorial_connect_commercial_object_to_road, attach.getName());
					}
				}
			}else{
				
				Residential res=null;
				Commercial com=null;
				for (Buildable obj : GameState.getUnits()) {
					if(obj instanceof Residential){
						res=(Residential)obj;
					}else if(obj instanceof Commercial){
						// These commercial keys are never chosen as the example building for steps
						// 11-12.
						if(!obj.getKey().equals("wishing_well")&&!obj.getKey().equals("currency_exchange_office")&&!obj.getKey().equals("gold_mine")&&!obj.getKey().equals("port")){
							com=(Commercial)obj;
						}
					}
				}
				// The UPGRADES counter selects the stage: 0 gives the house steps 9-10, 1 gives
				// the commercial steps 11-12, and any other value, or a missing unit, gives the
				// social and advisor steps.
				if(val("UPGRADES")==0&&res!=null){
					if(step<9){
						nextStep=9;
						if(step!=nextStep){
							res.focus();	
						}
						iconBitmap=ObjectManager.getPreviewBitmap(res.getKey());
						message=GameActivity.instance.getResources().getString(R.string.tutorial_look_at_house);
					}
					if(WindowManager.isVisible(Building.class.getName())){
						if(step<10){
							nextStep=10;
							if(step!=nextStep){
								res.focus();	
							}
							// Steps 10 and 11 call forceConstruction() on the focused building
							// before showing its details message.
							res.forceConstruction();
							iconResource=R.drawable.option_upgrade;
							// The message is formatted with the house's capacity and its current
							// tenants.
							message=GameActivity.instance.getResources().getString(R.string.tutorial_house_details, res.getRoomForPeople(), res.getCurrentTenants());
						}
					}				
				}else if(val("UPGRADES")==1&&com!=null){
					if(step<11){
						nextStep=11;
						if(step!=nextStep){
							com.focus();	
						}
						
						com.forceConstruction();
						iconBitmap=ObjectManager.getPreviewBitmap(com.getKey());
						message=GameActivity.instance.getResources().getString(R.string.tutorial_look_at_building);
					}
					if(WindowManager.isVisible(Building.class.getName())){
						if(step<12){
							nextStep=12;
							if(step!=nextStep){
								com.focus();	
							}
							iconResource=R.drawable.option_upgrade;
							message=GameActivity.instance.getResources().getString(R.string.tutorial_commercial_building_details, com.getJobs(), com.getCurrentEmployees());
						}
					}			
				}else{
					if(step<13){
						nextStep=13;
						iconResource=R.drawable.button_social;
						message=GameActivity.instance.getResources().getString(R.string.tutorial_social_options);
					}else if(step==13&&WindowManager.isVisible(SocialOptions.class.getName())){
						nextStep=14;
						iconResource=R.drawable.cash;
						if(!GameActivity.instance.getResources().getString(R.string.tutorial_social_options_redeem_code).contains("%2")){
							message=GameActivity.instance.getResources().getString(R.string.tutorial_social_options_redeem_code, GameState.getUserKey());	
						}else{
							message=GameActivity.instance.getResources().getString(R.string.tutorial_social_options_redeem_code, GameState.getUserKey(), "WELCOME");
						}						
					}else if(step==13&&WindowManager.isVisible(NewSocialOptions.class.getName())){
						nextStep=14;
						iconResource=R.drawable.social_friends;
						String button=GameActivity.instance.getResources().getString(R.string.social_menu_redeem);
						message=GameActivity.instance.getResources().getString(R.string.tutorial_social_options_description, button, "WELCOME");				
					}else if(step==13&&WindowManager.isVisible(SspMenu.class.getName())){
						// skip the social step without showing a message
						step=14;

					}else if(step==14&&!WindowManager.isAnyWindowVisible()){
						nextStep=15;
						iconResource=R.drawable.button_mayor;
						if(HUD.getHappinessIconResourceId()==R.drawable.smiley_sad){
							message=GameActivity.instance.getResources().getString(R.string.tutorial_city_advisor_not_happy);	
						}else{
							message=GameActivity.instance.getResources().getString(R.string.tutorial_city_advisor_happy);
						}				
					}else if(step==15&&WindowManager.isVisible(CityAdvisor.class.getName())){
						// Reaching step 16 ends the tutorial with no message and stores the flag
						// as quit() does.
						nextStep=16;
						
						GameActivity.dcm.setGameStateProperty("tutorialReady", 1);
						finished=true;	
					}
				
				}
			}
		}else{
			String type=GridObject.COMMERCIAL[1];
			if(step<6){
				
				nextStep=6;
				message=GameActivity.instance.getResources().getString(R.string.tutorial_time_to_earn_money);
				iconResource=R.drawable.button_build;
				ShopMenu.setType(ShopMenu.Type.COMMERCIAL);
			}
			
			if(ShopMenu.isOpen()){
				if(step<7){
					nextStep=7;
					message=GameActivity.instance.getResources().getString(R.string.tutorial_commercial_tab, ObjectManager.getName(type));
					iconBitmap=ObjectManager.getPreviewBitmap(type);

				}
			}
		}
		
		// This runs only in the call that sets finished at step 16, since later calls return at
		// the isFinished() check.
		if(finished){

			Game.trackGameEvent("Tutorial", "Finished");

		}
		
		
		// A window is shown only for a new step with a non-empty message, while the tutorial is
		// unfinished and no tutorial window is visible.
		if(step==nextStep||isFinished()||WindowManager.isVisible(Tutorial.class.getName())||message==null||message.equals("")){return;}
		// BLOCK is set before posting to the UI thread. This keeps check() from clearing the
		// shared message and icon fields, or queueing a second window, before the runnable runs;
		// the runnable clears it once the window is shown.
		BLOCK=true;
		
		Game.trackGameEvent("Tutorial", "Step "+nextStep);
		

		// A final copy is needed so the runnable can apply the step when it actually shows the
		// window.
		final int shownStep=nextStep;
		if(message!=null){
			Game.executeOnUiThread(new Runnable() {
				public void run() {
				
					// Step advances here, not when it is chosen, so a step that is never shown is
					// offered again on the next check().
					step=shownStep;
					// A new window is built for every step instead of reusing one through
					// checkInstance().
					instance=new Tutorial();
					instance.inflate();
					// The old image is cleared first, so a step with no bitmap and no resource
					// shows no icon.
					instance.icon.setImageDrawable(null);
					if(iconBitmap!=null){
						instance.icon.setImageBitmap(iconBitmap);
					}else if(iconResource!=0){
						instance.icon.setImageResource(iconResource);
					}
			
					instance.text.setText(message);
					WindowManager.add(instance);
					WindowManager.show(instance);
					BLOCK=false;
				}
			});
			
		}	
		
	}
	/**
	 * BLOCK is true from the moment a step is posted until the UI thread has shown it.
	 */
	static boolean BLOCK=false;
	


	
}
