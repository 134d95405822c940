/*
 * Mutable pair of Double counts, user and admin, held as the data of InnerResPendingCount; both
 * start at 0, and the setters accept any value, including null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

public class InnerPendingCount
{

    // *****************************************************************
    // * FILEDS
    // *****************************************************************

    private Double user = 0d;
    private Double admin  = 0d;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    public Double getUser()
    {
        // Returns the stored Double, 0.0 until setUser runs.
        return this.user;
    }

    public void setUser(final Double user)
    {
        this.user = user;
    }

    public Double getAdmin()
    {
        return this.admin;
    }

    public void setAdmin(final Double admin)
    {
        this.admin = admin;
    }

    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // With nothing added to the helper, output is just InnerPendingCount{} and shows neither
        // count.
        return MoreObjects.toStringHelper(this).toString();
    }
}
