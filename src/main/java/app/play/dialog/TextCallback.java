/*
 * Callback that passes one string back to its caller through onText.
 */
package app.play.dialog;

public interface TextCallback {
    void onText(String text);
}
