package cn.dalrelia;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private ActivityHolder owner;

    DialogDismissListener(ActivityHolder activityHolder) {
        owner = activityHolder;
    }

    /**
     * On dismiss, clears the owner's dialogShowing, so a later idle reminder can show.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.dialogShowing = false;
    }
}
