package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alrera.maze.GameActivity;
import com.alrera.maze.Human;
import com.alrera.maze.ObjectType;
import com.alrera.maze.Tools;

import java.util.Random;

public abstract class GameObject {
	public static Random r = new Random();
	public int I,J; //row (I) and column (J) of object according to level tiles
	public int initX,initY;
	public int type;
	boolean movedX,movedY;
	int actualHumanPaddingX, actualHumanPaddingY;
	public int distanceFromHuman;
	int distanceFrom;
	public Paint paint;
	public int fadeAmount=50;
	public float fadeSpeed=.01f;
	public boolean fadeUp;//for fading mechanic
	
	
	public static int BrickSizeX,BrickSizeY;//needs to be kept same for all objects
	public static int[][] levelData;
	int color;
	public Rect tileBody;//full square of the tile
	Rect body;//body of tile to detect interaction. Can be of any size
	public boolean solidBody=false;
	public boolean needsRedraw;
	public boolean destroyed=false;
	public boolean shouldInteract;
	
	public static Human human;
	public static GameObjectsArray gameObjects;
	
	GameObject rightGameObjectCache;//cached to avoid repeated lookups every game frame
	GameObject belowGameObjectCache;
	GameObject aboveGameObjectCache;

	final short SLICE_TYPE_HORIZONTAL=1;
	final short SLICE_TYPE_VERTICAL=2;
	
	short sliceType;
	public Rect fullSlice;//when connected with others of the same type
	public boolean isConnected;
	
	public float fader=0;//for fading and flickering
	boolean slicingDisabled=false;
	public boolean killIfHitBody=true;//kills player when he hits body of game object
	
	
	public long lastBackgroundUpdate;
	
	public GameObject(int I,int J){
		this.I=I;
		this.J=J;
		paint=new Paint(); 
		paint.setDither(false);
		
		// initX/initY hold the tile centre as it was at construction.
		initX=getXPos()+BrickSizeX/2;
		initY=getYPos()+BrickSizeY/2;
		
		type=levelData[J][I];
		color=Color.RED;
		
		tileBody=new Rect(getXPos(),getYPos(),getXPos()+BrickSizeX,getYPos()+BrickSizeY);
		// Body is the middle half of the tile. With BrickSizeX 40 it spans x+10 to x+30.
		makeBody(BrickSizeX/4,BrickSizeY/4,BrickSizeX/4+BrickSizeX/2,BrickSizeY/4+BrickSizeY/2);//makes body somewhat smaller than tile but position is relative to tile position
	
	}


	public abstract boolean shouldInteract(GameObject gameObject);

	public abstract boolean interact(GameObject gameObject, GameActivity activity);

	/**
	 * Walks the slice from its head, rightwards or downwards, and returns the smallest
	 * distanceFromHuman among its tiles. This lets a slice stay drawn and deadly while any part is
	 * near the human. It is only called when fullSlice is set, because the first neighbour is used
	 * without a null check.
	 */
	public int closestConnectedDistance(GameObjectsArray gameObjects){
		int value=distanceFromHuman;
		if(sliceType==SLICE_TYPE_HORIZONTAL){
			GameObject gameObject=getRightGameObject(gameObjects);
			
			while(true){
				value=Math.min(value, gameObject.distanceFromHuman);
				if(gameObject.isRoomRight()&&gameObject.getRightObject()==type){
					gameObject=gameObject.getRightGameObject(gameObjects);
				}else{
					gameObject=null;
				}
				if(gameObject==null)
					break;
			}
		}else{
			GameObject gameObject=getBelowGameObject(gameObjects);
			while(true){
				value=Math.min(value, gameObject.distanceFromHuman);
				if(gameObject.isRoomBelow()&&gameObject.getBelowObject()==type){
					gameObject=gameObject.getBelowGameObject(gameObjects);
				}else{
					gameObject=null;
				}
				if(gameObject==null)
					break;
			}
		}
		
		return value;
	}
	
