/*
 * Carries a signed-in user's mid, access token, refresh token and expiry value, and lets Android
 * pass it between components as a Parcelable. writeToParcel writes the four fields in a fixed
 * order and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two must change together. Fields start as empty strings and 0 until the setters
 * replace them.
 */
package com.linecorp.game.authadapter.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.MoreObjects;

@SuppressWarnings(
        {
                "PMD.UseStringBufferForStringAppends",
                "ConstantNamingConvention",
                "TypeMayBeWeakened",
        }
)
public class AuthInfo implements Parcelable
{
    // Log tag for the null-parcel message in writeToParcel.
    private static final String TAG = LGEnsure.assertNotNull(AuthInfo.class.getName());

    // *****************************************************************
    // * SERIALIZABLE
    // *****************************************************************

    // for parcelable
    public static final Parcelable.Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {

        @Override
        public AuthInfo createFromParcel(final Parcel source)
        {
            // Delegates to the private constructor, which throws an Error on a null source.
            return new AuthInfo(source);
        }

        @Override
        public AuthInfo[] newArray(final int size)
        {
            return new AuthInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero: no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // A null destination is logged and skipped, so nothing is written and no exception reaches
        // the caller.
        if (dest == null)
        {
            Log.e(TAG, "writing to a null parcel");
            return;
        }


        // Write order is mid, accessToken, refreshToken, expiresDate; the constructor reads in
        // this order, and reordering one side shifts every later value.
        dest.writeString(mid);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        // expiresDate is a boxed Long unboxed here, so it must be non-null when the object is
        // written.
        dest.writeLong(expiresDate);
    }

    // *****************************************************************
    // * FIELDS
    // *****************************************************************


    /**
     * 로그인 사용자에 대한 id를 의미함.
     */
    private String mid = "";

    /**
     * AuthToken
     */
    private String accessToken = "";
    /**
     * Refresh Token
     */
    private String refreshToken = "";
    /**
     * Lifetime of AuthToken
     */
    private Long expiresDate = 0l;

    // *****************************************************************
    // *  GETTERS & SETTERS
    // *****************************************************************


    public String getMid()
    {
        return mid;
    }

    public void setMid(final String mid)
    {
        this.mid = mid;
    }

    /**
     * get LINE AuthToken
     *
     * @return LINE AuthToken
     */
    public String getAccessToken()
    {
        return accessToken;
    }

    /**
     * set LINE AuthToken
     *
     * @param accessToken
     */
    public void setAccessToken(final String accessToken)
    {
        this.accessToken = accessToken;
    }

    /**
     * get LINE Refresh Token
     *
     * @return LINE Refresh Token
     */
    public String getRefreshToken()
    {
        return refreshToken;
    }

    /**
     * set LINE Refresh Token
     *
     * @param refreshToken
     */
    public void setRefreshToken(final String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    /**
     * get LINE AuthToken Life Time
     *
     * @return LINE AuthToken Life Time
     */
    public Long getExpiresDate()
    {
        return expiresDate;
    }

    /**
     * set LINE AuthToken Life Time
     *
     * @param expiresDate
     */
    public void setExpiresDate(final Long expiresDate)
    {
        this.expiresDate = expiresDate;
    }


    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    public AuthInfo()
    {
        // do nothing
    }

    private AuthInfo(final Parcel src)
    {
        if (src == null)
        {
            throw new Error("received a null parcel for building AuthInfo!");
        }

        // Reads follow the write order in writeToParcel; the expiry comes back from readLong as a
        // primitive and is boxed.
        mid = LGEnsure.assertNotNull(src.readString());
        accessToken = LGEnsure.assertNotNull(src.readString());
        refreshToken = LGEnsure.assertNotNull(src.readString());
        expiresDate = LGEnsure.assertNotNull(src.readLong());
    }

    @Override
    public String toString()
    {
        // No values are added to the helper, so this renders only the class name with empty
        // braces, AuthInfo{}, and never the tokens.
        return MoreObjects.toStringHelper(this).toString();
    }
}
