/*
 * Static helpers that build and show MaterialDialog alerts through MDialogHelper.getBuilder. The
 * resource-id overloads resolve their strings and forward to the String-based alert. That alert
 * routes button callbacks to standard DialogInterface.OnClickListener objects, while
 * promptQuestionDialog reports the choice as a boolean instead.
 */
package util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

public class DialogHelper {

    /**
     * Shows a single OK button with no listeners, and the dialog can also be dismissed with back
     * or an outside touch.
     */
    public static void alert(Context ctx, @StringRes int titleId, @StringRes int contentId) {
        String title = ctx.getString(titleId);
        String content = ctx.getString(contentId);
        String positiveBtn = ctx.getString(R.string.ok);
        
        alert(ctx, title, content, positiveBtn, null, true, null, null);
    }

    /**
     * Same as alert but not cancelable, so the OK button is the only way to close the dialog.
     */
    public static void alertNonCancellable(Context ctx, @StringRes int titleId, @StringRes int contentId) {
        String title = ctx.getString(titleId);
        String content = ctx.getString(contentId);

        String positiveBtn = ctx.getString(R.string.ok);
      
        alert(ctx, title, content, positiveBtn, null, false, null, null);
    }


    /**
     * Either listener may be null and is then skipped. Each listener receives the MaterialDialog
     * with BUTTON_POSITIVE or BUTTON_NEGATIVE as the code, matching the DialogInterface contract.
     */
    public static void alert(Context ctx, String title, String content, String positiveBtn, String negativeBtn, boolean cancelable,
            final DialogInterface.OnClickListener onPositiveClickListener, final DialogInterface.OnClickListener onNegativeClickListener) {
        
        MDialogHelper.getBuilder(ctx)
                .title(title)
                .content(content)
                .positiveText(positiveBtn)
                .negativeText(negativeBtn)
                .cancelable(cancelable)
                .callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                if (onPositiveClickListener != null) {
                    onPositiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            
        }).build().show();
    }


    public static void alert(Context ctx, @StringRes int titleId, @StringRes int contentId, 
            @StringRes int positiveId, @StringRes int negativeId, 
            final DialogInterface.OnClickListener onPositiveClickListener, final DialogInterface.OnClickListener onNegativeClickListener) {
        String title = ctx.getString(titleId);
        String content = ctx.getString(contentId);

        
        // A resource id of 0 means no button, so 0 becomes a null label instead of a getString
        // call that would throw Resources.NotFoundException.
        String positiveBtn = positiveId == 0 ? null : ctx.getString(positiveId);
        String negBtn = negativeId == 0 ? null : ctx.getString(negativeId);
        
        
        alert(ctx, title, content, positiveBtn, negBtn, true, onPositiveClickListener, onNegativeClickListener);
    }

    /**
     * The ids go straight to the builder, and the parameter order is negative before positive.
     * mOnDialog is called without a null check, so it must be non-null; it receives true for the
     * positive button and false for the negative one.
     */
    public static void promptQuestionDialog(Context context, int title, int content, int negative, int positive, final OnDialogStatusChange mOnDialog){
        MDialogHelper.getBuilder(context)
                .title(title)
                .content(content)
                .positiveText(positive)
                .negativeText(negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        mOnDialog.onStatusChange(false);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        mOnDialog.onStatusChange(true);
                    }
                }).build().show();
    }

    public interface OnDialogStatusChange{
        void onStatusChange(boolean proceed);
    }

}