	public abstract void update(GameActivity activity);
	
	public abstract boolean canInteract();
	
	public abstract void doBackgroundUpdate(GameActivity activity);
	
	/**
	 * Moves fader by fadeSpeed on every call and turns back between 1 and fadeAmount. With .01 and
	 * 50, one sweep takes about 4900 frames. The result is truncated to int.
	 */
	public int getFading(){//determines how much tile should be faded for the current frame
		if(fadeUp==true){
			fader+=fadeSpeed;
		}else{
			fader-=fadeSpeed;
		}
		if(fader>=fadeAmount){
			fadeUp=false;
		}else if (fader<=1){
			fadeUp=true;
		}	
		return (int)fader;
	}
	
	public int getAboveObject(){
		return levelData[J][I-1];
	}
	
	public int getBelowObject(){
		return levelData[J][I+1];
	}
	
	
	/**
	 * Joins a run of equal-type tiles with matching top and bottom into one rect, fullSlice, owned
	 * by the leftmost tile. The other tiles in the run are only flagged isConnected. Objects
	 * already in a slice are skipped.
	 */
	public void makeHorizontalSliceConnections(GameObjectsArray gameObjects){//make larger slices
		if(type==ObjectType.WALL||type==ObjectType.DOOR||type==ObjectType.RED_WALL||type==ObjectType.SMALL_WALL||type==ObjectType.SMALL_RED_WALL||type==ObjectType.FINISH||type==ObjectType.INVISABLE_WALL){		
			if(isConnected||fullSlice!=null){
				return;
			}else{
				
			
				// This first holds the left neighbour. It is reassigned to the right one below.
				GameObject neighbour=null;				
				if(isRoomLeft()){
						neighbour=getLeftGameObject(gameObjects);
						
				}
				
				// The left tile is already part of a slice, so this tile is left out and does not
				// start a new one.
				if(isRoomLeft()&&getLeftObject()==type&&((neighbour.isConnected||neighbour.fullSlice!=null))){//if left tile has same type, do nothing
				}else{
				
					if(isRoomRight()&&getRightObject()==type){
						neighbour=getRightGameObject(gameObjects);
					
					
						if(neighbour.body.top!=this.body.top||neighbour.body.bottom!=this.body.bottom||((neighbour.isConnected||neighbour.fullSlice!=null))){//if isnt all same height or connected, stop
							return;
						}
						
						sliceType=SLICE_TYPE_HORIZONTAL;
						fullSlice=new Rect(this.body);
						do{
							if(neighbour.body.top==this.fullSlice.top&&neighbour.body.bottom==this.fullSlice.bottom){//set pointer to connected so they are all correct
								fullSlice.right=neighbour.body.right;
								neighbour.isConnected=true;
								neighbour.sliceType=SLICE_TYPE_HORIZONTAL;
								
								if(neighbour.isRoomRight()&&neighbour.getRightObject()==this.type){//continue drawing connected as long as next tile is available
									neighbour=neighbour.getRightGameObject(gameObjects);
								}else{
									break;
								}
							}else{
								break;
							}
						}while(true);
						
						
						
					}
				}
			}
			
			
		
		}
	}
	
