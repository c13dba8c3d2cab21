package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import gui.component.Button;

/**
 * Base of the small message windows: an image, a title, a text, an optional list of choices, an
 * OK button and an optional second button that only closes.
 */
public class Popup extends Window {

    private ImageView image;
    private TextView title, text;
    private Button ok, cancel;
    protected LinearLayout list;
    private Runnable onOk;

    protected Popup() {
        super(R.layout.popup, true);
    }

    @Override public void getElements() {
        View view = getView();

        image = view.findViewById(R.id.popup_image);
        title = view.findViewById(R.id.popup_title);
        text = view.findViewById(R.id.popup_text);
        list = view.findViewById(R.id.popup_list);
        ok = view.findViewById(R.id.popup_ok);
        cancel = view.findViewById(R.id.popup_cancel);
    }

    @Override public void addListeners() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                    if (onOk != null) {
                        onOk.run();
                    }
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

    /**
     * Inflates and shows the window. onOk runs after OK has closed it; a cancel text shows the
     * second button.
     */
    protected void open(int imageResId, String titleText, String message, Runnable onOk, String cancelText) {
        inflate();
        image.setImageResource(imageResId);
        title.setText(titleText);
        text.setText(message);
        this.onOk = onOk;
        if (cancelText != null) {
            cancel.setText(cancelText);
            cancel.setVisibility(View.VISIBLE);
        }
        show();
    }

    protected void setOkText(String okText) {
        ok.setText(okText);
    }
}
