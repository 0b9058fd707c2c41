/*
 * Named short constants, one per object kind, so other code can compare codes by name instead of
 * by number.
 */
package com.alrera.maze;

public class ObjectType{
    /**
     * The codes run 0 to 9 and then 97 to 122, with 105 to 107 unassigned; every value is
     * distinct, and a new code must avoid those already taken.
     */
    public static final short NOTHING = 0;  //nothing
    public static final short WALL = 1;  //wall
    public static final short FINISH = 2;
    public static final short STARTING_POINT = 3; //starting point
    public static final short LEFT_PROJECTILE = 4;
    public static final short RIGHT_PROJECTILE = 5;
    public static final short NORTH_PROJECTILE = 6;
    public static final short SOUTH_PROJECTILE = 7;
    public static final short RANDOM_PROJECTILE = 8;
    public static final short CLOCKWISE_PROJECTILE = 9;
    public static final short CC_PROJECTILE = 97;
    public static final short SHIFTED_WALL = 98;
    public static final short CHECKPOINT = 99;
    public static final short DOOR = 100;
    public static final short SWITCH = 101;
    public static final short FOLLOW_PROJECTILE = 102;
    public static final short INVISABLE_WALL = 103;
    public static final short VORTEX = 104;
    public static final short LEFT_LASER = 108;
    public static final short RIGHT_LASER = 109;
    public static final short NORTH_LASER = 110;
    public static final short SOUTH_LASER = 111;
    public static final short PORTAL_A = 112;
    public static final short PORTAL_AA = 113;
    public static final short PORTAL_B = 114;
    public static final short PORTAL_BB = 115;
    public static final short BOMB = 116;
    public static final short SMALL_RED_WALL = 117;
    public static final short RED_WALL = 118;
    public static final short TURRET = 119;
    public static final short MISSLE_TURRET = 120;
    public static final short PUSHABLE_WALL = 121;
    public static final short SMALL_WALL = 122;
}
