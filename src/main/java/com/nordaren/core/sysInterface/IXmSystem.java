/*
 * Serves as the SDK's single entry. Calls that reach the servers report through a listener while
 * also returning a boolean. Lookups such as xmFindDevice, xmGetCurAccount and the permission
 * checks answer at once. Helpers come from getters: xmGetInfoManager and xmGetTalkManager take a
 * camera id, while the controllers and the account and binder managers do not. The controllers'
 * own docs place the error for a false result in xmGetErrInfo.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.List;

/**
 * The SDK's entry: init and server config, login, devices, sharing, versions, the manager-server
 * connection and permission checks, and the managers for accounts, cameras and binding.
 */
public interface IXmSystem {
    IXmSysEventDistributor xmGetSysEventDistributor();

    IXmLogConfig xmGetLoggerConfiger();

    boolean isInited();

    /**
     * Both init forms take a Context and report through a listener. One takes a single code; the
     * other takes a server code and a country code.
     */
    boolean xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode, OnXmSimpleListener listener);

    boolean xmInit(Context context, String code, OnXmSimpleListener listener);

    String xmGetMgrIp();

    boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener);

    int xmGetServercodeConfigType();

    boolean xmReLocateCountry(String countryCode, OnXmListener<String> listener);

    boolean xmConnectToDevServer(String code, int cameraId, OnXmSimpleListener listener);

    /**
     * The account and per-camera checks return at once with no listener; xmCheckFeature asks the
     * same of a feature.
     */
    boolean xmCheckAccountPermisstion(XmPermissonAction action);

    boolean xmCheckPermisson(XmPermissonAction action, int cameraId);

    boolean xmCheckFeature(XmFeatureAction action, int cameraId);

    /**
     * Despite the name, its listener gets the XmRemoteFile recordings between from and to, not
     * devices.
     */
    boolean xmGetRemoteDeviceListFromNet(int cameraId, Time from, Time to, OnXmListener<List<XmRemoteFile>> listener);

    boolean xmRefreshDeviceList(OnXmListener<List<XmDevice>> listener);

    boolean xmGetDeviceList(OnXmListener<List<XmDevice>> listener);

    XmDevice xmFindDevice(int cameraId);

    boolean xmCheckDevIsCommonServer(int cameraId);

    boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener);

    XmAccount xmGetCurAccount();

    /**
     * Every login form declares NotInitException and InInitTimeException; all but xmLoginDemo also
     * declare AnotherUserLoginedException.
     */
    boolean xmAmazonLogin(String username, String psw, String token, int type, OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLoginThird(int loginWay, String id, String token, OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLogin(String username, String psw, OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLoginDemo(OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException;

    boolean xmLogout();

    /**
     * Manager-server connection: listeners get each change as a boolean, and isXmMgrConnected
     * reads the state at once.
     */
    void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    boolean xmSetMgrConnect(XmMgrBaseConnect connect);

    boolean isXmMgrConnected();

    boolean xmMgrSignin(OnXmSimpleListener listener);

    boolean xmMgrDisconnect();

    /**
     * Its listener gets an Integer result, not just a signal that the call is done.
     */
    boolean xmShareDevice(int cameraId, String uuid, String toUsername, OnXmListener<Integer> listener);

    /**
     * toUserId is the user id from an XmSharedUserInfo returned by xmGetDeviceSharedUsers.
     */
    boolean xmDeleteShareDevice(int cameraId, int toUserId, OnXmSimpleListener listener);

    boolean xmGetDeviceSharedUsers(int cameraId, OnXmListener<List<XmSharedUserInfo>> listener);

    /**
     * Takes both the camera id and its uuid, the id form that OnXmBindListener reports.
     */
    boolean xmDeleteDevice(int cameraId, String uuid, OnXmSimpleListener listener);

    boolean xmGetDeviceVersion(int cameraId, OnXmListener<XmDeviceVersion> listener);

    boolean xmGetAppVersion(OnXmListener<XmAppVersion> listener);

    String xmGetUserLoginCountry();

    String xmGetServerCode();

    IXmAccountManager xmGetAccountManager();

    IXmTalkManager xmGetTalkManager(int cameraId);

    IXmInfoManager xmGetInfoManager(int cameraId);

    IXmBinderManager xmGetBinderManager();

    IXmRealplayCameraCtrl xmGetRealplayController();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmPTZPlayCtrl xmGetPTZPlayController();

    XmErrInfo xmGetErrInfo();

    int xmGetSDKVersionCode();

    String xmGetSDKVersion();

    IXmExtraBinderManager xmGetExtraBinderManager();
}
