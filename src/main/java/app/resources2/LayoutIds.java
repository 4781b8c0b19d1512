/*
 * Holds one compile-time int constant, main, read statically by callers.
 */
package app.resources2;

public final class LayoutIds {
    public static final int main = 0x7f0c003d;
}
