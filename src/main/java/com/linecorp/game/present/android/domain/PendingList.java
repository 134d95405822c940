/*
 * Carries two ReceivedPresent lists, user and admin, which are set and read through plain
 * accessors.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

import java.util.List;

public class PendingList {
	private List<ReceivedPresent> user;
	private List<ReceivedPresent> admin;

	public List<ReceivedPresent> getUser() {
		return user;
	}

	public void setUser(List<ReceivedPresent> user) {
		this.user = user;
	}

	public List<ReceivedPresent> getAdmin() {
		return admin;
	}

	public void setAdmin(List<ReceivedPresent> admin) {
		this.admin = admin;
	}

    /**
     * No fields are added to the helper, so this prints only PendingList{}.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
	
}