	/**
	 * Vertical counterpart. The topmost tile owns fullSlice, and expansion stops at a tile of
	 * different width or one already in a slice.
	 */
	public void makeVerticalSliceConnections(GameObjectsArray gameObjects){//make larger slices
		if(type==ObjectType.WALL||type==ObjectType.DOOR||type==ObjectType.RED_WALL||type==ObjectType.SMALL_WALL||type==ObjectType.SMALL_RED_WALL||type==ObjectType.FINISH||type==ObjectType.INVISABLE_WALL){
			
			if(isConnected||fullSlice!=null){
				return;
			}else{
				
			
				GameObject gameObject=null;
				
				if(isRoomAbove()){
					gameObject=getAboveGameObject(gameObjects);
				}
				
				if(isRoomAbove()&&getAboveObject()==type&&((gameObject.isConnected||gameObject.fullSlice!=null))){//if above tile has same type, do nothing
				}else{
				
					if(isRoomBelow()&&getBelowObject()==type){
						gameObject=getBelowGameObject(gameObjects);
					
					
						if(gameObject.body.left!=this.body.left||gameObject.body.right!=this.body.right||((gameObject.isConnected||gameObject.fullSlice!=null))){//if isnt all same width or connected, stop
							return;
						}
						fullSlice=new Rect(this.body);
						sliceType=SLICE_TYPE_VERTICAL;
						do{
							if(gameObject.body.left!=this.fullSlice.left||gameObject.body.right!=this.fullSlice.right){
								break;
							}else{
								fullSlice.bottom=gameObject.body.bottom;
								gameObject.isConnected=true;	
								if(gameObject.isRoomBelow()&&gameObject.getBelowObject()==this.type){//continue drawing connected as long as next tile is available
									gameObject=gameObject.getBelowGameObject(gameObjects);
									
									// A tile below that already belongs to another slice ends this
									// one, so no tile ends up in two slices.
									if(gameObject.isConnected||gameObject.fullSlice!=null){//cant connect anymore so break
										gameObject=null;
									}
								}else{
									gameObject=null;
								}
								if(gameObject==null)//stop if nothing to expand into
									break;
							}
						}while(true);
						
						
						
					}
				}
			}
		}
	}
	
	
	public GameObject getLeftGameObject(GameObjectsArray gameObjectsArray){
		return gameObjectsArray.getGameObjectAt(I,J-1);
	}
	
	/**
	 * The cache is only filled by a non-null result, so empty neighbours are looked up again on
	 * each call.
	 */
	public GameObject getRightGameObject(GameObjectsArray gameObjectsArray){
		if(rightGameObjectCache!=null){
			return rightGameObjectCache;
		}else{
			rightGameObjectCache=gameObjectsArray.getGameObjectAt(I,J+1);
			return rightGameObjectCache;
		}
	}
	
	public GameObject getBelowGameObject(GameObjectsArray gameObjectsArray){
		if(belowGameObjectCache!=null){
			return belowGameObjectCache;
		}else{
			belowGameObjectCache=gameObjectsArray.getGameObjectAt(I+1,J);
			return belowGameObjectCache;
		}
	}
	
	public GameObject getAboveGameObject(GameObjectsArray gameObjectsArray){
		if(aboveGameObjectCache!=null){
			return aboveGameObjectCache;
		}else{
			aboveGameObjectCache=gameObjectsArray.getGameObjectAt(I-1,J);
			return aboveGameObjectCache;
		}
	}
	
	public int getLeftObject(){
		return levelData[J-1][I];
	}
	
	public int getRightObject(){
		return levelData[J+1][I];
	}
	
	public boolean isRoomAbove(){
		if(I-1>0)
			return true;
		return false;
	}
	
	public boolean isRoomBelow(){
		if(I+1<GameActivity.mapSizeY)
			return true;
		return false;
	}
	
	public boolean isRoomLeft(){
		if(J-1>0)
			return true;
		return false;
	}
	
	public boolean isRoomRight(){
		if(J+1<GameActivity.mapSizeX)
			return true;
		return false;
	}
	
	public int getXPos(){//get x position according to screen
		return GameActivity.LevelPosX[J];
	}
	
	public int getYPos(){//get y position according to screen
		return GameActivity.LevelPosY[I];
	}
	
	public int getCenterX(){//gets center of object according to map
		return GameActivity.LevelPosX[J]+BrickSizeX/2;
	}
	
	public int getCenterY(){
		return getYPos()+BrickSizeY/2;
	}
	
	public void makeBody(int leftOffset,int topOffset,int rightOffset,int bottomOffset){//make body at coordinates relative to the tile
		body=new Rect(getXPos()+leftOffset,getYPos()+topOffset,getXPos()+rightOffset,getYPos()+bottomOffset);
	}
	
