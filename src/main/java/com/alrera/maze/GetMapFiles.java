/*
 * Loads maze grids from raw resources or from files. Two formats are read: whitespace-separated
 * tokens, chosen when the first line contains a space, or binary entries made of an int length
 * followed by that many UTF-8 bytes that parse as an integer. The number of entries is counted
 * first and mapped to one of three grid sizes, and an unmatched count falls back to small. Cells
 * are then read row by row into a grid indexed as [x][y]. Each pass opens a fresh stream, because
 * each reader consumes its input.
 */
package com.alrera.maze;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class GetMapFiles {
	
	public final static int MAP_LARGE_X = 63;
	final static int MAP_LARGE_Y = 36;
	public final static int MAP_MEDIUM_X = 42;
	final static int MAP_MEDIUM_Y = 24;
	public final static int MAP_SMALL_X = 25;
	final static int MAP_SMALL_Y = 15;
	
	/**
	 * These counts are 2268, 1008 and 375, the token totals that getMapSize must return for each
	 * grid.
	 */
	final static int MAP_SIZE_LARGE = MAP_LARGE_X*MAP_LARGE_Y;
	final static int MAP_SIZE_MEDIUM = MAP_MEDIUM_X*MAP_MEDIUM_Y;
	final static int MAP_SIZE_SMALL = MAP_SMALL_X*MAP_SMALL_Y;
	
	final static int MODE_CUSTOM = 1;
	final static int MODE_PREMADE = 0;
	final static int MODE_NETWORK = 2;
	
	static int[][] getPremadeLevel(int level, Context context) throws IOException
	{
		int mapWidth, mapHeight;
		
		// The resource is opened three times because getMapSize reads the first line, the token
		// stream and the binary stream from separate inputs.
		int size = getMapSize(context,context.getResources().openRawResource(maps[level]),context.getResources().openRawResource(maps[level]),context.getResources().openRawResource(maps[level]));
		Log.d("mazes","level number = "+level);
		Log.d("mazes","map size:"+size);
		
		switch(size)
		{
			case MAP_SIZE_SMALL:
				mapWidth = MAP_SMALL_X;
				mapHeight = MAP_SMALL_Y;
				break;
			case MAP_SIZE_LARGE:
				mapWidth = MAP_LARGE_X;
				mapHeight = MAP_LARGE_Y;
				break;
			case MAP_SIZE_MEDIUM:
				mapWidth = MAP_MEDIUM_X;
				mapHeight = MAP_MEDIUM_Y;
				break;
			default:
				mapWidth = MAP_SMALL_X;
				mapHeight = MAP_SMALL_Y;
				break;
		}

		Log.d("mazes","map size: "+mapWidth+"x"+mapHeight);
		
		// The width comes first, so the grid holds mapWidth columns of mapHeight cells.
		int[][] levelData = new int[mapWidth][mapHeight];
		
		Scanner input = new Scanner(context.getResources().openRawResource(maps[level]));
		// This scanner only peeks at the first line; the data is read again from a new stream,
		// starting at the beginning.
		String line = input.nextLine();
		if(line.contains(" ")){
			Log.d("maze","plaintext format");
			Scanner inputStream = new Scanner(context.getResources().openRawResource(maps[level]));
			String data;
			// The y loop is outer, so the file lists one row of mapWidth tokens after another.
			for(int y=0;y<mapHeight;y++)
			{
				for(int x=0;x<mapWidth;x++)
				{
					data = inputStream.next();
					int d;
					try{
						d = Integer.parseInt(data);
					}catch(Exception e){
						// A token that is not a number is stored as the code of its first
						// character; "A" becomes 65.
						d = data.charAt(0);
					}
					levelData[x][y] = d;
				}
			}
			inputStream.close();
		}else{
			Log.d("maze","different format");
			DataInputStream reader = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(maps[level])));
			for(int y=0;y<mapHeight;y++)
			{
				for(int x=0;x<mapWidth;x++)
				{
					byte[] bytes = readEntry(reader);
					// A binary entry holding the bytes "12" becomes the cell value 12.
					levelData[x][y] = Integer.parseInt(new String(bytes,"UTF-8"));
				}
			}
			reader.close();
		}
		input.close();
		
		return levelData;
	}
	
	static int[][] getLevelFromFile(File file, Context context) throws IOException
	{
		int mapWidth, mapHeight;
		
		int size = getMapSize(context, new FileInputStream(file), new FileInputStream(file), new FileInputStream(file));
		Log.d("mazes","level from file");
		Log.d("mazes","map size:"+size);
		
		switch(size)
		{
			case MAP_SIZE_SMALL:
				mapWidth = MAP_SMALL_X;
				mapHeight = MAP_SMALL_Y;
				break;
			case MAP_SIZE_LARGE:
				mapWidth = MAP_LARGE_X;
				mapHeight = MAP_LARGE_Y;
				break;
			case MAP_SIZE_MEDIUM:
				mapWidth = MAP_MEDIUM_X;
				mapHeight = MAP_MEDIUM_Y;
				break;
			default:
				mapWidth = MAP_SMALL_X;
				mapHeight = MAP_SMALL_Y;
				break;
		}
		
		int[][] levelData = new int[mapWidth][mapHeight];
		
		Scanner input = new Scanner(new FileInputStream(file));
		String line = input.nextLine();
		if(line.contains(" ")){
			// Same layout as the premade reader, but the cells are read from a file.
			Scanner inputStream = new Scanner(new FileInputStream(file));
			String data;
			for(int y=0;y<mapHeight;y++)
			{
				for(int x=0;x<mapWidth;x++)
				{
					try{
						data = inputStream.next();
					} catch (NoSuchElementException e1) {
						// a file shorter than its grid leaves the rest of the cells empty
						data = "0";
						e1.printStackTrace();
					}
					try{
						int d;
						try{
							d = Integer.parseInt(data);
						}catch(Exception e){
							d = data.charAt(0);
						}
						levelData[x][y] = d;
					} catch (NoSuchElementException e) {
						e.printStackTrace();
					}
				}
			}
			inputStream.close();
		}else{
			Log.d("maze","different format");
			DataInputStream reader = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try{
				for(int y=0;y<mapHeight;y++)
				{
					for(int x=0;x<mapWidth;x++)
					{
						byte[] bytes = readEntry(reader);
						levelData[x][y] = Integer.parseInt(new String(bytes,"UTF-8"));
					}
				}
			}finally{
				// a malformed entry throws, and the files are closed all the same
				reader.close();
				input.close();
			}
		}
		input.close();
		
		return levelData;
	}
	
	/**
	 * The length is a 4-byte big-endian int, as readInt reads it. A negative length, or one longer
	 * than the bytes available, is rejected before any bytes are allocated or read.
	 */
	private static byte[] readEntry(DataInputStream reader) throws IOException
	{
		int lenghtOfString = reader.readInt();
		if(lenghtOfString < 0 || lenghtOfString > reader.available())
			throw new IOException("invalid entry length: " + lenghtOfString);
		byte[] bytes = new byte[lenghtOfString];
		reader.readFully(bytes);
		return bytes;
	}
	
	static int getMapSize(int[][] toScan)
	{
		if(toScan==null)
			return 0;
		// Takes the grid as rectangular, using the first column's length; a null grid counts as 0.
		return toScan.length*toScan[0].length;
		
	}
	
	// counts the tokens of a level file; the three streams must be separate streams over the same data
	static int getMapSize(Context context, InputStream toScan, InputStream toScan1, InputStream toScan2)
	{
		int size = 0;
		Scanner input = new Scanner(toScan);
		// An empty stream makes nextLine throw NoSuchElementException.
		String line = input.nextLine();
		if(line.contains(" ")){
			Log.d("mazes","plain");
			Scanner inputStream = new Scanner(toScan1);
			while(inputStream.hasNext())
			{
				inputStream.next();
				size++;
			}
			inputStream.close();
			input.close();
			try {
				toScan.close();
				toScan1.close();
				toScan2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return size;
		}else{
			Log.d("mazes","binary");
			DataInputStream reader = new DataInputStream(new BufferedInputStream(toScan2));
			try{
				// Entries are counted until available reports 0; a read that fails is caught, and
				// the count so far is returned.
				while(reader.available()>0){
					readEntry(reader);
					size++;
				}
				reader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			input.close();
			try {
				toScan.close();
				toScan1.close();
				toScan2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return size;
		}
	}
	
	/**
	 * Level index 0 maps to map_1, so getPremadeLevel takes a 0-based index into these 50 entries.
	 */
	public static int[] maps = {R.raw.map_1,
		R.raw.map_2,
		R.raw.map_3,
		R.raw.map_4,
		R.raw.map_5,
		R.raw.map_6,
		R.raw.map_7,
		R.raw.map_8,
		R.raw.map_9,
		R.raw.map_10,
		R.raw.map_11,
		R.raw.map_12,
		R.raw.map_13,
		R.raw.map_14,
		R.raw.map_15,
		R.raw.map_16,
		R.raw.map_17,
		R.raw.map_18,
		R.raw.map_19,
		R.raw.map_20,
		R.raw.map_21,
		R.raw.map_22,
		R.raw.map_23,
		R.raw.map_24,
		R.raw.map_25,
		R.raw.map_26,
		R.raw.map_27,
		R.raw.map_28,
		R.raw.map_29,
		R.raw.map_30,
		R.raw.map_31,
		R.raw.map_32,
		R.raw.map_33,
		R.raw.map_34,
		R.raw.map_35,
		R.raw.map_36,
		R.raw.map_37,
		R.raw.map_38,
		R.raw.map_39,
		R.raw.map_40,
		R.raw.map_41,
		R.raw.map_42,
		R.raw.map_43,
		R.raw.map_44,
		R.raw.map_45,
		R.raw.map_46,
		R.raw.map_47,
		R.raw.map_48,
		R.raw.map_49,
		R.raw.map_50,
	};
	
	/**
	 * The size comes from levelData when it holds any cell that is not NOTHING, else from the
	 * "map_size" extra. A size of 0 gives the small grid, and any count that matches no grid
	 * leaves the point at (0, 0).
	 */
	public static Point getMapSizeFromLevelData(Intent intent, int[][] levelData){
		Point point = new Point();
		
		int mapSize = 0;
		Bundle extras = intent.getExtras();
		if (extras != null)
			mapSize = intent.getExtras().getInt("map_size", 0);
		if(hasLevelData(levelData))
			mapSize = getMapSize(levelData);
		
		
		if(mapSize == GetMapFiles.MAP_SIZE_LARGE){
			Log.d("drawg", "MAP_SIZE_LARGE");
			point.x = GetMapFiles.MAP_LARGE_X;
			point.y = GetMapFiles.MAP_LARGE_Y;
		}
		else if(mapSize == GetMapFiles.MAP_SIZE_MEDIUM){
			Log.d("drawg", "MAP_SIZE_MEDIUM");
			point.x = GetMapFiles.MAP_MEDIUM_X;
			point.y = GetMapFiles.MAP_MEDIUM_Y;
		}
		else if(mapSize == GetMapFiles.MAP_SIZE_SMALL || mapSize==0){
			Log.d("drawg", "small map");
			point.x = GetMapFiles.MAP_SMALL_X;
			point.y = GetMapFiles.MAP_SMALL_Y;
		}
		return point;
	}
	
	/**
	 * Returns true at the first cell that is not NOTHING; a null grid or one made only of NOTHING
	 * gives false.
	 */
	public static boolean hasLevelData(int[][] levelData){
		if(levelData != null){
        	for(int x=0;x<levelData.length;x++){
        		for(int y=0;y<levelData[0].length;y++){
        			if(levelData[x][y] != ObjectType.NOTHING)
        				return true;
        		}
        	}
        }
		return false;
	}
}
