package cn.dalrelia;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private ActivityHolder owner;

    DialogDismissListener(ActivityHolder activityHolder) {
        owner = activityHolder;
    }

    /**
     * On dismiss, always passes false to the owner's access$200.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityHolder.access$200(owner, false);
    }
}