	public void setColor(int color){
		this.color=color;
	}
	
	/**
	 * Lasers are always drawn. Slices are drawn when any of their tiles is within half a screen
	 * width plus a brick.
	 */
	public boolean shouldDraw(GameActivity activity){//skips drawing objects that are out of view
		if(destroyed){
			return false;
		}
		if(distanceFromHuman<GameActivity.Width/2+BrickSizeX||this.isLaser()||(fullSlice!=null&&this.closestConnectedDistance(activity.gameObjects)<GameActivity.Width/2+BrickSizeX)){
			return true;
		}
		return false;
	}
	
	public void humanInteract(Human human){//default method that stops human moving into body
		humanInteract(human, body, false);
	}
	
	/**
	 * Clears slices on every object in the row and sets slicingDisabled on each.
	 */
	public void disconnectSlicesFromRow(int row,GameObjectsArray gameObjects){
		for(int x=0;x<GameActivity.mapSizeX;x++){
			if(gameObjects.getGameObjectAt(row, x)!=null){
				gameObjects.getGameObjectAt(row, x).slicingDisabled=true;
				gameObjects.getGameObjectAt(row, x).isConnected=false;
				gameObjects.getGameObjectAt(row, x).fullSlice=null;
			}
		}
	}
	
	public void disconnectSlicesFromColumn(int column,GameObjectsArray gameObjects){
		for(int y=0;y<GameActivity.mapSizeY;y++){
			if(gameObjects.getGameObjectAt(y, column)!=null){
				gameObjects.getGameObjectAt(y, column).slicingDisabled=true;
				gameObjects.getGameObjectAt(y, column).isConnected=false;
				gameObjects.getGameObjectAt(y, column).fullSlice=null;
			}
		}
	}
	
	/**
	 * The checks run left, right, bottom, top, and each one reads the human rect as moved by the
	 * ones before it. Reordering them changes which edge the human is pushed to.
	 */
	public void humanInteract(Human human, Rect body,boolean disableDistanceCheck){//method that stops human moving into body. user can pass in custom body in case body is larger than the graphical body
		if(body==null){//if null use default
			body=this.body;
		}
		movedX=false;
		movedY=false;
		if(disableDistanceCheck||distanceFromHuman<BrickSizeX*4){
			
			// Padding is computed once and kept, with 0 meaning unset. Type 122 uses two thirds of
			// it, so HumanPaddingX 30 gives 20.
			if(actualHumanPaddingX==0&&type==ObjectType.SMALL_WALL){
				actualHumanPaddingX=(int) (GameActivity.HumanPaddingX/1.5);
			}else {
				if(actualHumanPaddingX==0)
					actualHumanPaddingX=GameActivity.HumanPaddingX;
			}
			
			if(actualHumanPaddingY==0&&type==ObjectType.SMALL_WALL){
				actualHumanPaddingY=(int) (GameActivity.HumanPaddingY/1.5);
			}else {
				if(actualHumanPaddingY==0)
					actualHumanPaddingY=GameActivity.HumanPaddingY;
			}
			

			// The human rect is tested shifted by GameActivity.distanceX. Vertical overlap must
			// exceed the padding, so grazing a corner does not block horizontal movement.
			if(human.getRect().left+GameActivity.distanceX<body.right&&human.getRect().left+GameActivity.distanceX>body.left){//if left side of human enters wall, move it to right edge of wall
					if(human.getRect().bottom-actualHumanPaddingY>body.top&&human.getRect().top+actualHumanPaddingY<body.bottom){
						human.HumanMoveX=false;
						movedX=true;
						human.getRect().offsetTo(body.right,human.getRect().top);
					}
			}
			if(movedX)
				human.HumanMoveX=false;
			
			if(human.getRect().right+GameActivity.distanceX>body.left&&human.getRect().right+GameActivity.distanceX<body.right){//if right side of human enters wall, move it to left edge of wall
				if(human.getRect().bottom-actualHumanPaddingY>body.top&&human.getRect().top+actualHumanPaddingY<body.bottom){
					human.HumanMoveX=false;
					movedX=true;
					human.getRect().offsetTo(body.left-human.getRect().width(),human.getRect().top);
				}
				
			}
			if(movedX)
				human.HumanMoveX=false;
			
			if(human.getRect().bottom+GameActivity.distanceY<body.bottom&&human.getRect().bottom+GameActivity.distanceY>body.top){//if bottom side of human enters wall, move it to top edge of wall
				if(human.getRect().right-actualHumanPaddingX>body.left&&human.getRect().left+actualHumanPaddingX<body.right){
					human.HumanMoveY=false;
					movedY=true;
					human.getRect().offsetTo(human.getRect().left,body.top-human.getRect().height());
				}
				
			}
			if(movedY)
				human.HumanMoveY=false;
			
			if(human.getRect().top+GameActivity.distanceY<body.bottom&&human.getRect().top+GameActivity.distanceY>body.top){//if top side of human enters wall, move it to bottom edge of wall
				if(human.getRect().right-actualHumanPaddingX>body.left&&human.getRect().left+actualHumanPaddingX<body.right){
					human.HumanMoveY=false;
					movedY=true;
					human.getRect().offsetTo(human.getRect().left,body.bottom);
				}
				
			}
			if(movedY)
				human.HumanMoveY=false;
		}
	}
	
