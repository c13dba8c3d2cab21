/*
 * Asks the player to confirm a vehicles.Mission in one dialog. open fills the image and two text
 * lines from the mission's icon, text, cost and profits, plays a car horn and shows the window. OK
 * calls confirm on the mission and hides the window; Cancel only hides it. The single static
 * instance is created lazily and cleared on hide, and open does nothing while the dialog is
 * visible, so the mission on screen is never replaced.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import engine.GameActivity;

import game.Sfx;

import managers.WindowManager;

public class Mission extends Window {
	private static Mission instance;
	
	private vehicles.Mission mission;
	private ImageView image;
	private TextView text1, text2, ok, cancel;
	
	private Mission() {
		super(R.layout.mission, false);
	}
	
	public static void open(vehicles.Mission mission) {
		if(!isOpen()) {
			checkInstance();
			instance.mission = mission;
			instance.update();
			instance.show();
		}
	}
	public static void close() {
		if(instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		super.hide();
		// Dropping the reference makes isOpen false and forces the next open to construct and
		// inflate a new window.
		instance = null;
	}
	
	public static void checkInstance() {
		if(instance == null) {
			instance = new Mission();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		if(instance != null && WindowManager.isVisible(Mission.class.getName())) {
			return true;
		}
		return false;
	}
	
	public void getElements() {
		View view = getView();
		
		image = view.findViewById(R.id.image);
		text1 = view.findViewById(R.id.text1);
		text2 = view.findViewById(R.id.text2);
		ok = view.findViewById(R.id.button_ok);
		cancel = view.findViewById(R.id.button_cancel);
	}
	
	public void addListeners() {
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(hasFocus()) {
					mission.confirm();
					hide();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(hasFocus()) {
					hide();
				}
			}
		});
	}
	
	private void update() {
		checkInstance();
		// Example: cost 500, cash profit 200 and XP 10 give the cost label, ": $500" and four
		// spaces, then the profit label and ": $200 +10 XP ". The profit label is written even
		// when both profits are zero.
		String text = "";
		if(mission.getCashCost() > 0) {
			text += GameActivity.instance.getResources().getString(R.string.cost)+": $"+mission.getCashCost()+"    ";
		}
		
		text += GameActivity.instance.getResources().getString(R.string.profit)+": ";
		if(mission.getCashProfit() > 0) {
			text += "$"+mission.getCashProfit()+" ";
		}
		if(mission.getXPProfit() > 0) {
			text += "+"+mission.getXPProfit()+" XP ";
		}
		image.setImageResource(mission.getIconResId());
		text1.setText(mission.getText());
		text2.setText(text);
		
		Sfx.carHorn();
	}
}
