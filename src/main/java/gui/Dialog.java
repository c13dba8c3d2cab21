package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import gui.component.Button;

import managers.WindowManager;

/**
 * Static confirm dialog: set the title and the OK listener, then open(). OK runs the listener while
 * the dialog still has the focus and then closes it; cancel only closes it.
 */
public class Dialog extends Window {

    private static String title = "";
    private static View.OnClickListener okListener = null;

    private static Dialog instance = null;

    private TextView titleView;
    private Button ok;
    private Button cancel;

    /**
     * The listener this dialog was opened with; a later setOkListener does not change it.
     */
    private View.OnClickListener listener;

    private Dialog() {
        super(R.layout.dialog, true);
    }

    public static void setTitle(String _title) {
        title = _title;
    }

    public static void setOkListener(View.OnClickListener _okListener) {
        okListener = _okListener;
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();

            instance.titleView.setText(title);
            instance.listener = okListener;

            instance.show();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    @Override public void hide() {
        super.hide();

        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new Dialog();

            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(Dialog.class.getName());
    }

    @Override public void getElements() {
        View view = getView();

        titleView = view.findViewById(R.id.dialog_title);
        ok = view.findViewById(R.id.dialog_ok);
        cancel = view.findViewById(R.id.dialog_cancel);
    }

    @Override public void addListeners() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // The listener may already have closed every window, this one included.
                    hide();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
}
