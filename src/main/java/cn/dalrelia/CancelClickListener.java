/*
 * Dialog click listener whose constructor ignores its holder argument and whose onClick does
 * nothing.
 */
package cn.dalrelia;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    CancelClickListener(ActivityHolder activityHolder) {
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
