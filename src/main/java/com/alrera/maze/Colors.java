/*
 * Turns a distance value from Tools, taken between an object's rectangle and the human's, into a
 * drawing color. Most methods divide it by 6, cap it at a per-method limit and feed it into fixed
 * channel formulas for Color.rgb. Where a colorOffset is given it is subtracted from the channels,
 * and Math.abs folds any negative channel back to a positive one.
 */
package com.alrera.maze;

import android.graphics.Color;
import android.graphics.Rect;

public class Colors {

	public static int RED = Color.parseColor("#c62828");
	public static int YELLOW = Color.YELLOW;
	public static int AQUA = Color.CYAN;
	public static int DARK_GREEN = Color.rgb(19, 92, 9);
	public static int LIGHT_GREEN = Color.rgb(33, 201, 0);
	public static int WALL_COLOR = Color.rgb(19, 74, 163);
	public static int WALL_COLOR_DARK = Color.rgb(1, 34, 105);
	
	/**
	 * At the cap of 125 this gives rgb(5, 5, 130); at 60 it gives rgb(70, 135, 195), since green
	 * falls twice as fast as the other channels.
	 */
	public static int getSpecialWallColor(Rect rect, Rect human){
		int dis = Tools.calculateDistanceBetweenPoints(rect.centerX(), rect.centerY(), human.centerX(), human.centerY())/6;
		if(dis>125)
			dis = 125;
		return Color.rgb(Math.abs(130-dis), Math.abs(255-(2*dis)), Math.abs(255-dis));
	}
	
	public static int getSpecialWallColor(Rect rect, Rect human, int colorOffset){
		// Passes the whole rect and the human's centre to calculateDistanceFromRectange instead of
		// two centres; with idis 125 and offset 10, red is |130-125-10| = 5.
		double dis = Tools.calculateDistanceFromRectange(rect, human.centerX(),human.centerY())/6;
		int idis = (int) dis;
		if(idis>125)
			idis = 125;
		return Color.rgb(Math.abs(130-idis-colorOffset), Math.abs(255-(2*idis)-colorOffset), Math.abs(255-idis-colorOffset));
	}
	
	/**
	 * The cap is 70 here, so with offset 0 the farthest color is rgb(50, 105, 175).
	 */
	public static int getDarkSpecialWallColor(Rect rect, Rect human, int colorOffset){
		int dis = Tools.calculateDistanceBetweenPoints(rect.centerX(), rect.centerY(), human.centerX(), human.centerY())/6;
		if(dis>70)
			dis = 70;
		return Color.rgb(Math.abs(120-dis-colorOffset), Math.abs(245-(2*dis)-colorOffset), Math.abs(245-dis-colorOffset));
	}

	/**
	 * Distance 0 gives pure red, rgb(255, 0, 0); at the cap of 100 it is rgb(155, 100, 100).
	 */
	public static int getSpectialProjectileColor(Rect rect, Rect human) {
		double dis = Tools.calculateDistanceFromRectange(rect, human.centerX(),human.centerY())/6;
		int idis = (int) dis;
		if(idis>100)
			idis = 100;
		return Color.rgb(255-idis, idis, idis);
	}
	
	public static int getSpecialDoorColor(Rect door, Rect human) {
		int dis = Tools.calculateDistanceBetweenPoints(door.centerX(), door.centerY(), human.centerX(), human.centerY())/6;
		if(dis>230)
			dis = 230;
		// Inverting makes a near door brighter: distance 0 gives rgb(230, 230, 0), and anything
		// past 230 gives black.
		dis = 230-dis;
		return Color.rgb(dis, dis, 0);
	}
	
	public static int getSpecialDoorColor(Rect door, Rect human, int colorOffset) {
		double dis = Tools.calculateDistanceFromRectange(door, human.centerX(),human.centerY())/6;
		if(dis>230)
			dis = 230;
		int idis = (int) dis;
		idis = 230-idis-colorOffset;
		// The blue channel takes colorOffset as it is rather than having it subtracted.
		return Color.rgb(Math.abs(idis), Math.abs(idis), colorOffset);
	}

	public static int getFinishColor(Rect finish, Rect human, int colorOffset) {
		double dis = Tools.calculateDistanceFromRectange(finish, human.centerX(),human.centerY())/6;
		int idis = (int) dis;
		if(idis>100)
			idis = 100;
		// At the cap of 100 with offset 0 this is rgb(86, 155, 30), with red folded up from -86.
		return Color.rgb(Math.abs(14-idis-colorOffset), Math.abs(255-idis-colorOffset), Math.abs(70-idis-colorOffset));
	}

	public static int getSwitchColor(Rect switchRect, Rect human, int colorOffset, boolean collides) {
		if(collides)
			return getFinishColor(switchRect, human, colorOffset);
		// The raw distance is not divided by 6 here, so it caps at 50 and is halved to 0..25; at
		// 50 with offset 0 the color is rgb(195, 135, 60).
		int dis = Tools.calculateDistanceBetweenPoints(switchRect.centerX(), switchRect.centerY(), human.centerX(), human.centerY());
		if(dis>50)
			dis = 50;
		dis = dis / 2;
		return Color.rgb(Math.abs(220-dis-colorOffset), Math.abs(160-dis-colorOffset), Math.abs(85-dis-colorOffset));
	}

	public static int getSpecialCheckpointLight(Rect checkpoint, Rect human) {
		int dis = Tools.calculateDistanceBetweenPoints(checkpoint.centerX(), checkpoint.centerY(), human.centerX(), human.centerY())/6;
		if(dis>255)
			dis = 255;
		// Distance 0 gives rgb(0, 255, 0); at the cap of 255 it is rgb(127, 0, 0).
		return Color.rgb(dis/2, 255-dis, 0);
	}
	
	public static int getSpecialCheckpointDark(Rect checkpoint, Rect human) {
		int dis = Tools.calculateDistanceBetweenPoints(checkpoint.centerX(), checkpoint.centerY(), human.centerX(), human.centerY())/6;
		if(dis>75)
			dis = 75;
		// At the cap of 75 the color bottoms out at rgb(0, 45, 0).
		return Color.rgb(150-(2*dis), 195-(2*dis), 0);
	}

}
