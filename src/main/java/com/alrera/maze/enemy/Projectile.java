package com.alrera.maze.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.alrera.maze.Colors;
import com.alrera.maze.GameActivity;
import com.alrera.maze.ObjectType;
import com.alrera.maze.Tools;

/**
 * Every moving enemy, told apart by its type (cell code). All of them kill the human on touch.
 * <ul>
 * <li>4, 5, 6, 7: start moving left, right, north (up) or south (down) and turn back whenever they
 * hit a wall or the map's edge.</li>
 * <li>8: moves along one axis and, on hitting something, goes on in a random other direction.</li>
 * <li>9, 97: circle the centre of their tile, one tile away, clockwise or counter-clockwise. They
 * pass over anything in their way.</li>
 * <li>102: heads for the human while the human is within FOLLOW_RANGE, and cannot pass walls.</li>
 * <li>108, 109, 110, 111: lasers that fire left, right, north or south up to the next wall: off for
 * LASER_OFF_TIME (a faint aiming line), then on for LASER_ON_TIME, killing the human in the
 * beam.</li>
 * </ul>
 * Walls are the types Turret's bullets stop at: 1, 98, 100, 117, 118, 122, and 2 once the finish
 * is open. Destroyed objects (open doors, bombed walls) are not walls.
 */
public class Projectile extends GameObject {

	final int DIRECTION_LEFT = 0;
	final int DIRECTION_RIGHT = 1;
	final int DIRECTION_UP = 2;
	final int DIRECTION_DOWN = 3;

	/**
	 * Pixels per update, a tenth of a brick as for the turrets' bullets, at least 1.
	 */
	final int SPEED = Math.max(1, BrickSizeX / 10);
	final double ANGULAR_SPEED = 0.05;// radians per update, about two seconds a round
	final int FOLLOW_RANGE = BrickSizeX * 6;
	final long LASER_OFF_TIME = 2000;
	final long LASER_ON_TIME = 1000;

	Rect startBody;
	int direction;
	int xSpeed = 0;
	int ySpeed = 0;
	double circleAngle;
	int circleRadius = BrickSizeX;

	Rect beam;
	boolean firing = false;
	long time;

	public Projectile(int tileY, int tileX) {
		super(tileY, tileX);
		solidBody = false;
		killIfHitBody = true;
		color = Colors.RED;
		makeBody(GameActivity.ProjectilePaddingX, GameActivity.ProjectilePaddingY,
				BrickSizeX - GameActivity.ProjectilePaddingX, BrickSizeY - GameActivity.ProjectilePaddingY);
		startBody = new Rect(body);
		reset();
		if (isLaser()) {
			makeBeam(gameObjects);
		}
	}

	boolean isMover() {
		return isNormalProjectile();// 4 to 8
	}

	boolean isCircler() {
		return type == ObjectType.CLOCKWISE_PROJECTILE || type == ObjectType.CC_PROJECTILE;
	}

	boolean isFollower() {
		return type == ObjectType.FOLLOW_PROJECTILE;
	}

	@Override
	public void update(GameActivity game) {
		killIfPlayerHitsBody(game);

		if (isMover()) {
			body.offset(xSpeed, ySpeed);
			bounceOffMapEdges(game);
		} else if (isCircler()) {
			if (type == ObjectType.CLOCKWISE_PROJECTILE) {
				circleAngle += ANGULAR_SPEED;// y grows downwards, so a growing angle turns clockwise
			} else {
				circleAngle -= ANGULAR_SPEED;
			}
			placeOnCircle();
		} else if (isFollower()) {
			if (distanceFromHuman < FOLLOW_RANGE) {
				xSpeed = Math.max(-SPEED, Math.min(SPEED, game.human.getRect().centerX() - body.centerX()));
				ySpeed = Math.max(-SPEED, Math.min(SPEED, game.human.getRect().centerY() - body.centerY()));
				body.offset(xSpeed, ySpeed);
			}
		} else if (isLaser()) {
			long phase = (System.currentTimeMillis() - time) % (LASER_OFF_TIME + LASER_ON_TIME);
			boolean nowFiring = phase >= LASER_OFF_TIME;
			Rect currentBeam = beam;
			if (nowFiring && !firing && currentBeam != null
					&& Tools.calculateDistanceFromRectange(currentBeam, game.human.getRect().centerX(), game.human.getRect().centerY()) < GameActivity.Width / 2) {
				game.playSound(game.SOUND_LASER);
			}
			firing = nowFiring;
			if (firing && currentBeam != null && Rect.intersects(game.human.getRect(), currentBeam)) {
				game.kill();
			}
		}
	}

