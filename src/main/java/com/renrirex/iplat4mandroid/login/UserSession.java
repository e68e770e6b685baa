/*
 * Holds a user's login credentials and encryption parameters in one process-wide shared instance
 * that other code fills in and reads. getRealTimeUserSession refreshes that shared instance from
 * another package's shared preferences, and replaces it with an empty one when no user id is
 * stored there. As a Parcelable the session can be passed between components, but unparcelling
 * writes into the shared instance rather than building a separate object. Both validity checks
 * rest only on whether userId is non-empty.
 */
package com.renrirex.iplat4mandroid.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

/**
 * 类说明：用户

 */
public class UserSession implements Parcelable {
    /**
     * Created lazily by getUserSession; setUserSessionNull drops it so the next getUserSession
     * call returns a new object with every field null.
     */
    private static UserSession singleInstance;

    public static String TAG = UserSession.class.getSimpleName();

    public String encryptKey;

    public String encryptVector;

    public String userTokenId;

    public String userId;

    public String userName;
    
    public String passWord;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public static UserSession getUserSession() {
        if (singleInstance == null)
            singleInstance = new UserSession();
        return singleInstance;
    }

    /**
     * Overwrites the six fields of the shared instance in place, so anyone already holding that
     * instance sees the new values too.
     */
    public static UserSession getRealTimeUserSession() {
        UserSession userSession = getUserSession();

        try {

            // Reads the preferences of the package named by Constants.IPLAT4M through its package
            // context; if that package is absent, NameNotFoundException is caught below and the
            // shared instance is returned unchanged.
            SharedPreferences sharedPreferences = Iplat4mHelper.getContext()
                    .createPackageContext(Constants.IPLAT4M,
                            Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences("iplat4mandroid_userSession", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);

            String userId = sharedPreferences.getString("userId", "");

            // An empty or missing userId is taken to mean nobody is logged in, so stored
            // credentials are not copied.
            if (!TextUtils.isEmpty(userId)) {

                // Missing keys default to "" rather than null, so once a user id is found every
                // field ends up non-null.
                String passWord = sharedPreferences.getString("password", "");

                String userName = sharedPreferences.getString("userName", "");

                String userTokenId = sharedPreferences.getString("userTokenId", "");

                String encryptKey = sharedPreferences.getString("encryptKey", "");

                String encryptVector = sharedPreferences.getString("encryptVector", "");

                userSession.setUserId(userId);

                userSession.setPassWord(passWord);

                userSession.setUserName(userName);

                userSession.setUserTokenId(userTokenId);

                userSession.setEncryptKey(encryptKey);

                userSession.setEncryptVector(encryptVector);
            } else {
                setUserSessionNull();
                // Re-fetching is needed because the local variable still points at the discarded
                // instance; this returns a new empty one instead.
                userSession = getUserSession();
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            Log.w(TAG, e.toString());
        } catch (NullPointerException e) {

            e.printStackTrace();
            Log.w(TAG, e.toString());
        } catch (Exception e) {

            e.printStackTrace();
            Log.w(TAG, e.toString());
        }
        return userSession;
    }

    public static void setUserSessionNull() {
        singleInstance = null;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getEncryptVector() {
        return encryptVector;
    }

    public void setEncryptVector(String encryptVector) {
        this.encryptVector = encryptVector;
    }

    public String getUserTokenId() {
        return userTokenId;
    }

    public void setUserTokenId(String userTokenId) {
        this.userTokenId = userTokenId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order userId, userName, passWord, encryptKey, encryptVector, userTokenId must
        // match the read order in createFromParcel; changing one without the other shifts values
        // into the wrong fields.
        dest.writeString(userId);
        dest.writeString(userName);

        dest.writeString(passWord);
        dest.writeString(encryptKey);
        dest.writeString(encryptVector);
        dest.writeString(userTokenId);
    }

    public static final Parcelable.Creator<UserSession> CREATOR = new Parcelable.Creator<UserSession>() {

        public UserSession createFromParcel(Parcel source) {
            // Reuses the shared instance, so unparcelling overwrites the process's current session
            // and returns it rather than an independent copy.
            UserSession userSession = UserSession.getUserSession();

            userSession.setUserId(source.readString());
            userSession.setUserName(source.readString());
            userSession.setPassWord(source.readString());
            userSession.setEncryptKey(source.readString());
            userSession.setEncryptVector(source.readString());
            userSession.setUserTokenId(source.readString());

            return userSession;
        }

        public UserSession[] newArray(int size) {
            return new UserSession[size];
        }
    };
    

    /**
     * 校验是否是有效的UserSessioin
     *
     * @return
     */
    public static boolean isUserSessionValid() {
        // Checks the shared instance, whereas isValid checks this object; both treat null or "" as
        // invalid.
        String userId = getUserSession().getUserId();
        if (userId == null || "".equals(userId)) {
            return false;
        } else {
            return true;
        }

    }

    public boolean isValid() {
        String userId = getUserId();
        if (userId == null || "".equals(userId)) {
            return false;
        } else {
            return true;
        }
    }
}
