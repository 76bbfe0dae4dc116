/*
 * Immutable puzzle level holding a display name, a number and a rows-by-columns grid. getBlocks
 * gives the piece count, e.g. 3 rows by 4 columns gives 12.
 */
package com.zalnobex.kidspuzzlegamelibrary;

public class Level {

	private int rows = 0;
	private int columns = 0;

	private String name;
	private int num;
	
	
	public Level(String nameIn, int numIn, int rowsIn, int colsIn) {

		
		name = nameIn;
		rows = rowsIn;
		columns = colsIn;
		num = numIn;
			   	  
		

	}
	
	public String getName(){return name;}
	public int getRows(){return rows;}
	public int getColumns(){return columns;}
	public int getBlocks(){return columns * rows;}
	public int getNum(){return num;}


}