	void setDirection(int direction) {
		this.direction = direction;
		xSpeed = 0;
		ySpeed = 0;
		switch (direction) {
		case DIRECTION_LEFT:
			xSpeed = -SPEED;
			break;
		case DIRECTION_RIGHT:
			xSpeed = SPEED;
			break;
		case DIRECTION_UP:
			ySpeed = -SPEED;
			break;
		case DIRECTION_DOWN:
			ySpeed = SPEED;
			break;
		}
	}

	/**
	 * Called when the way in blockedDirection is shut. The random mover picks one of the three
	 * other directions; the others turn back.
	 */
	void bounce(int blockedDirection, GameActivity game) {
		if (type == ObjectType.RANDOM_PROJECTILE) {
			int newDirection = r.nextInt(3);
			if (newDirection >= blockedDirection)
				newDirection++;
			setDirection(newDirection);
		} else {
			switch (blockedDirection) {
			case DIRECTION_LEFT:
				setDirection(DIRECTION_RIGHT);
				break;
			case DIRECTION_RIGHT:
				setDirection(DIRECTION_LEFT);
				break;
			case DIRECTION_UP:
				setDirection(DIRECTION_DOWN);
				break;
			case DIRECTION_DOWN:
				setDirection(DIRECTION_UP);
				break;
			}
		}
		if (distanceFromHuman < BrickSizeX * 5) {
			game.playSound(GameActivity.SOUND_BOUNCE);
		}
	}

	void bounceOffMapEdges(GameActivity game) {
		int mapRight = GameActivity.mapSizeX * BrickSizeX;
		int mapBottom = GameActivity.mapSizeY * BrickSizeY;
		if (body.left < 0) {
			body.offsetTo(0, body.top);
			if (direction == DIRECTION_LEFT)
				bounce(DIRECTION_LEFT, game);
		} else if (body.right > mapRight) {
			body.offsetTo(mapRight - body.width(), body.top);
			if (direction == DIRECTION_RIGHT)
				bounce(DIRECTION_RIGHT, game);
		}
		if (body.top < 0) {
			body.offsetTo(body.left, 0);
			if (direction == DIRECTION_UP)
				bounce(DIRECTION_UP, game);
		} else if (body.bottom > mapBottom) {
			body.offsetTo(body.left, mapBottom - body.height());
			if (direction == DIRECTION_DOWN)
				bounce(DIRECTION_DOWN, game);
		}
	}

	void placeOnCircle() {
		int cx = initX + (int) (circleRadius * Math.cos(circleAngle));
		int cy = initY + (int) (circleRadius * Math.sin(circleAngle));
		body.offsetTo(cx - body.width() / 2, cy - body.height() / 2);
	}

	/**
	 * Whether a projectile or beam stops at this object.
	 */
	static boolean isWall(GameObject gameObject) {
		if (gameObject.destroyed)
			return false;
		return isWallType(gameObject.type);
	}

	static boolean isWallType(int type) {
		switch (type) {
		case ObjectType.WALL:
		case ObjectType.SHIFTED_WALL:
		case ObjectType.DOOR:
		case ObjectType.SMALL_RED_WALL:
		case ObjectType.RED_WALL:
		case ObjectType.SMALL_WALL:
			return true;
		case ObjectType.FINISH:
			return GameActivity.FinishActivated;
		}
		return false;
	}

	@Override
	public boolean shouldInteract(GameObject gameObject) {
		if (!isWall(gameObject))
			return false;
		Rect slice = gameObject.fullSlice;
		if (slice != null) {
			return Tools.calculateDistanceFromRectange(slice, body.centerX(), body.centerY()) < BrickSizeX;
		}
		// the head of a slice stands for its connected tiles
		return !gameObject.isConnected && gameObject.distanceFrom(body) < BrickSizeX * 2;
	}

	/**
	 * Pushes this projectile out of the wall along the axis it overlaps least. A mover heading
	 * into the wall bounces; the follower only stops.
	 */
	@Override
	public boolean interact(GameObject gameObject, GameActivity game) {
		Rect wall = gameObject.fullSlice;
		if (wall == null)
			wall = gameObject.body;
		if (!Rect.intersects(wall, body))
			return false;

		int overlapX = Math.min(body.right - wall.left, wall.right - body.left);
		int overlapY = Math.min(body.bottom - wall.top, wall.bottom - body.top);
		int blockedDirection;
		if (overlapX <= overlapY) {
			if (body.centerX() < wall.centerX()) {
				body.offset(wall.left - body.right, 0);
				blockedDirection = DIRECTION_RIGHT;
			} else {
				body.offset(wall.right - body.left, 0);
				blockedDirection = DIRECTION_LEFT;
			}
		} else {
			if (body.centerY() < wall.centerY()) {
				body.offset(0, wall.top - body.bottom);
				blockedDirection = DIRECTION_DOWN;
			} else {
				body.offset(0, wall.bottom - body.top);
				blockedDirection = DIRECTION_UP;
			}
		}
		if (isMover() && direction == blockedDirection) {
			bounce(blockedDirection, game);
		}
		return true;
	}

