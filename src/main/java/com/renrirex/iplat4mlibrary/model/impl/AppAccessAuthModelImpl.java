/*
 * Asks the platform's MA0000 service for the app record that matches an app code and hands the
 * outcome to the listener given at construction. getAppAccessAuthInfo builds the request, copies
 * the current user session's token and user ID onto the shared helper's service agent, and sends
 * it. The reply arrives in getAppAccessAuthCallback, which is named by a string in that call. The
 * callback turns the first result row into an AppInfo by reflection and reports it with onSuc, and
 * reports onFail for every other outcome.
 */
package com.renrirex.iplat4mlibrary.model.impl;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.ReflectBeanUtils;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.model.AppAccessAuthModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.presenter.OnAppAccessAuthInfoListener;

import java.util.HashMap;
import java.util.Map;

public class AppAccessAuthModelImpl implements AppAccessAuthModel{

    public static final String MING_LU_APP_CODE = "com.renrirex.yellowPageForAndroid";
    public static final String MING_LU_APP_CODE_RELEASE= "com.qqtech.imclient";
    private final String TAG = "AppAccessAuthModelImpl";
    /**
     * Set once in the constructor; it receives the result of each callback.
     */
    private OnAppAccessAuthInfoListener mOnAppAccessAuthInfoListener;

    public AppAccessAuthModelImpl(OnAppAccessAuthInfoListener onAppAccessAuthInfoListener){
        mOnAppAccessAuthInfoListener = onAppAccessAuthInfoListener;
    }

    @Override
    public void getAppAccessAuthInfo(String appCode){
        Log.v(TAG, "start");
        EiInfo eiInfo = new EiInfo();
        eiInfo.set("parameter_compressdata", "false");
        eiInfo.set("parameter_encryptdata","false");
        eiInfo.set("projectName", "platmbs");
        eiInfo.set("serviceName", "MA0000");
        eiInfo.set("methodName", "getAppInfoByAppcode");
        eiInfo.set("parameter_appcode", appCode);

        // The query block carries one column, appDeviceType, at position 0, and one row holding
        // the device type constant. HttpAgentServiceModel.setAppDeviceType builds the same block,
        // but this class does not extend it and so builds its own copy here.
        EiBlockMeta blockMetaForUpdateAppStatus = new EiBlockMeta();
        EiColumn appDeviceType = new EiColumn("appDeviceType");
        appDeviceType.setPos(0);
        blockMetaForUpdateAppStatus.addMeta(appDeviceType);

        Map<String, String> appDeviceTypeMap = new HashMap<String, String>();
        appDeviceTypeMap.put("appDeviceType", Constants.APP_LIST_SERVICE_APP_DEVICE_TYPE);

        EiBlock appDeviceTypeBlock = new EiBlock(EiConstant.queryBlock);
        appDeviceTypeBlock.addBlockMeta(blockMetaForUpdateAppStatus);
        appDeviceTypeBlock.addRow(appDeviceTypeMap);
        eiInfo.addBlock(appDeviceTypeBlock);

        Log.i(TAG, EiInfo2Json.toJsonString(eiInfo));
        Iplat4mHelper iplat4mHelper = Iplat4mHelper.getIplat4mHelper();
        // start() runs before the token and user ID are copied onto the helper's agent. The string
        // "getAppAccessAuthCallback" names the reply method, so if either that method or this
        // string is renamed, the other must be renamed to match.
        iplat4mHelper.start();
        iplat4mHelper.getServiceAgent().httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
        iplat4mHelper.getServiceAgent().httpAgent.setUserID(UserSession.getUserSession().getUserId());
        iplat4mHelper.getServiceAgent().callService(eiInfo, this, "getAppAccessAuthCallback");
    }

    /**
     * Only status 1 with a non-empty result block gives onSuc. Every other case, an exception
     * thrown inside the try included, gives onFail(0, null).
     */
    public void getAppAccessAuthCallback(EiInfo eiInfo) throws Exception{
        Log.i(TAG, EiInfo2Json.toJsonString(eiInfo));
        try{
            if(eiInfo.getStatus() == EiConstant.STATUS_SUCCESS) {
                EiBlock resultBlock = eiInfo.getBlock(EiConstant.resultBlock);
                if(resultBlock == null){
                    mOnAppAccessAuthInfoListener.onFail(0, null);
                }else {
                    if(resultBlock.getRowCount() == 0){
                        mOnAppAccessAuthInfoListener.onFail(0, null);
                    }else{
                        // Only the first row is read, and any further rows are ignored.
                        // ReflectBeanUtils matches the row map's keys to AppInfo, and any
                        // exception it throws falls into the catch below.
                        Map map = resultBlock.getRow(0);
                        AppInfo appInfo = (AppInfo) ReflectBeanUtils.mapToObject(map, AppInfo.class);
                        mOnAppAccessAuthInfoListener.onSuc(0, appInfo);
                    }
                }
            }else{
                mOnAppAccessAuthInfoListener.onFail(0, null);
            }
        }catch (Exception e){
            e.printStackTrace();
            mOnAppAccessAuthInfoListener.onFail(0, null);
        }
    }
}
