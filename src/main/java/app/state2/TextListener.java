/*
 * A callback that receives one text string.
 */
package app.state2;

public interface TextListener {
    void onText(String text);
}
