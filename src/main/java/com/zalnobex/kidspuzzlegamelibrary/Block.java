/*
 * One piece of an image puzzle: an ImageView showing a crop of the full picture, plus its current
 * pixel offset (left, top) and its solved index, sequence. Grid slots are derived by dividing
 * those offsets by the piece size, so left and top must stay multiples of width and height. Blocks
 * moves a piece by applying new layout params and calling SetLeft/SetTop with the same values. The
 * hint and border methods only change how the view is drawn.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class Block extends ImageView {

	private int top = 0;
	private int left = 0;
	private int height = 0;
	private int	width = 0;
	private Bitmap bitmap = null;
	private int sequence = 0;
	private int border = 1;
	private int totalCols = 0;
	public boolean isHinted = false;
	
    int correctCol;        // Correct col position 
    int correctRow;
	

	public Block(Context context, int left, int top, int width, int height, int sequence, Bitmap bmp) {
		super(context);
		
		this.top = top;
		this.left = left;
		this.sequence = sequence;
		this.width = width;
		this.height = height;
		this.bitmap = bmp;
		
		// Columns come from the whole bitmap width. For example, a 600 px picture with 200 px
		// pieces gives 3 columns, so sequence 4 lands at column 1, row 1.
		totalCols = bmp.getWidth() / width;
		correctCol = this.sequence % totalCols;
		correctRow = this.sequence / totalCols ;

		// Crops this piece from the source; the rectangle must lie inside bmp or createBitmap
		// throws.
		Bitmap bmpNew = Bitmap.createBitmap(bmp, left, top, width, height); 
		
		this.setImageBitmap(bmpNew);
		

	}
	
	public AbsoluteLayout.LayoutParams getViewLayoutParams() {
		
		return new AbsoluteLayout.LayoutParams(
        		this.width,          
        		this.height,         
                this.left,         
                this.top           
        );
		
	}
	
	
	/**
	 * Strict comparisons exclude edge pixels. The size used here is the view's measured size, not
	 * the stored width and height fields.
	 */
	public boolean isTapped(float x, float y){
	       boolean blockTapped = false;
   	        if (x > left && x < left + this.getWidth() && y > top && y < top + this.getHeight() ){ 
    		   blockTapped = true;
    	   }  
    	   return blockTapped;
    }
	
    public void setHinted(ColorFilter cf) {

    	// Alpha 80 out of 255 dims the piece; clearHint restores 255.
    	setAlpha(80);
 		setColorFilter(cf);
 		this.isHinted = true;
    	
    }
	
	
	public void SetTop(int top){
		this.top = top;
	}

	public void SetLeft(int left){
		this.left = left;
	}
	
	/**
	 * Returns the solved index, which is the list slot this piece must occupy for Blocks.checkWin
	 * to pass.
	 */
	public int getCorrectPos(){
		return sequence;
	}
	

	public void setSequence(int seq){
		sequence = seq;
	}

	
	@Override
    public String toString() {
		return ("sequence=" + sequence +", top=" + top + ", left=" + left);
    }
	
	/**
	 * Recycles the bitmap handed to the constructor and drops the reference, so a second call does
	 * nothing.
	 */
	public void bitmapRecycle(){
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
	}
	
	public void setBorders(){
		this.setPadding(border, border, 0, 0);  //left, top, right, bottom  - Sets the padding, in pixels, of all four edges.
	}

	public void setBorderTop(int borderIn){
		this.setPadding(this.getPaddingLeft(), borderIn, 0, 0);
	}

	/**
	 * Keeps the current top padding, as setBorderTop keeps the left one.
	 */
	public void setBorderLeft(int borderIn){
		this.setPadding(borderIn, this.getPaddingTop(), 0, 0);
	}
	
	public int getBorder(){
		return this.border;
	}
	
	public int currentPos(){
		int col = this.left / this.width;     //600 / 200 = 3
		int row = this.top / this.height;     //200 / 200 = 1 
		
		return ( totalCols * row ) + col;   //3 * 1 = 3 + 3
		
	}
	
	
	public int getCorrectLeft(){
	       return (this.width * correctCol);
}

	
	public int getCorrectTop(){
	       return (this.height * correctRow);
}
	
	
	/**
	 * Only updates the stored offsets; the view does not move until new layout params are applied.
	 */
	public void setCorrectPos(){
			this.left = getCorrectLeft();
			this.top = getCorrectTop();
}
	
	public boolean isCorrectPos(){
		// Compares the grid slot derived from the offsets with the solved index.
		if (currentPos() == sequence){          //1 == 1 True
			return true;
		}else {
			return false;
		}
}
	
	public void clearHint() {
		this.isHinted = false;
		this.setAlpha(255);
		this.clearColorFilter();
	}

}
