/*
 * ImageView whose height is forced to equal its measured width, so it renders square at any width.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
     
    
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

 
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SquareImageView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure must run first, because getMeasuredWidth is valid only after it. A 120
        // px width gives 120x120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); 
    }
}
