/*
 * A TextView subclass that acts as a coloured push button: it swaps between pressed and inactive
 * background drawables for green, red, blue and black, and passes clicks to its own stored
 * listener. A touch listener marks the button selected on press and clears it on release or
 * cancel, while a click listener on the superclass handles clicks that arrive by that route. Both
 * paths share lastClick, so together they deliver at most one onClick in any 200 ms window.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import gui.Window;

public class Button extends TextView {
	
	/**
	 * Mirrors the pressed state; setSelected compares against it so the style is rebuilt only on a
	 * real change.
	 */
	private boolean selected=false;
	private String color="green";
	private View.OnClickListener listener;
        /**
         * Time in milliseconds of the last delivered click, shared by the touch and click paths;
         * starting at 0 lets the first click through.
         */
        private long lastClick = 0;
	
	
    /**
     * Skips initView, so no font, style, gravity or touch and click handling is installed.
     */
    public Button(Context context) {
        super(context);
    }
    
    public Button (Context context, AttributeSet attrs){
    	super(context, attrs);
		initView(context, attrs);
    }
    
    public Button (Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
		initView(context, attrs);
    }
    
	@Override
	public void setSelected (boolean enable){
		if (selected!=enable){
			this.selected=enable;
			super.setSelected(enable);
			checkStyle();
			this.invalidate();
		}
	}
	
	/**
	 * Example: setColor("red") on an unpressed green button stores "red" and switches to
	 * button_red_inactive; passing the current value does nothing.
	 */
	public void setColor (String color){
		if (!this.color.equals(color)){
			this.color=color;
			checkStyle();
			this.invalidate();
		}
	}
	
	@Override
	public void setOnClickListener (View.OnClickListener l){
		this.listener=l;
	}
	
	private void initView(Context context, AttributeSet attrs){
		
		// The XML attribute buttonColor, when present, replaces the default green; recycle hands
		// the TypedArray back and must follow the last read.
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.Button);
        String value = array.getString (R.styleable.Button_buttonColor);
        if (value != null) {
            color = value;
        }
        array.recycle();
        
        Window.setCustomFont(this);
        // Runs after the colour is read so the first background matches the XML value.
        checkStyle();
        setGravity(Gravity.CENTER);
        
        
        
        
        setOnTouchListener (new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN)
					setSelected(true);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					setSelected(false);
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					setSelected(false);

                                        // Disregard clicks within 200 ms of eachother.
					long time = System.currentTimeMillis();
                                        // Example: a release at 1000 ms after a click delivered at
                                        // 900 ms gives 100, below 200, so the listener is not
                                        // called and lastClick stays 900.
                                        if (time - lastClick >= 200) {
                                            lastClick = time;
                                            if (listener!=null) {
                                               listener.onClick(view); 
                                            }
                                        }
				}
				// Returning false lets TextView handle the event too, so a tap can also reach the
				// superclass click listener; the shared lastClick check drops that second delivery
				// when it comes within 200 ms.
				return false;
			}
        });
        


        super.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                            // Disregard clicks within 200 ms of eachother.
                            long time = System.currentTimeMillis();
                            if (time - lastClick >= 200) {
                                lastClick = time;
                                setSelected(false);
                                if (listener != null) {
                                    listener.onClick(view);
                                }
                            }
			}
        });


             
    }
    
    /**
     * Both states use white text; pressed uses a grey shadow and the _pressed drawable, released a
     * translucent black shadow and the _inactive drawable.
     */
    private void checkStyle (){
		if (selected){
			setTextColor(Color.WHITE);
			setShadowLayer(3, 3, 3, Color.GRAY);
                        if (color.equalsIgnoreCase("green")){
				setBackgroundResource(R.drawable.button_green_pressed);
			}
			else if (color.equalsIgnoreCase("red")){
				setBackgroundResource(R.drawable.button_red_pressed);
			}
			else if (color.equalsIgnoreCase("blue")){
			 	setBackgroundResource(R.drawable.button_blue_pressed);
			}
			else if (color.equalsIgnoreCase("black")){
			 	setBackgroundResource(R.drawable.button_black_pressed);
			}
		}
		else{
                        setTextColor(Color.WHITE);
			setShadowLayer(3, 3, 3, 0x88000000);
                        if (color.equalsIgnoreCase("green")){
				setBackgroundResource(R.drawable.button_green_inactive);
			}
			else if (color.equalsIgnoreCase("red")){
				setBackgroundResource(R.drawable.button_red_inactive);
			}
			else if (color.equalsIgnoreCase("blue")){
			 	setBackgroundResource(R.drawable.button_blue_inactive);
			}
			else if (color.equalsIgnoreCase("black")){
			 	setBackgroundResource(R.drawable.button_black_inactive);
			}
		}
	}
}
