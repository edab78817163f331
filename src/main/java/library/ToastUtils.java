/*
 * Sends debug log lines under a fixed tag and shows short toasts with white text on the
 * cw_fab_normal colour; both show overloads do nothing when the context is null.
 */
package library;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obbemex.photoLocker.R;
import com.muddzdev.styleabletoast.StyleableToast;

public class ToastUtils {

    public static final String TAG = "Photo Locker";

    public static void log(String pMsg) {
        Log.d(TAG, pMsg);
    }

    public static void show(Context pContext, String pMsg) {
        if (pContext != null) {
            new StyleableToast.Builder(pContext)
                    .text(pMsg)
                    .length(Toast.LENGTH_SHORT)
                    .textColor(Color.WHITE)
                    .solidBackground()
                    .backgroundColor(ContextCompat.getColor(pContext, R.color.cw_fab_normal))
                    .show();
        }
    }

    /**
     * Resolves the string resource first, so an unknown id throws from getString before any toast
     * is built.
     */
    public static void show(Context pContext, int pMsgId) {
        if (pContext != null) {
            String mMsg = pContext.getString(pMsgId);
            new StyleableToast.Builder(pContext)
                    .text(mMsg)
                    .length(Toast.LENGTH_SHORT)
                    .textColor(Color.WHITE)
                    .solidBackground()
                    .backgroundColor(ContextCompat.getColor(pContext, R.color.cw_fab_normal))
                    .show();
        }
    }

}
