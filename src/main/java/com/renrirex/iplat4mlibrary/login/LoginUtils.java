/*
 * Gathers login input for the sign-in service: getLoginInfo packs the user's credentials with
 * device, operating system, network, hardware and screen details into one EiInfo, and calls
 * getTotalMemery for the memory figure read from /proc/meminfo.
 */
package com.renrirex.iplat4mlibrary.login;

import android.os.Build;

import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.NetWorkUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LoginUtils {

    private static final String TAG ="LoginUtils";

    /**
     * 获取登陆信息
     * @param userinfo
     */
    public static EiInfo getLoginInfo(Iplat4mUserInfo userinfo) {

        EiInfo signInfo = new EiInfo();
        //登录输入参数
        signInfo.set("parameter_userid",userinfo.getUserName());
        signInfo.set("parameter_password", userinfo.getUserPwd());
        // The same device id fills both the device and the global device id parameters.
        String deviceID = Constants.DEVICE_ID;
        signInfo.set("parameter_deviceid",deviceID);
        signInfo.set("parameter_globaldeviceid",deviceID);

        //获取设备信息，Build.VERSION.RELEASE 操作系统的版本
        signInfo.set("os", Constants.PARAMETER_OS);
        signInfo.set("osVersion", android.os.Build.VERSION.RELEASE);

        //获取网络信息
        signInfo.set("network", NetWorkUtil.getNetworkType(Iplat4mHelper.getConnMgr()));

        //获取硬件信息，Build.CPU_ABI 系统所支持的应用程序二进制接口
        signInfo.set("cpu", Build.CPU_ABI);

        // Total memory in kB as a decimal string, taken from the first line of /proc/meminfo.
        signInfo.set("memery", Long.toString(getTotalMemery()));
        //设备品牌
        signInfo.set("deviceBrand", android.os.Build.BRAND);

        signInfo.set("maker", android.os.Build.MANUFACTURER);
        signInfo.set("model", android.os.Build.MODEL);
        signInfo.set("mac", Constants.PARAMETER_MAC);

        signInfo.set("resolution1", Constants.WIDTH);
        signInfo.set("resolution2", Constants.HEIGHT);
        signInfo.set("parameter_clienttypeid",Constants.PARAMETER_CLIENTTYPEID);
        signInfo.set("parameter_clienidtversion" ,android.os.Build.MODEL);
        signInfo.set("appcode" ,Constants.IPLAT4M);

        return signInfo;
    }

    /**
     * 返回系统内存信息，单位kb
     * @return 获取手机总内存大小
     */
    public static long getTotalMemery() {
        String path = "/proc/meminfo";// 系统内存信息文件
        String content = null;
        BufferedReader br = null;
        try {
            // Only the first line is read, since it carries the total.
            br = new BufferedReader(new FileReader(path), 8);
            String line = br.readLine();
            if (line != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Takes the text between the first colon and the first lowercase k, so "MemTotal:  3858412
        // kB" gives "3858412" after trimming, that is 3858412 kB; this works because the label
        // itself has no lowercase k.
        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        long mTotal = Integer.parseInt(content.substring(begin + 1, end).trim());
        return mTotal;
    }
}
