package gui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import engine.SSActivity;

import java.util.ArrayList;

import managers.WindowManager;

/**
 * Base of all game windows. A subclass passes its layout, inflates it with inflate() (which calls
 * getElements() and addListeners()), and shows it in the activity's window layer. A modal window
 * sits on a dimmed full-screen layer that takes every tap outside it.
 */
public class Window {

    private static final int ANIMATION_MILLIS = 250;
    private static final int MODAL_SHADE = 0x88000000;

    private final int layoutId;
    private final boolean modal;
    private final AnimationStart animationStart;
    private final AnimationEnd animationEnd;

    private View view;

    /**
     * What is added to the window layer: the view itself, or for a modal window the shade holding it.
     */
    private View frame;

    /**
     * Image views given a bitmap through setDirtyBitmap; they let go of it when the window hides.
     */
    private final ArrayList<ImageView> dirtyImages = new ArrayList<ImageView>();

    public Window(int layoutId, boolean modal) {
        this(layoutId, null, null, modal);
    }

    public Window(int layoutId, AnimationStart animationStart, AnimationEnd animationEnd, boolean modal) {
        this.layoutId = layoutId;
        this.animationStart = animationStart;
        this.animationEnd = animationEnd;
        this.modal = modal;
    }

    public void inflate() {
        view = SSActivity.instance.getLayoutInflater().inflate(layoutId, null);
        getElements();
        addListeners();
    }

    public View getView() {
        return view;
    }

    /**
     * Looks up the views of the layout; called by inflate().
     */
    public void getElements() {
    }

    /**
     * Wires the views found by getElements(); called by inflate().
     */
    public void addListeners() {
    }

    public void show() {
        if (frame == null) {
            if (modal) {
                FrameLayout shade = new FrameLayout(SSActivity.instance);
                shade.setBackgroundColor(MODAL_SHADE);
                // A clickable layer consumes the taps meant for the scene and the HUD below.
                shade.setClickable(true);
                shade.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                frame = shade;
            } else {
                frame = view;
            }
        }

        if (frame.getParent() == null) {
            FrameLayout.LayoutParams params = modal
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            SSActivity.instance.getWindowLayer().addView(frame, params);

            if (animationStart != null) {
                view.startAnimation(slideIn(animationStart));
            }
        }

        WindowManager.register(this);
    }

    /**
     * Unregisters the window and takes it off the layer at once; with an end animation it is still
     * drawn while it slides out.
     */
    public void hide() {
        WindowManager.unregister(this);

        for (ImageView image : dirtyImages) {
            image.setImageDrawable(null);
        }
        dirtyImages.clear();

        if (frame != null && frame.getParent() != null) {
            if (animationEnd != null) {
                frame.startAnimation(slideOut(animationEnd));
            }
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
    }

    public boolean hasFocus() {
        return WindowManager.hasFocus(this);
    }

    public void setDirtyBitmap(ImageView image, Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        if (!dirtyImages.contains(image)) {
            dirtyImages.add(image);
        }
    }

    public static void setCustomFont(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void setCustomFontToAllTextViews(View view) {
        if (view instanceof TextView) {
            setCustomFont((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFontToAllTextViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Releases the drawables of a view tree and empties its groups, so a dropped cell keeps no
     * bitmaps alive. Adapter views keep their children (they cannot remove them).
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    private static Animation slideIn(AnimationStart start) {
        float fromX = start == AnimationStart.FROM_LEFT ? -1f : start == AnimationStart.FROM_RIGHT ? 1f : 0f;
        float fromY = start == AnimationStart.FROM_TOP ? -1f : 0f;
        return slide(fromX, 0f, fromY, 0f);
    }

    private static Animation slideOut(AnimationEnd end) {
        float toX = end == AnimationEnd.TO_LEFT ? -1f : end == AnimationEnd.TO_RIGHT ? 1f : 0f;
        float toY = end == AnimationEnd.TO_TOP ? -1f : 0f;
        return slide(0f, toX, 0f, toY);
    }

    /**
     * Translation in parts of the parent's size, e.g. -1 is one full layer width to the left.
     */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(ANIMATION_MILLIS);
        return animation;
    }
}
