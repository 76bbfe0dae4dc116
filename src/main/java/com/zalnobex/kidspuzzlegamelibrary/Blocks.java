/*
 * Ordered list of puzzle pieces in which index i holds the piece shown at grid slot i. swapBlocks
 * keeps the list, the layout and each piece's offsets in step. Border padding marks misplaced
 * pieces, and checkWin tests whether every slot holds its own piece. Solve swaps pieces into their
 * slots one at a time until that holds.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.Collections;

public class Blocks extends ArrayList<Block>{

	private static final long serialVersionUID = 1L;


	//2x2(4)  3x3(9)  4x4(16)   5x5(25) 
	public int colNum(){
		// Assumes a square grid, e.g. 16 pieces give 4 columns; the int cast rounds down for other
		// counts.
		return (int)Math.sqrt(this.size());	
	}
	
	public Block getBlockAbove(Block blockIn){
        int blockIndex;  //cant be -1

        // A piece in the top row gets the piece at its own slot back instead of a neighbour above.
        if (blockIn.currentPos() < this.colNum()){
              blockIndex = blockIn.currentPos(); 
        }
        else{
              blockIndex = blockIn.currentPos() - this.colNum(); 
        }
		
        return (blockIndex < this.size()) ? get(blockIndex) : null ;

	}
	
	
	public Block getBlockLeft(Block blockIn){
        int blockIndex ;  //cant be -1
       
        // Pieces in the first column likewise get the piece at their own slot.
        if (blockIn.currentPos() % this.colNum() == 0){
                 blockIndex = blockIn.currentPos(); 
        }
        else{
            blockIndex = blockIn.currentPos() -1; 
        }
		
        return (blockIndex < this.size()) ? get(blockIndex) : null ;

	}
	
	
	
	public void setBlocksBorder(){
		for( Block b : this) {
			
			if (b.isCorrectPos() == false) {	
				b.setBorders();	
					
			}else{
				
				clearBordersOnCorrectPosition(b);
			
			}
			
		}
	}
	

	/**
	 * On the top row or left column the neighbour lookup returns the piece at b's own slot, which
	 * is b itself while the list matches the layout. A correctly placed edge piece therefore loses
	 * that border.
	 */
	private void clearBordersOnCorrectPosition(Block b){
		if ( this.getBlockAbove(b).isCorrectPos()){
			b.setBorderTop(0);
		}
		
		if ( this.getBlockLeft(b).isCorrectPos()) {
			b.setBorderLeft(0);
		}

	}
	
	
	public boolean swapBlocks(Block b1, Block b2, AbsoluteLayout absoluteLayout ){
		boolean  swapIsOK = false;

		// Params are read before any view is removed, so each piece takes the other's old size and
		// position.
		AbsoluteLayout.LayoutParams newLayoutParams1 = b2.getViewLayoutParams();		         	                
		AbsoluteLayout.LayoutParams newLayoutParams2 = b1.getViewLayoutParams();		         	                

		//Swap the blocks on the UI
		absoluteLayout.removeView(b1);		           
		absoluteLayout.removeView(b2);		  
		absoluteLayout.addView(b1, newLayoutParams1);
		absoluteLayout.addView(b2, newLayoutParams2);
					           
        //set the corresponding left and top needs to be set!
        b1.SetLeft(newLayoutParams1.x);
        b1.SetTop(newLayoutParams1.y);
        b2.SetLeft(newLayoutParams2.x);
        b2.SetTop(newLayoutParams2.y);
        
		//swap the actual blocks in our arraylist
		int index1 = this.indexOf(b1);
		int index2 = this.indexOf(b2);
		// The list is swapped and borders recomputed only when both pieces are found in it.
		if (index1 >=0 && index2 >= 0){
			 Collections.swap(this, index2, index1);
			 swapIsOK = true;
			 this.setBlocksBorder();
		}

		return swapIsOK;
		
	}
		
		
	public void Solve(AbsoluteLayout absoluteLayout ){

		while  (checkWin() == false  ){
	       	 
			for( Block b1 : this) {
								
	       	 while (b1.isCorrectPos() == false) {
	       	        // Because list index equals grid slot, b2 is the piece sitting where b1
	       	        // belongs. After the swap b1 is in place, so each swap fixes at least one
	       	        // piece.
	       	        Block	b2 = this.get(b1.getCorrectPos());       
					            
					swapBlocks(b1, b2, absoluteLayout);
	       	        if (checkWin() ){
	       	        	break;
	       	        }
	       	     }
			
	     } 
       	 
       }
		
		absoluteLayout.invalidate(); //Make sure all the sprites are refreshed.
		
	}
	
	/**
	 * Returns false at the first slot whose piece has another sequence, and also for an empty
	 * list.
	 */
	public boolean checkWin(){
		boolean completed = false;
		
		for(int i=0; i< this.size();i++) {
			Block b = this.get(i);

			if ( b.getCorrectPos() != i) {
				return completed;
			}
			
		}
		
		if ( this.size() > 0 ){
			completed = true;
		}
		
	    return completed;
	}

	
}
