/*
 * Fires a homing bullet from a turret tile toward the player. The bullet is a rect that starts in
 * the middle third of the tile; each update turns its heading at most 0.1 radians toward the
 * player, moves it, and kills the player on contact. Calling reset, either after three seconds
 * from time or when interact finds the bullet touching a solid object, sends it back to the start
 * rect. Drawing shows the turret, the bullet as a short glowing line along its heading, and a
 * marker pointing from the turret toward the player.
 */
package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;
import com.alrera.maze.ObjectType;
import com.alrera.maze.Tools;

public class MissleTurret extends GameObject{
	
	double pathAngle = 0;
    long time = System.currentTimeMillis();
    int redOffset = 0;
    boolean redUp = true;
    Rect interactBody;
    /**
     * Set per instance, so BrickSizeX must be set before construction; with BrickSizeX 60 the
     * bullet moves up to 6 px per update.
     */
    final double SPEED_MULTIPLIER = BrickSizeX / 10f;
    Rect bullet,bulletStartPos;
	int xSpeed =  0,ySpeed = 0;
	int bulletXOffset,bulletYOffset;
	
	public MissleTurret(int tileY, int tileX) {
		super(tileY, tileX);
		// For BrickSizeX 30 this spans x+10 to x+20, the tile's middle third.
		bulletStartPos = new Rect(getXPos() + BrickSizeX / 3, getYPos() + BrickSizeY / 3, getXPos() + BrickSizeX - BrickSizeX / 3, getYPos() + BrickSizeY - BrickSizeY / 3);
		bullet = new Rect(bulletStartPos);
	}

	@Override
	public boolean shouldInteract(GameObject gameObject) {
		if(bullet!=null){
			if(gameObject.fullSlice!=null){					
	 			// Linked tiles are skipped below because their head tile's fullSlice already
	 			// covers them.
	 			return Tools.calculateDistanceFromRectange(gameObject.fullSlice, bullet.centerX(), bullet.centerY()) < this.BrickSizeX;
	 		}else if(!gameObject.isConnected && gameObject.distanceFrom(bullet) < this.BrickSizeX){
	 			return true;
	 		}
		}
		return false;
	}

	@Override
	public boolean interact(GameObject gameObject, GameActivity activity) {
		if(gameObject.fullSlice!=null){
			interactBody=gameObject.fullSlice;
		}else{
			interactBody=gameObject.body;
		}
		if(gameObject!= this){
			// Always returns false; a hit only resets the bullet, and the finish tile only counts
			// once activated.
			if(gameObject.solidBody && !gameObject.destroyed && gameObject.type != ObjectType.NOTHING){
				if(gameObject.type == ObjectType.FINISH)
				{
					if(!activity.FinishActivated)
						return false;
				}
					if(Rect.intersects(interactBody,bullet)){
						reset();						
					}
			
			}

		}
		
		
		return false;
	}
	
	

	@Override
	public void update(GameActivity activity) {
		if(System.currentTimeMillis() - time > 3000){//reset bullet after certain time
			reset();
		}else{//else if we are in active firing behavior
			killIfPlayerHitsBody(activity);
			if(Rect.intersects(activity.human.getRect(), bullet)){
				activity.kill();
			}
			
			if(System.currentTimeMillis() - time > 8000){//destroy bullet
				Log.d("mazegg","bullet reset");
				reset();
			}else{//if bullet still exists
				
				
				if(redUp){//red glow calculation
					redOffset += 10;
				}else{
					redOffset -= 10;
				}
				
				// Glow steps 10 per update and bounces between 0 and 200, e.g. 190, 200, 210
				// clamped to 200, then 190.
				if(redOffset > 200){
					redUp = false;
					redOffset=200;
				}else if(redOffset < 0){
					redUp = true;
					redOffset=0;
				}
				double newPathAngle = Tools.angle(bullet, activity.human.getRect());//get new angle
				
				//move it towards that angle gradually
				if(pathAngle == 0){
					pathAngle = newPathAngle;
				}else if(pathAngle > newPathAngle){
					pathAngle -= 0.1;
				}else{
					pathAngle += 0.1;
				}
				
				//get new x and y
				xSpeed = (int)((float)SPEED_MULTIPLIER * (float)(Math.cos(pathAngle)));
				ySpeed = (int)((float)SPEED_MULTIPLIER * (float)(Math.sin(pathAngle)));
				bulletXOffset = (int)(BrickSizeX / 3f * (float)(Math.cos(pathAngle)));
				bulletYOffset = (int)(BrickSizeY / 3f * (float)(Math.sin(pathAngle)));
				
				bullet.offset(xSpeed, ySpeed);//update current position
			}
		}
		
	}
	
	@Override
	public void draw(Canvas c){
		double bulletPathAngle = Tools.angle(bulletStartPos, human.getRect());
		int startBulletX =(int)(bullet.width() * (float)Math.cos(bulletPathAngle));
		int startBulletY =(int)(bullet.height() * (float)Math.sin(bulletPathAngle));
		paint.setColor(color);
		c.drawCircle(getCenterX(), getCenterY(), BrickSizeX/4, paint);
		paint.setColor(Color.RED);
		paint.setColor(Color.rgb(255, redOffset, redOffset));
		paint.setStrokeWidth(BrickSizeX / 5f);
		// The line runs from center minus offset to center plus offset, two thirds of a tile along
		// the heading.
		c.drawLine(bullet.centerX() - bulletXOffset, bullet.centerY() - bulletYOffset,bullet.centerX() + bulletXOffset, bullet.centerY() + bulletYOffset, paint);
		
		paint.setColor(Color.RED);
		c.drawCircle(getCenterX() + startBulletX,getCenterY()+ startBulletY, bullet.width() / 2, paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity activity) {
		color = Colors.getSpectialProjectileColor(body, human.getRect());
	}

	@Override
	public void reset() {
		// pathAngle is kept, so the next shot starts from the last heading.
		time = System.currentTimeMillis();
		bullet = new Rect(bulletStartPos);
		xSpeed = 0;
		ySpeed = 0;
	}

	@Override
	public boolean canInteract() {
		return true;
	}

}
