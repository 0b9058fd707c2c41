package com.alrera.maze;

public class Monotization{

    /**
     * Premade level positions from this value upward need the paid version.
     */
    static final int maxFreeLevels = 20; //the max level you can go to in the adventure mode (first this many are free)

    /**
     * This field is static, so it is false again on every process start until something sets it.
     */
    static boolean paid = false; //this is if the pro version has been paid for
}
