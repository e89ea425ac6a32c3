/*
 * Connects the media picker screen to the Activity Result API. createIntent puts the caller's
 * parameter into the launch intent, and parseResult wraps the returned list in a result tagged
 * with a request code. That code is held in an instance field between the two calls, so a result
 * reports the code from the latest createIntent, or 1001 by default.
 */
package com.elnodor.one.screen.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.elnodor.one.screen.activity.PickerMediaActivity;
import com.elnodor.one.screen.entity.PickerMediaParameter;
import com.elnodor.one.screen.entity.PickerMediaResult;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    private int requestCode = 1001;

    @Override
    public Intent createIntent(@NonNull Context context, PickerMediaParameter pickerMediaOptions) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if (pickerMediaOptions != null) {
            requestCode = pickerMediaOptions.getRequestCode();
            intent.putExtra("PickerMediaOptions", pickerMediaOptions);
            intent.putExtra("PickerMedia", pickerMediaOptions.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult pickerMediaResult = new PickerMediaResult(requestCode);
        // Data is read only when the result code is exactly 1000 and the intent is non-null. Any
        // other outcome gives an empty result that still carries the request code.
        if (resultCode == 1000 && intent != null) {
            ArrayList pickedList = intent.getParcelableArrayListExtra("PickerMediaOptions");
            if (pickedList != null && pickedList.size() > 0) {
                pickerMediaResult.addData(pickedList);
            }
        }
        return pickerMediaResult;
    }

}
