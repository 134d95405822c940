/*
 * Stand-in for the LINE SDK's answer to postEvent.
 */
package jp.line.android.sdk.model;

public class PostEventResult {
    public final int sent;

    public PostEventResult(int sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "PostEventResult[sent=" + sent + "]";
    }
}
