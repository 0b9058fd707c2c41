/*
 * Holds the player's rectangle and color, the color coming from the "human_color" preference with
 * cyan as the default. update moves the rect by GameActivity.distanceX/Y and clamps it to Width by
 * Height, so setRect must be called first. drawScaled always draws a brick-sized square at the
 * screen centre, while Draw draws the rect itself.
 */
package com.alrera.maze;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Human {

	Rect rect;
	public boolean HumanMoveX = true;
	public boolean HumanMoveY = true;
	int HumanColor;
	
	int cx,cy;
	float scaledHumanSizeX,scaledHumanSizeY;
	
	public Human(SharedPreferences prefs) {
		HumanColor = prefs.getInt("human_color", Color.CYAN);
		scaledHumanSizeX = GameActivity.BrickSizeX*GameActivity.scale;
		scaledHumanSizeY = GameActivity.BrickSizeY*GameActivity.scale;
	}
	
	public Rect getRect(){
	    return rect;
	}
	
	public void setRect(Rect rect){
	    this.rect = rect;
	}
	
	public void update(){
		// Clearing either flag holds that axis for one update only, since both are set back to
		// true at the end.
		if(HumanMoveX && HumanMoveY)
			getRect().offset(GameActivity.distanceX,GameActivity.distanceY);
		else if(HumanMoveX)
			getRect().offset(GameActivity.distanceX, 0);
		else if(HumanMoveY)
			getRect().offset(0, GameActivity.distanceY);
		
		// keep the human inside the map bounds
		if(rect.left<0)
			rect.offsetTo(0, rect.top);
		// With a Width of 800 and a 20-wide rect whose right edge is at 810, the rect moves to
		// left 780.
		if(rect.right>GameActivity.Width)
			rect.offsetTo((GameActivity.Width- rect.width()), rect.top);
		if(rect.top<0)
			rect.offsetTo(rect.left, 0);
		if(rect.bottom>GameActivity.Height)
			rect.offsetTo(rect.left, (GameActivity.Height- rect.height()));
		
		HumanMoveX = true;
		HumanMoveY = true;
	}

	public void drawScaled(Canvas canvas, Paint paint) {
		paint.setColor(HumanColor);
		// The centre comes from actualWidth/actualHeight rather than the rect, so this drawing
		// does not follow the rect's position.
		cx = GameActivity.actualWidth/2;
		cy = GameActivity.actualHeight/2;
		canvas.drawRect(cx,cy,cx+ (GameActivity.BrickSizeX*GameActivity.scale),cy+ (GameActivity.BrickSizeY*GameActivity.scale), paint);
	}
	
	public void Draw(Canvas canvas, Paint paint)
	{
		if(rect!=null){
			paint.setColor(HumanColor);
			canvas.drawRect(rect, paint);
		}
	}
	
}
