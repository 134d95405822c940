/*
 * Stand-in for the LINE SDK's page of LINE users.
 */
package jp.line.android.sdk.model;

import java.util.List;

public class Users {
    public final int count;
    public final int total;
    public final int start;
    public final int display;
    public final List<Profile> contacts;

    public Users(int count, int total, int start, int display, List<Profile> contacts) {
        this.count = count;
        this.total = total;
        this.start = start;
        this.display = display;
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        return "Users[count=" + count + ", total=" + total + ", contacts=" + contacts + "]";
    }
}