	public int distanceFrom(GameObject gameObject){
		return Tools.calculateDistanceBetweenPoints(
				gameObject.body.centerX(), gameObject.body.centerY(),
				body.centerX(), body.centerY());
	}
	
	public int distanceFrom(Rect body){
		return Tools.calculateDistanceBetweenPoints(
				body.centerX(), body.centerY(),
				this.body.centerX(), this.body.centerY());
	}
	
	public double getDistanceFromRectangle(Rect rect){
		return Tools.calculateDistanceFromRectange(rect, body.centerX(),body.centerY());
	}
	
	
	/**
	 * Tiles marked isConnected are skipped because the head's fullSlice covers their area. Only
	 * objects within two bricks, or slices with a tile that close, are tested.
	 */
	public boolean killIfPlayerHitsBody(GameActivity activity){
		Rect toCheck;
		if(!destroyed&&!isConnected&&
			(distanceFromHuman<BrickSizeX*2||(fullSlice!=null&&this.closestConnectedDistance(activity.gameObjects)<BrickSizeX*2)||distanceFromHuman<BrickSizeX*2)){
			
		}else{
			return false;
		}
		if(!killIfHitBody)
			return false;
		if(fullSlice==null){
			toCheck=body;
		}else{
			toCheck=fullSlice;
		}
		if(Rect.intersects(activity.human.getRect(), toCheck)){
			activity.kill();	
			return true;
			
		}//kill
		return false;
	}
	
	public void draw(Canvas c){
		if(destroyed)
			return;
		// paint can be null here and is recreated before drawing.
		if(paint==null)
			paint=new Paint();
		paint.setColor(color);
		if(fullSlice!=null){//draw slice
			c.drawRect(fullSlice, paint);
		}else{
			c.drawRect(body, paint);
		}
		
	}
	
	
	public abstract void reset();
	
	public void resetEverything(){
		reset();
		destroyed=false;
		getCenterX();
	}
	
	public boolean isLaser(){
		if(type==ObjectType.LEFT_LASER||type==ObjectType.RIGHT_LASER||type==ObjectType.NORTH_LASER||type==ObjectType.SOUTH_LASER)
			return true;
		return false;
	}
	
	public boolean isNormalProjectile(){
		if(type==ObjectType.LEFT_PROJECTILE||type==ObjectType.RIGHT_PROJECTILE||type==ObjectType.NORTH_PROJECTILE||type==ObjectType.SOUTH_PROJECTILE||type==ObjectType.RANDOM_PROJECTILE)
			return true;
		return false;
	}
	
}
