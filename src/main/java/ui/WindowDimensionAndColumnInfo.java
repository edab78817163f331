/*
 * Snapshot, taken once at construction, of the default display's size in pixels and of two grid
 * column counts read from integer resources.
 */
package ui;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.obbemex.photoLocker.R;

public class WindowDimensionAndColumnInfo {
    private final int mWidth;
    private final int mHeight;    
    private final int mLandCol;
    private final int mPotCol;
    
    
    @SuppressWarnings("deprecation")
    public WindowDimensionAndColumnInfo(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);        
        Display display = wm.getDefaultDisplay();
        
        // Width and height follow the orientation at construction time. Because the fields are
        // final, a new instance is needed to see the values after rotation.
        mWidth = display.getWidth();
        mHeight = display.getHeight();
        mLandCol = ctx.getResources().getInteger(R.integer.grid_col_num_land);
        mPotCol = ctx.getResources().getInteger(R.integer.grid_col_num_potrait);
    }


    public int getHeight() {
        return mHeight;
    }


    public int getLandCol() {
        return mLandCol;
    }


    public int getPotCol() {
        return mPotCol;
    }


    public int getWidth() {
        return mWidth;
    }
}
