/*
 * Holds two compile-time int constants, first and second, and no other state.
 */
package app.resources2;

public final class ColorIds {
    public static final int first = 0x7f0900b1;
    public static final int second = 0x7f0900c6;
}