	/**
	 * Finds the beam of a laser: from the middle of the laser to the edge of the first wall in its
	 * direction, or to the map's edge. Objects not built yet count as present.
	 */
	void makeBeam(GameObjectsArray gameObjects) {
		int di = 0;
		int dj = 0;
		switch (type) {
		case ObjectType.LEFT_LASER:
			dj = -1;
			break;
		case ObjectType.RIGHT_LASER:
			dj = 1;
			break;
		case ObjectType.NORTH_LASER:
			di = -1;
			break;
		case ObjectType.SOUTH_LASER:
			di = 1;
			break;
		}
		Rect end = null;
		int i = I + di;
		int j = J + dj;
		while (i >= 0 && j >= 0 && i < GameActivity.mapSizeY && j < GameActivity.mapSizeX) {
			if (isWallType(levelData[j][i])) {
				GameObject gameObject = gameObjects.getGameObjectAt(i, j);
				if (gameObject == null) {
					end = new Rect(GameActivity.LevelPosX[j], GameActivity.LevelPosY[i],
							GameActivity.LevelPosX[j] + BrickSizeX, GameActivity.LevelPosY[i] + BrickSizeY);
					break;
				} else if (!gameObject.destroyed) {
					end = gameObject.body;
					break;
				}
			}
			i += di;
			j += dj;
		}

		int halfWidth = Math.max(1, BrickSizeX / 10);
		int halfHeight = Math.max(1, BrickSizeY / 10);
		int cx = body.centerX();
		int cy = body.centerY();
		Rect newBeam;
		switch (type) {
		case ObjectType.LEFT_LASER:
			newBeam = new Rect(end == null ? 0 : end.right, cy - halfHeight, cx, cy + halfHeight);
			break;
		case ObjectType.RIGHT_LASER:
			newBeam = new Rect(cx, cy - halfHeight, end == null ? GameActivity.mapSizeX * BrickSizeX : end.left, cy + halfHeight);
			break;
		case ObjectType.NORTH_LASER:
			newBeam = new Rect(cx - halfWidth, end == null ? 0 : end.bottom, cx + halfWidth, cy);
			break;
		default:
			newBeam = new Rect(cx - halfWidth, cy, cx + halfWidth, end == null ? GameActivity.mapSizeY * BrickSizeY : end.top);
			break;
		}
		beam = newBeam;// replaced whole, as the update and draw threads read it
	}

	@Override
	public void draw(Canvas canvas) {
		if (isLaser()) {
			Rect currentBeam = beam;
			if (currentBeam != null) {
				if (firing) {
					paint.setColor(Color.RED);
					canvas.drawRect(currentBeam, paint);
				} else {
					paint.setColor(Color.argb(70, 255, 0, 0));
					paint.setStrokeWidth(1);
					canvas.drawLine(currentBeam.left, currentBeam.top, currentBeam.right, currentBeam.bottom, paint);
				}
			}
		}
		paint.setColor(color);
		canvas.drawRect(body, paint);
	}

	@Override
	public void doBackgroundUpdate(GameActivity game) {
		color = Colors.getSpectialProjectileColor(body, human.getRect());
		if (isLaser()) {
			makeBeam(game.gameObjects);// walls may have been bombed or doors opened
		}
	}

	@Override
	public void reset() {
		body.set(startBody);
		xSpeed = 0;
		ySpeed = 0;
		switch (type) {
		case ObjectType.LEFT_PROJECTILE:
			setDirection(DIRECTION_LEFT);
			break;
		case ObjectType.RIGHT_PROJECTILE:
			setDirection(DIRECTION_RIGHT);
			break;
		case ObjectType.NORTH_PROJECTILE:
			setDirection(DIRECTION_UP);
			break;
		case ObjectType.SOUTH_PROJECTILE:
			setDirection(DIRECTION_DOWN);
			break;
		case ObjectType.RANDOM_PROJECTILE:
			setDirection(r.nextInt(4));
			break;
		case ObjectType.CLOCKWISE_PROJECTILE:
		case ObjectType.CC_PROJECTILE:
			circleAngle = -Math.PI / 2;// start above the tile's centre
			placeOnCircle();
			break;
		case ObjectType.LEFT_LASER:
		case ObjectType.RIGHT_LASER:
		case ObjectType.NORTH_LASER:
		case ObjectType.SOUTH_LASER:
			time = System.currentTimeMillis();
			firing = false;
			break;
		}
	}

	/**
	 * Only the movers and the follower test walls.
	 */
	@Override
	public boolean canInteract() {
		return isMover() || isFollower();
	}
}
