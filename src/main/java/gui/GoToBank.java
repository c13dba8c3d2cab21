/*
 * Tells the player how much currency is missing and offers a shortcut to the shop. open stores the
 * shortfalls and picks one message: diamonds first, then gold and cash together, then cash alone,
 * then gold alone; if all three are zero or negative the text keeps its inflated contents. Beta
 * builds hide the bank button and relabel cancel as "Continue". The bank button closes all windows
 * and opens the shop only for cash or gold shortfalls.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class GoToBank extends Window {

	/**
	 * Shortfalls per currency, read both by open and by the bank listener.
	 */
	private long cashNeeded = 0;
	private long goldNeeded = 0;
	private long diamondsNeeded = 0;
	
	private TextView text;
	
	private Button bank;
	private Button close;
	
	private static GoToBank instance = null;
	
	private GoToBank() {
		super(R.layout.go_to_bank, AnimationStart.FROM_TOP, AnimationEnd.TO_TOP, true);
	}
	
	/**
	 * Form for callers with no diamond shortfall; argument order is cash then gold, so open(0,
	 * 300) reports 300 gold missing.
	 */
	public static void open(long _cashNeeded, long _goldNeeded) {
		open(_cashNeeded, _goldNeeded, 0);
	}
	
	public static void open(long _cashNeeded, long _goldNeeded, long _diamondsNeeded) {
		if (!isOpen()) {
			checkInstance();
			
			instance.cashNeeded = _cashNeeded;
			instance.goldNeeded = _goldNeeded;
			instance.diamondsNeeded = _diamondsNeeded;
			
			if (instance.cashNeeded > 0 || instance.goldNeeded > 0 || instance.diamondsNeeded > 0) {
				// When diamonds are missing, the cash and gold shortfalls are not mentioned.
				if (instance.diamondsNeeded > 0) {
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_diamonds, F.numberFormat(instance.diamondsNeeded, false)));
				} else if (instance.cashNeeded > 0 && instance.goldNeeded > 0) {
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_gold_and_cash, F.numberFormat(instance.goldNeeded, false), F.numberFormat(instance.cashNeeded, false)));
		        } else if (instance.cashNeeded > 0) {
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_cash, F.numberFormat(instance.cashNeeded, false)));
		        } else if (instance.goldNeeded > 0) {
					instance.text.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_gold, F.numberFormat(instance.goldNeeded, false)));
		        }
			}
			
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		super.hide();
		
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new GoToBank();
			
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(GoToBank.class.getName());
	}
	
	public void getElements() {
		View layout = getView();
		
		text = layout.findViewById(R.id.text);
		bank = layout.findViewById(R.id.button_bank);
		close = layout.findViewById(R.id.button_cancel);
		
		// Configured when elements are read, so it holds for every window built in a beta build.
		if (GameActivity.isBeta()) {
			bank.setVisibility(View.GONE);
			close.setText("Continue");
		}
	}

	public void addListeners() {
		bank.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (!hasFocus()) { return; }
			
			WindowManager.closeAll();
			
			// With only a diamond shortfall, windows still close but no shop opens and no click is
			// tracked.
			if (cashNeeded > 0 || goldNeeded > 0) {
				ShopMenu.showType(ShopMenu.Type.SHOP);

	            GameActivity.trackClickEvent("Go to market button");
		    }
        } });
        
		close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (!hasFocus()) { return; }
			
			hide();
		} });
	}

}
