package com.linecorp.game.present.android.domain;

/**
 * The numbers of presents waiting in the box: those sent by users and those sent by the game's admin.
 */
public class PendingCount {
    private long user;
    private long admin;

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public long getAdmin() {
        return admin;
    }

    public void setAdmin(long admin) {
        this.admin = admin;
    }
}
