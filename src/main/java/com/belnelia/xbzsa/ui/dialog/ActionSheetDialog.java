/*
 * Builds a bottom sheet dialog from a DialogBuilder. The builder collects row texts with their
 * listeners, a title and a cancel listener, and create passes it to the private constructor. The
 * constructor inflates one row per text, wires up the cancel row and pins the window full-width at
 * the bottom. Rows do not dismiss the sheet on their own; their listeners must do that if the
 * sheet should close.
 */
package com.belnelia.xbzsa.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.xbzsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen: a title, one row per addSheet and a cancel row. Going back
 * or touching outside counts as the cancel row.
 */
public class ActionSheetDialog extends Dialog {

    private ActionSheetDialog(DialogBuilder builder) {
        super(builder.activity);
        // This must come before setContentView, because that is when the window's features become
        // fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(builder.activity).inflate(R.layout.dialog_action_sheet, null);
        TextView title = root.findViewById(R.id.action_sheet_title);
        title.setText(builder.title);
        // A null title hides the title view, so a sheet built without setTitle shows only its rows
        // and the cancel row.
        title.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        LinearLayout sheets = root.findViewById(R.id.action_sheet_items);
        for (int i = 0; i < builder.texts.size(); i++) {
            TextView row = (TextView) LayoutInflater.from(builder.activity).inflate(R.layout.item_action_sheet, sheets, false);
            row.setText(builder.texts.get(i));
            // addSheet fills texts and listeners in pairs, so index i matches in both lists. A
            // null listener leaves the row with no handler.
            row.setOnClickListener(builder.listeners.get(i));
            sheets.addView(row);
        }
        final View cancel = root.findViewById(R.id.action_sheet_cancel);
        final View.OnClickListener cancelListener = builder.cancelListener;
        if (cancelListener != null) {
            cancel.setOnClickListener(cancelListener);
            // A tap on the cancel row itself does not dismiss the sheet unless the listener does
            // so.
            setOnCancelListener(dialog -> cancelListener.onClick(cancel));
        } else {
            // Without a listener, the cancel row calls cancel, which also dismisses the dialog.
            cancel.setOnClickListener(v -> cancel());
        }
        setContentView(root);
        Window window = getWindow();
        // The transparent background removes the default window frame around the inflated layout.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class DialogBuilder {
        private final Activity activity;
        private final List<String> texts = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();
        private View.OnClickListener cancelListener;
        private String title;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionSheetDialog create() {
            return new ActionSheetDialog(this);
        }
    }
}
