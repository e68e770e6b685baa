/*
 * Reads the current user's session fields from a content provider under a fixed authority and
 * copies them into a new UserSession. The session is returned in every case, so an empty, missing
 * or failing query yields an object whose fields are null or only partly set.
 */
package com.renrirex.iplat4mandroid.login;

import android.database.Cursor;
import android.net.Uri;

import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

/**
 * 类说明：从ContentProvider中读取用户会话参数
 */

public class UserProviderUtils {

    private static final String AUTHORITY = "com.renrirex.iplat4mandroid.provider";
    /**
     * Built once from the authority plus the USER_SESSION path, so queries always go to that one
     * table.
     */
    private static final Uri   USER_SESSION_URI = Uri.parse("content://" + AUTHORITY + "/USER_SESSION");




    /**
     * Returns a fresh instance, not the shared one from UserSession.getUserSession, so callers
     * must store it themselves if it should be kept.
     */
    public static UserSession getUserProvider(){
        UserSession mUserSession = new UserSession();

        Cursor cursor = null;
        try {
            cursor = Iplat4mHelper.getContext().getContentResolver().query(USER_SESSION_URI,
                    new String[]{"id", "encryptKey", "encryptVector", "userTokenId", "userId", "userName", "password"},
                    null, null, null);
            if (cursor == null) {
                return mUserSession;
            }
            // Each row overwrites the fields set by the previous row, so with several rows the
            // last row's values win.
            while (cursor.moveToNext()) {

                // Any exception thrown while reading a column is caught below, leaving only the
                // fields already set.
                mUserSession.setEncryptKey(cursor.getString(cursor.getColumnIndex("encryptKey")));
                mUserSession.setEncryptVector(cursor.getString(cursor.getColumnIndex("encryptVector")));
                mUserSession.setUserTokenId(cursor.getString(cursor.getColumnIndex("userTokenId")));
                mUserSession.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                mUserSession.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                mUserSession.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every exit path, including the early
            // return and any caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return mUserSession;
    }
}
