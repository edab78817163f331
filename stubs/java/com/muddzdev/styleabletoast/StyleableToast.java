// Stand-in for StyleableToast (com.muddzdev.styleabletoast): shows a plain Toast with the text.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.widget.Toast;

public class StyleableToast {

    public static class Builder {
        private final Context mContext;
        private String mText;
        private int mLength = Toast.LENGTH_SHORT;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder length(int length) {
            mLength = length;
            return this;
        }

        /**
         * Ignores the color, as solidBackground and backgroundColor do too, while the real library
         * applies these styles.
         */
        public Builder textColor(int color) {
            return this;
        }

        public Builder solidBackground() {
            return this;
        }

        public Builder backgroundColor(int color) {
            return this;
        }

        public void show() {
            Toast.makeText(mContext, mText, mLength).show();
        }
    }
}
