/*
 * Base class for models that call platform services through the shared Iplat4mBoundHelper. Each
 * callService overload leads to the five-argument form. That form picks the bound helper's normal
 * or anonymous call by the isPriority flag and always passes this model as the callback target, so
 * the named callback method has to exist on the calling model's class. setAppDeviceType adds the
 * device type query block that the status and statistics requests carry.
 */
package com.renrirex.iplat4mlibrary.model.impl.agetnservice;

import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.agent.Iplat4mBoundHelper;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpAgentServiceModel {

    protected void callService(Object object,  Object callbackObject, String callbackMethod) {
        callService(object, callbackObject, callbackMethod, Iplat4mHelper.getAgentServiceDef());
    }

    protected void callService(Object object,  Object callbackObject, String callbackMethod,  String agentService) {
        callService(object, callbackObject, callbackMethod, agentService, false);
    }

    /**
     * When isPriority is false it uses callService, and when true it uses callServiceAnonymous.
     * The two shorter overloads always pass false, so only a direct call to this form can reach
     * the anonymous path.
     */
    protected void callService(Object object,  Object callbackObject, String callbackMethod,  String agentService, boolean isPriority) {
        if(!isPriority){
            Iplat4mBoundHelper.getInstance().callService(object, this, callbackMethod);
        } else {
            Iplat4mBoundHelper.getInstance().callServiceAnonymous(object, this, callbackMethod);
        }
    }

    /**
     * Adds one query block to the given EiInfo. The block has a single appDeviceType column at
     * position 0 and one row whose value is the device type constant.
     */
    protected void setAppDeviceType(EiInfo eiInfo){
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
    }


}
