/*
 * Loading indicator as a DialogFragment whose dialog is a ProgressDialog with a fixed message.
 * Because it is a fragment, the FragmentManager recreates it after rotation.
 */
package com.vellatra.card.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中
 */
public class LoadDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中…");
        return dialog;
    }
}
