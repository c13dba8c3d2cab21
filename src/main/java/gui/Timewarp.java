/*
 * Sells a timewarp for gold: a level-based number of seconds passed to TimeWarp.get(...).use(),
 * while the use time is recorded so isAvailable() can enforce a 600-second cooldown. open()
 * creates the single window lazily through checkInstance(), fills its labels and wires the buy
 * button. hide() clears the static instance, so the next open() inflates a fresh window. The
 * purchase runs later as a task queued with Tasks.add, after the window has closed.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import game.Game;
import game.GameState;
import game.Tasks;

import items.TimeWarp;

import managers.WindowManager;

public class Timewarp extends Window{

	static Timewarp instance;
	private View	 buy;
	private View		cancel;

	public static boolean isAvailable(){

		// A stamp of 0 counts as never used, so a fresh game can warp at once.
		long stamp=F.toLong(Game.dcm.getGameStateProperty("lastTimewarpStamp"), 0);
		if(stamp==0||F.getSecondsDiff(stamp, F.getYYYYMMDDHHSS())>600){																					//available again 600 seconds after the last use
			return true;
		}else{
			return false;
		}
	}
	
	private Timewarp(){
		super(R.layout.timewarp, AnimationStart.FROM_RIGHT, AnimationEnd.TO_RIGHT, true);
	}

	public static void open(){
		if(!isOpen()){		
			checkInstance();
			
			final long timewarpCostGold;
			final int seconds;
			final int level=GameState.getLevel();
			// The level picks the tier: level 19 gives 3600 s for 2 gold, levels 20 to 39 give
			// 5400 s for 3 gold, and level 40 and up gives 7200 s for 4 gold.
			if(level<20){
				seconds=60*60;
				timewarpCostGold=2;
			}else if(level<40){
				seconds=90*60;
				timewarpCostGold=3;
			}else{
				seconds=120*60;
				timewarpCostGold=4;
			}
			
			instance.time.setText(F.timeFormat(seconds));
			instance.goldCost.setText(String.valueOf(timewarpCostGold));

		
			// The buy listener is set again on each open() because it captures that call's seconds
			// and cost as finals.
			instance.buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The null check covers a click that arrives after close() has cleared
					// instance.
					if(instance!=null&&instance.hasFocus()){
						if(timewarpCostGold>GameState.getAmountGold()){
							// The bank is asked only for the shortfall: a cost of 3 with 1 gold on
							// hand requests 2.
							GoToBank.open(0, timewarpCostGold-GameState.getAmountGold());
						}else{
							// The window closes first and the purchase is queued, so the task
							// never touches the cleared instance.
							close();
							Tasks.add(new Runnable() {
								public void run() {
									TimeWarp.get(seconds).use();
									GameState.substractGold(timewarpCostGold);
									ErrorMessage.show(Game.string(R.string.timewarp_executed)+" ("+F.timeFormat(seconds)+")");
									Game.trackGoldEvent("Timewarp", timewarpCostGold);
									Game.goldSpentOnTimewarp(seconds, timewarpCostGold);

									// The stamp is written only after the warp and the gold
									// charge, and it starts the cooldown checked by isAvailable().
									Game.dcm.setGameStateProperty("lastTimewarpStamp", F.getYYYYMMDDHHSS());
								}
							});
							
						}
					}
				}
			});
			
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
		// Clearing instance makes isOpen() false and forces the next open() to inflate a new
		// window.
		instance=null;
	}
	
	public static void checkInstance(){
		if(instance==null){
			instance=new Timewarp();
			instance.inflate();
		}
	}
	public static boolean isOpen(){
		return instance!=null&&WindowManager.isVisible(Timewarp.class.getName());
	}
	

	
	private TextView	time;
	private TextView	goldCost;
	public void getElements() {
		View v=getView();
		buy=v.findViewById(R.id.button_buy);
		cancel=v.findViewById(R.id.button_cancel);	
		time	=v.findViewById(R.id.timewarp_time_value);
		goldCost=v.findViewById(R.id.timewarp_gold_cost);
	}


	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasFocus()){
					hide();
				}
			}
		});
		

	}



	

}
