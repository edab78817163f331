/*
 * A RelativeLayout that implements Checkable by keeping a boolean and mirroring it on the
 * visibility of its child image with id check.
 */
package library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbemex.photoLocker.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean mChecked;

    public CheckableRelativeLayout(Context mContext, AttributeSet attrs, int defaultStyle) {
        super(mContext, attrs, defaultStyle);
    }

    public CheckableRelativeLayout(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Needs a descendant ImageView with id check; GONE rather than INVISIBLE removes the mark from
     * layout when unchecked.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        ImageView image = findViewById(R.id.check);
        if (mChecked) {
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }
}
