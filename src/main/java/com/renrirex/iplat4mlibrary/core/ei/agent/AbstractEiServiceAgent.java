/*
 * Runs remote service calls for a generic request type T through an EiHttpAgent, either
 * synchronously or on a background thread. In the background case the result is posted back
 * through an Android Handler and delivered by reflection to a named public method of a receiver.
 * callSync and callZoneSync post the request and turn the reply bytes into a parsed T, a raw byte
 * array or an error T, depending on the request's return-bytes flag. Subclasses supply how a T is
 * built, read, written and parsed. login posts credentials and, on success, copies the key, vector
 * and token into the shared UserSession and the HTTP agent for later calls.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class AbstractEiServiceAgent<T> {
    public static final String TAG = AbstractEiServiceAgent.class
            .getSimpleName();
    /**
     * Shared by every call. It stays null until setHttpAgent is called, so callSync, callZoneSync
     * and login throw NullPointerException if they are used before that.
     */
    public EiHttpAgent httpAgent = null;

    /**
     * Holds the last login request answered with status -6 or a positive status. It is cleared
     * when the server answers -5 or -2.
     */
    private EiInfo mLoginEiInfo = null;

    public void setHttpAgent(EiHttpAgent agent){
        this.httpAgent = agent;
    }

    /**
     * Must be called on a thread with a Looper, such as the UI thread, because the no-argument
     * Handler binds to the calling thread's Looper. callback must name a public method of receiver
     * whose single parameter type is exactly info's runtime class.
     */
    void callService(final T info,
                     final Object receiver, final String callback) {
        if (info != null) {
            // Stamps the device id into the request before it is sent.
            this.set(info, "parameter_deviceid", Constants.DEVICE_ID);
        }
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                Object result = message.obj;
                // A non-null result that is not a byte array is already a T from callSync and is
                // passed on as is. Null or a byte array goes to the else branch.
                if(result != null && !(result instanceof byte[])){
                    try{
                        Method method = receiver.getClass().getMethod(callback,
                                info.getClass());
                        method.invoke(receiver, result);
                    }catch(Exception e){
                        // Reflection failures, including a missing callback method or a null info,
                        // are only logged, and the receiver is never told.
                        Log.e("CALL SERVICE",
                                "REFLECT INVOKE METHOD ERROR!" + e.getClass());
                        e.printStackTrace();
                    }
                }else{
                    Log.i("CALL SERVICE", "RETURN BYTES");
                    try {
                        Method method = receiver.getClass().getMethod(callback, info.getClass());
                        // Byte results are wrapped in a fresh T under "returnbytes", so the
                        // callback always receives a T. This includes null, which arrives when
                        // bytes were requested and the post failed.
                        T resultData = constructInfo();
                        set(resultData,"returnbytes",result);
                        method.invoke(receiver,resultData);
                    } catch (Exception e) {
                        Log.e(TAG, "CALL SERVICE RETURN BUTYES REFLECT INVOKE METHOD ERROR!"+e.getClass());
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread thread = new Thread(){
            @Override
            public void run() {
                // The network call runs on this worker thread, and its result travels back in
                // Message.obj to the Handler's thread.
                Object data = callSync(info);
                Message msg = handler.obtainMessage(0, data);
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }


    /**
     * Works like callService but posts to the given url through callZoneSync.
     */
    void callZoneService(final String url,final T info,
                         final Object receiver, final String callback){
        if (info != null) {
            this.set(info, "parameter_deviceid", Constants.DEVICE_ID);
        }
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                Object result = message.obj;
                if(result != null && !(result instanceof byte[])){
                    try{
                        Method method = receiver.getClass().getMethod(callback,
                                info.getClass());
                        method.invoke(receiver, result);
                    }catch(Exception e){
                        Log.e("CALL SERVICE",
                                "REFLECT INVOKE METHOD ERROR!" + e.getClass());
                        e.printStackTrace();
                    }
                }else{
                    Log.i("CALL SERVICE", "RETURN BYTES");
                    try {
                        Method method = receiver.getClass().getMethod(callback, info.getClass());
                        T resultData = constructInfo();
                        set(resultData,"returnbytes",result);
                        method.invoke(receiver,resultData);
                    } catch (Exception e) {
                        Log.e(TAG, "CALL SERVICE RETURN BUTYES REFLECT INVOKE METHOD ERROR!"+e.getClass());
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Zone posts go through the same reply handling as plain posts, only with the
                // explicit url.
                Object data = callZoneSync(url,info);
                Message msg = handler.obtainMessage(0, data);
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Outcomes by return-bytes flag: "false" with no reply gives the error T with the
     * network-failure message. Another flag value with no reply gives null. "false" with bytes
     * gives the parsed T. Another flag value with bytes gives the raw byte array.
     */
    public Object callSync(T info) {
        // Starts from the subclass's error T, so each failure path only has to set "msg".
        T result = constructErrorInfo();
        // Must not return null, because equalsIgnoreCase is called on the result.
        String returnBytes = isReturnBytes(info);
        byte[] resultData = httpAgent.doPost(info);
        if (resultData == null) {
            // Any value other than "false", ignoring case, means the caller wants raw bytes.
            if (returnBytes.equalsIgnoreCase(Boolean.toString(false))) {
                set(result, "msg", "网络操作失败！");
            } else {
                result = null;
            }
        } else {
            if (returnBytes.equalsIgnoreCase(Boolean.toString(false))) {
                try {
                    // Replies are decoded as UTF-8 before parsing. A decoding or parsing exception
                    // is caught below and reported as a conversion error.
                    String resultString = new String(resultData, "utf-8");
                    T resultInfo = this.parseString2Info(resultString);
                    if (resultInfo == null) {
                        set(result, "msg", "编码或数据转换错误！");
                    } else {
                        // 处理返回status=-6元协议
                        if(info instanceof EiInfo && ((EiInfo) resultInfo).getStatus() == -6){
                            // When the request is an EiInfo and the reply status is -6, the parsed
                            // reply is returned at once. login treats this status as success
                            // without a token.
                            return resultInfo;
                        }
                        result = resultInfo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    set(result, "msg", "编码或数据转换错误！");
                }
            } else {
                // The generic cast is unchecked, so the byte array is returned unchanged;
                // callService later recognises it with instanceof byte[].
                result = (T) resultData;
            }
        }
        return result;
    }
    /**
     * Mirrors callSync but uses doZonePost with an explicit url. Keep both methods in step when
     * changing reply handling.
     */
    public Object callZoneSync(String url ,T info) {
        T result = constructErrorInfo();
        String returnBytes = isReturnBytes(info);
        byte[] resultData = httpAgent.doZonePost(url,info);
        if (resultData == null) {
            if (returnBytes.equalsIgnoreCase(Boolean.toString(false))) {
                set(result, "msg", "网络操作失败！");
            } else {
                result = null;
            }
        } else {
            if (returnBytes.equalsIgnoreCase(Boolean.toString(false))) {
                try {
                    String resultString = new String(resultData, "utf-8");
                    T resultInfo = this.parseString2Info(resultString);
                    if (resultInfo == null) {
                        set(result, "msg", "编码或数据转换错误！");
                    } else {
                        // 处理返回status=-6元协议
                        if(info instanceof EiInfo && ((EiInfo) resultInfo).getStatus() == -6){
                            return resultInfo;
                        }
                        result = resultInfo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    set(result, "msg", "编码或数据转换错误！");
                }
            } else {
                result = (T) resultData;
            }
        }
        return result;
    }

    //构造返回结果错误信息
    abstract T constructErrorInfo();

    //构造返回结果对象
    abstract T constructInfo();

    /**
     * Writes value under key in info. It is used here for the device id, the "msg" error text and
     * "returnbytes".
     */
    abstract void set(T info, String key, Object value);

    abstract Object get(T info, String key);

    //info数据转换为字符串
    abstract String info2String(T info);

    //info数据转换为日志字符串
    abstract String info2LogString(T info);

    // 从字符串到对象的解析
    abstract T parseString2Info(String str);

    // 是否加密数据
    abstract String isEncryptdata(T info);

    // 是否压缩数据
    abstract String isCompressdata(T info);

    // 取得返回数据类型，字节流或是对应数据结构类型
    abstract String isReturnBytes(T info);

    // 取得输入数据类型，字节流或是对应类型
    abstract String isSetDataType(T info);

    /**
     * Always returns a non-null EiInfo: the server's parsed reply, or errorInfo with a message for
     * a null request, no reply, a parse failure or an incomplete success reply.
     */
    public EiInfo login(EiInfo loginInfo) {
        EiInfo result = new EiInfo();
        EiInfo errorInfo = new EiInfo();
        // errorInfo carries the failure status, and each failure path reuses it with its own
        // message.
        errorInfo.setStatus(EiConstant.STATUS_FAILURE);
        if (loginInfo == null) {
            errorInfo.setMsg("传入参数为空！");
            result = errorInfo;
        } else {
            // Login goes through doLoginPost, not doPost.
            byte[] resultData = httpAgent.doLoginPost(loginInfo);
            if (resultData == null) {
                result = errorInfo;
                result.setMsg("服务器当前无法访问，服务器处于检修中或者出现故障，请稍后再试！");
            } else {
                try {
                    String resultString = new String(resultData, "utf-8");
                    EiInfo resultInfo = Json2EiInfo.parse(resultString);
                    if (resultInfo == null) {
                        Log.v(TAG, "resultEiInfo is null" + "  " + "编码或数据转换错误！");
                        errorInfo.setMsg("编码或数据转换错误！");
                        result = errorInfo;
                    } else {
                        Map mapRet = resultInfo.getAttr();
                        // Only positive statuses and -6 are treated as success. Every other status
                        // is returned unchanged through the else branch.
                        if (resultInfo.getStatus() > 0
                                || resultInfo.getStatus() == -6) {
                            if (resultInfo.getStatus() == -6) {
                                // For status -6, the session gets a key and vector fixed in code,
                                // plus the user id and password from the request. No token is
                                // stored on either the session or the agent.
                                UserSession session = UserSession
                                        .getUserSession();
                                String encryptKey = "0123456789abcdef";
                                String encryptVector = "0123456789abcdef";
                                session.setEncryptKey(encryptKey);
                                session.setEncryptVector(encryptVector);
                                session.setUserId(loginInfo
                                        .getString("parameter_userid"));
                                session.setPassWord(loginInfo
                                        .getString("parameter_password"));
                                httpAgent.setEncryptKey(encryptKey);
                                httpAgent.setEncryptVector(encryptVector);
                                this.mLoginEiInfo = loginInfo;
                                result = resultInfo;
                            } else {
                                // A positive status is accepted only when attr holds the token id,
                                // key and vector. parameter_username is read without a check, so
                                // it may be null.
                                if (mapRet
                                        .containsKey("parameter_usertokenid")
                                        && mapRet
                                        .containsKey("parameter_encyptkey")
                                        && mapRet
                                        .containsKey("parameter_encyptvector")) {
                                    UserSession session = UserSession.getUserSession();
                                    String encryptKey = (String) resultInfo
                                            .get("parameter_encyptkey");
                                    String encryptVector = (String) resultInfo
                                            .get("parameter_encyptvector");
                                    String userTokenId = (String) resultInfo
                                            .get("parameter_usertokenid");
                                    String userName = (String) resultInfo
                                            .get("parameter_username");
                                    session.setEncryptKey(encryptKey);
                                    session.setEncryptVector(encryptVector);
                                    session.setUserTokenId(userTokenId);
                                    session.setUserId(loginInfo
                                            .getString("parameter_userid"));
                                    session.setUserName(userName);
                                    session.setPassWord(loginInfo
                                            .getString("parameter_password"));
                                    httpAgent.setEncryptKey(encryptKey);
                                    httpAgent.setEncryptVector(encryptVector);
                                    httpAgent.setUsertokenid(userTokenId);
                                    this.mLoginEiInfo = loginInfo;
                                    result = resultInfo;
                                } else {
                                    errorInfo.setMsg("返回数据格式不完整！");
                                    result = errorInfo;
                                    Log.v(TAG, "catch exception"
                                            + "  " + "编码或数据转换错误！");
                                }
                            }
                        } else {
                            // Every failed status except -8 clears the agent's key, vector and
                            // token, so later posts no longer carry the previous login.
                            if (resultInfo.getStatus() != -8) {
                                httpAgent.setEncryptKey(null);
                                httpAgent.setEncryptVector(null);
                                httpAgent.setUsertokenid(null);
                            }
                            result = resultInfo;
                            // Status -5 or -2 also discards the saved login request.
                            if (resultInfo.getStatus() == -5
                                    || resultInfo.getStatus() == -2) {
                                this.mLoginEiInfo = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while decoding or parsing the reply becomes a conversion-error
                    // result.
                    result = errorInfo;
                    result.setMsg("编码或数据转换错误！");
                }
            }
        }
        return result;
    }

    /**
     * Same threading rules as callService. The callback's parameter type must be EiInfo.
     */
    public void loginAsyn(final EiInfo loginInfo, final Object receiver, final String callback){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                Object result = message.obj;
                // login never returns null, so the callback receives every result. Reflection
                // errors are logged at info level only, without a stack trace.
                if(result != null && result instanceof EiInfo){
                    try{
                        Method method = receiver.getClass().getMethod(callback,
                                EiInfo.class);
                        method.invoke(receiver, result);
                    }catch(Exception e){
                        Log.i("LOGIN ASYNC",
                                "REFLECT INVOKE METHOD ERROR!" + e.getClass());
                    }
                }
            }
        };
        Thread thread = new Thread(){
            @Override
            public void run() {
                // login runs on the worker thread, so UserSession and httpAgent are updated from
                // that thread.
                EiInfo result = login(loginInfo);
                Message msg = handler.obtainMessage(0, result);
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }
}
