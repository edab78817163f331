/*
 * GridView that swallows a NullPointerException thrown by the superclass while attaching to a
 * window, and an IllegalArgumentException thrown while detaching. Other exception types still
 * propagate.
 */
package ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
    
    
    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

 
    public CustomGridView(Context context) {
        super(context);
    }

    
    @TargetApi(21)
    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // If the superclass throws partway through, the rest of its attach work is skipped, but
        // the exception goes no further.
        try { 
            super.onAttachedToWindow();
        } catch (NullPointerException ex) {
        }
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
        try { 
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException ex) {
        }
    }
}
