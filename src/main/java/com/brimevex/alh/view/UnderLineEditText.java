/*
 * Draws a dashed underline under each text row of an editable text field, like ruled paper. The
 * lines continue past the typed text so they fill the whole visible height. onDraw fills the
 * background, draws the lines, and only then lets the text field paint its text over them.
 */
package com.brimevex.alh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brimevex.alh.R;
import com.brimevex.alh.util.DisplayManager;

public class UnderLineEditText  extends EditText{

    private Paint linePaint;
    private Path path;
    private float margin;
    private int paperColor;

	public UnderLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.path = new Path();
	    this.linePaint = new Paint();
	    linePaint.setColor(context.getResources().getColor(R.color.text_normal));
	    linePaint.setStyle(Paint.Style.STROKE);
	    PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);  
	    linePaint.setPathEffect(effects);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawColor(paperColor);
        int lineCount, lineHeight, lineNum, viewHeight;

        lineCount = getLineCount();
        lineHeight = getLineHeight();
        //總行數
        viewHeight = getHeight();
        // The +1 covers a partial row at the bottom: height 200 and line height 40 give 6 lines,
        // and this count is used unless the text already has more rows.
        lineNum = viewHeight/lineHeight + 1;
        if (lineCount < lineNum) {
            lineCount = lineNum;
        }
        int parentPosition = getCompoundPaddingTop(); 
        
         	// This is the gap between each line and the bottom of its row. With line height 60,
         	// text size 40 and 5dp as 10px it is 10, so the first line lands at the top padding
         	// plus 50.
         	int distance_with_btm = (int)(getLineHeight()-getTextSize())-DisplayManager.dipToPixel(5);
            for(int i=0;i<lineCount;i++){
                parentPosition = parentPosition+lineHeight - distance_with_btm ;
            	canvas.drawLine(0, parentPosition, getRight(), parentPosition, linePaint);
                canvas.save();
                parentPosition = parentPosition + distance_with_btm;
        }
        super.onDraw(canvas);
        canvas.restore();
    }
	
}
