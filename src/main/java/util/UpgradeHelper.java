/*
 * Shows dialogs that send the user to the subscription status screen: one explaining stealth mode
 * with a custom help layout, and two upgrade prompts. One prompt uses the platform AlertDialog and
 * reports positive and cancel events to an optional listener; the other uses a MaterialDialog
 * builder and only navigates. Each positive action starts MySubscriptionStatusActivity and logs,
 * rather than throws, if that fails.
 */
package util;

import activities.MySubscriptionStatusActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

public class UpgradeHelper {


    public static void showStealthMode(final Context ctx) {

        LayoutInflater factory = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies the container; the false passed to
        // customView keeps the layout out of a scroll view.
        final View inputFrame = factory.inflate(R.layout.stealth_help, null);
        MaterialDialog.Builder builder  = MDialogHelper.getBuilder(ctx);
        String title = ctx.getString(R.string.stealth_mode_pro_only);
        builder.customView(inputFrame,false);
        builder.title(title);
        builder.positiveText(R.string.start_free_trial);
        builder .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The super call keeps the builder's default handling; the dialog is then
                // dismissed whether or not the activity started.
                super.onPositive(dialog);
                try {
                    Intent intent = new Intent(ctx, MySubscriptionStatusActivity.class);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }


            private void startUpgradePage(Context ctx) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "com.obbemex.photoLocker10"));

                ctx.startActivity(intent);
            }
        });


        builder.show();
    }

    /**
     * mAction may be null, and both callbacks are guarded, so callers can pass null when they need
     * no events.
     */
    public static void showUpgradeScreen(final Context ctx, final OnDialogAction mAction) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        String msg = ctx.getString(R.string.upgrade_message);
        String title = ctx.getString(R.string.photo_locker_pro);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Intent intent = new Intent(ctx, MySubscriptionStatusActivity.class);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the start attempt, so the listener fires even if the subscription
                // screen failed to open.
                if (mAction!= null) mAction.onPositiveClick();
                dialogInterface.dismiss();
            }

            private void startUpgradePage(Context ctx) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "com.obbemex.photoLocker10"));

                ctx.startActivity(intent);
            }
        });

        // Cancel fires on back or an outside touch; the positive button path calls dismiss
        // instead, so it does not reach onCancelClick.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mAction!= null) mAction.onCancelClick();
            }
        });

        builder.show();
    }

    /**
     * Unlike the stealth dialog, onPositive here does not call dismiss itself and reports to no
     * listener.
     */
    public static void showUpgradeScreen(final Context ctx) {
        MaterialDialog.Builder builder  = MDialogHelper.getBuilder(ctx);
        String msg = ctx.getString(R.string.upgrade_message);
        String title = ctx.getString(R.string.photo_locker_pro);
        builder.content(msg);
        builder.title(title);
        builder.positiveText(R.string.upgrade_now);
        builder .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                try {
                    Intent intent = new Intent(ctx, MySubscriptionStatusActivity.class);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        builder.show();
    }

    /**
     * Callbacks for the AlertDialog variant of showUpgradeScreen, one for the upgrade button and
     * one for cancelling.
     */
    public interface OnDialogAction {
        void onPositiveClick();
        void onCancelClick();
    }


}
