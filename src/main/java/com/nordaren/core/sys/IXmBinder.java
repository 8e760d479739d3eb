/*
 * Declares the binding operations the workers drive: cycle and voice broadcasts of network
 * details, uuid searches by SSID, LAN key or key pair, IPC status reports, and bind queries and
 * binds. Results come back through listener callbacks. Each start call pairs with a pause or exit
 * call that the workers issue later.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

public interface IXmBinder {
    /**
     * 注册广播时关注ipc状态的回调接口
     *
     * @param listener
     */
    boolean xmRegisterIPCStatusListener(XmSysDataDef.XmIPCStatusCallback listener);

    /**
     * 反注册接口
     */
    void xmUnRegisterIPCStatusListener();

    /**
     * 开启周期性进行控制层广播接口
     *
     * @param broadcastInfo
     */
    boolean xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    /**
     * 停止周期性进行控制层广播接口
     */
    boolean xmExitCycleBroadcast();

    /**
     * 开始通过语音广播的形式来进行配对。
     *
     * @param broadcastInfo 通过本语音传输的各种数据
     */
    boolean xmStartVoiceBroadCast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    /**
     * 结束通过语音广播的形式来进行配对。
     *
     * @param onXmVoicePlayExitListener 监听回调
     */
    void xmExitVoiceBroadCast(OnXmVoicePlayExitListener onXmVoicePlayExitListener);

    /**
     * 开始局域网绑定流程
     */
    boolean xmStartBindLanIpc(String key, String mac, String ipcIp, XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<XmLanBindInfo> onXmListener);

    /**
     * 停止局域网绑定流程
     */
    boolean xmStopBindLanIpc();


    /**
     * 通过局域网方式获取唯一键值
     *
     * @param lanKey
     */
    boolean xmStartGetUuidByLanKey(String lanKey, XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> onXmListener);

    /**
     * 开启通过ssid的方式进行获取唯一键值
     *
     * @param broadcastInfo
     * @param onXmListener
     */
    boolean xmStartGetUuidBySsid(XmSysDataDef.XmBroadcastInfo broadcastInfo, OnXmListener<String> onXmListener);

    /**
     * 暂停通过SSID获取Uuid的操作
     *
     * @param pause
     */
    void xmSetPauseGetUuidBySsid(boolean pause);

    /**
     * 退出通过SSID获取Uuid的操作。
     */
    void xmExitGetUuidBySsid();


    /**
     * Workers pass true to pause and false to resume, alongside xmPauseCycleBroadcast.
     */
    void xmSetPauseVoiceBroadCast(boolean pause);

    /**
     * 通过key获取唯一键值
     * @param ssidKey
     * @param key
     */
    boolean xmStartGetUuidByKEY(String ssidKey, String key, OnXmListener<String> onXmListener);


    /**
     * 局域网寻找设备接口
     * @param onXmListener 当接口触发的时候，需要回传给调用层
     * @param timeouts 超时时间
     */
    boolean xmSearchDevInLan(OnXmListener<List<String>> onXmListener, long timeouts);



    /**
     * Takes a pause flag like xmSetPauseVoiceBroadCast. WifiBindWorker calls it only for MixLink
     * or SmartLink.
     */
    boolean xmPauseCycleBroadcast(boolean pause);

    /**
     * Reports through the listener below: either onErr or one of onUnBind, onBindBySelf and
     * onBindByOther.
     */
    boolean xmGetBindState(String uuid, OnXmGetBindStateListener listener);

    boolean xmBindDevice(String uuid, String name, OnXmDetailListener<XmDevice, String> onXmListener);

    /**
     * Takes the same two keys as xmStartGetUuidByKEY but yields an XmDevice instead of a uuid.
     */
    boolean xmBindDeviceByKey(String key1, String key2, OnXmListener<XmDevice> onXmListener);

    /**
     * Resolves a uuid to an Integer camera id, delivered through the listener.
     */
    boolean xmGetCameraId(String uuid, OnXmListener<Integer> onXmListener);

    public interface OnXmGetBindStateListener {
        void onErr(XmErrInfo errInfo);

        void onUnBind();

        void onBindBySelf();

        void onBindByOther();

    }

    /**
     * Passed to xmExitVoiceBroadCast. Both workers supply an empty onEnd, so neither waits for it.
     */
    public interface OnXmVoicePlayExitListener {
        void onEnd();
    }
}
