/*
 * A title-less dialog with an edit box pre-filled with the current name and the cursor at its end;
 * confirm passes the trimmed text to the listener and closes, cancel just closes.
 */
package com.elnodor.one.screen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.elnodor.one.screen.R;

// Asks for a new name, pre-filled with the current one.
public class RenameDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick(String name);
    }

    private final String currentName;
    private final OnClickBottomListener listener;

    public RenameDialog(Context context, String currentName, OnClickBottomListener listener) {
        super(context);
        this.currentName = currentName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        EditText etName = findViewById(R.id.et_name);
        etName.setText(currentName);
        etName.setSelection(etName.length());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            // Blank or all-space input is ignored and the dialog stays open; otherwise e.g. "  a b
            // " reaches the listener as "a b".
            if (name.isEmpty()) {
                return;
            }
            listener.onPositiveClick(name);
            dismiss();
        });
    }
}
