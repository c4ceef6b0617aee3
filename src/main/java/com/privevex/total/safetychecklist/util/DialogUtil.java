/*
 * Builds AlertDialogs in the R.style.Theme_Total_Dialog theme, shows each one at once and returns
 * it so callers can dismiss it later. Each helper applies, where it takes them, an optional title,
 * a message or single-choice list, cancelability and buttons whose labels are string resource ids,
 * then creates and shows the dialog. The int-resource overload of showSimpleDialog only turns ids
 * into strings and hands off to the String overload, so both follow the same title, message and
 * button rules.
 */
package com.privevex.total.safetychecklist.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

import mobi.privevex.safetychecklist.R;

/**
 * Only the static helpers carry behaviour; the instance onClick that
 * DialogInterface.OnClickListener requires has an empty body.
 */
public class DialogUtil implements DialogInterface.OnClickListener {
    /**
     * Builds, shows and returns a single-choice dialog in the app dialog theme; a null or empty
     * title or message is left out instead of shown blank, and the message only shows when there
     * are no items, since an alert dialog's message takes the place of its list.
     */
    public static AlertDialog showDialogWithSingleChoice(Context context, String title, String message, CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener onClickListener) {
        //Display dialog
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Total_Dialog);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtil.isEmpty(message) && (items == null || items.length == 0)) {
            builder.setMessage(message);
        }
        builder.setSingleChoiceItems(items, checkedItem, onClickListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    /**
     * Unlike showSimpleDialog, a button is added only when its label id is nonzero and its
     * listener is non-null, so a null listener removes that button. With isDialogCancelable false,
     * the back key and outside touches no longer dismiss the dialog.
     */
    public static AlertDialog showDialogWithSingleChoiceWithActions(Context context, String title, List<String> items, int checkedItem,
            DialogInterface.OnClickListener singleChoiceListener, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int positiveBtnRessId, int negativeBtnRessId, boolean isDialogCancelable) {
        //Display dialog
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Total_Dialog);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The list is copied into a CharSequence array of the same size because the builder takes
        // an array; checkedItem indexes into that array.
        builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), checkedItem, singleChoiceListener);
        builder.setCancelable(isDialogCancelable);
        if (positiveBtnRessId != 0 && positiveListener != null) {
            builder.setPositiveButton(positiveBtnRessId, positiveListener);
        }
        if (negativeBtnRessId != 0 && negativeListener != null) {
            builder.setNegativeButton(negativeBtnRessId, negativeListener);
        }
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    public static AlertDialog showSimpleDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int positiveBtnRessId, int negativeBtnRessId, boolean isDialogCancelable) {
        //Display dialog
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Total_Dialog);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtil.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setCancelable(isDialogCancelable);
        // Here a button needs only a positive label id; a null listener is allowed, and the button
        // then just dismisses the dialog.
        if (positiveBtnRessId > 0) {
            builder.setPositiveButton(positiveBtnRessId, positiveListener);
        }
        if (negativeBtnRessId > 0) {
            builder.setNegativeButton(negativeBtnRessId, negativeListener);
        }
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    public static AlertDialog showSimpleDialog(Context context, int titleRessId, int msgRessId, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int positiveBtnRessId, int negativeBtnRessId, boolean isDialogCancelable) {
        // A zero id becomes an empty string instead of reaching getString, which would throw
        // Resources.NotFoundException for id 0.
        return showSimpleDialog(context, titleRessId == 0 ? "" : context.getString(titleRessId), msgRessId == 0 ? "" : context.getString(msgRessId),
                positiveListener, negativeListener, positiveBtnRessId, negativeBtnRessId, isDialogCancelable);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    public interface OnDialogEditTextListener {
        public void onPositiveClick(String resultText);
        public void onNegativeClick();
    }
}
