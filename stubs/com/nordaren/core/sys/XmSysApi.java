/*
 * Stand-in for the camera SDK's native library (libpwnativenetsdk) and for the cloud and the
 * cameras behind it. Not the real SDK: an in-memory cloud, seeded from stubs/xm_cloud.json (the
 * system property "xm.cloud.file" points a run at another file), whose accounts, cameras, shares,
 * settings and recordings the calls below read and change. Every instance, from new XmSysApi() or
 * getInstance(), works on the same state. A failed call leaves its error for native_getErrData.
 */
package com.nordaren.core.sys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Time;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.myutils.AppTypeUtil;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.view.decoderView.data.IMediaCoder;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;

import credential.CredentialEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.List;
import java.util.Random;

public class XmSysApi {
    private static final XmSysApi sInstance = new XmSysApi();
    /** the whole cloud: accounts (each with its cameras) and pendingCameras */
    static JSONObject sCloud;
    /** the account logged in on the native side, or null */
    static JSONObject sUser;
    static XmErrInfo sLastErr = new XmErrInfo();

    public XmSysApi() {
        synchronized (XmSysApi.class) {
            if (sCloud == null) {
                String path = System.getProperty("xm.cloud.file", "stubs/xm_cloud.json");
                try {
                    sCloud = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new IllegalStateException("XmSysApi stand-in: cannot read cloud seed " + path, e);
                }
            }
        }
    }

    public static XmSysApi getInstance() {
        return sInstance;
    }

    /** Records the error for native_getErrData and returns false. */
    static boolean fail(long errId, long errCode, String text) {
        sLastErr = new XmErrInfo(errId, errCode, text);
        return false;
    }

    static JSONArray accounts() {
        return sCloud.getJSONArray("accounts");
    }

    static JSONObject findAccount(String username) {
        for (int i = 0; i < accounts().size(); i++) {
            JSONObject a = accounts().getJSONObject(i);
            if (a.getString("username").equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    /** A camera of the logged-in account, or null (error 500004 recorded). */
    static JSONObject camera(int cameraId) {
        if (sUser != null) {
            JSONArray cams = sUser.getJSONArray("cameras");
            for (int i = 0; i < cams.size(); i++) {
                if (cams.getJSONObject(i).getIntValue("cameraId") == cameraId) {
                    return cams.getJSONObject(i);
                }
            }
        }
        fail(0, 500004, "no such device: " + cameraId);
        return null;
    }

    /** The settings object of a camera of the logged-in account, or null. */
    static JSONObject settings(int cameraId) {
        JSONObject cam = camera(cameraId);
        if (cam == null) {
            return null;
        }
        if (cam.getJSONObject("settings") == null) {
            cam.put("settings", new JSONObject());
        }
        return cam.getJSONObject("settings");
    }

    static XmDevice toDevice(JSONObject cam) {
        XmDevice dev = new XmDevice(cam.getIntValue("cameraId"), cam.getString("uuid"), cam.getString("name"), cam.getIntValue("ownerType"));
        dev.setmServerCode(cam.getString("serverCode"));
        dev.setLastIP(cam.getString("lastIp"));
        dev.setmDevPara(cam.getString("devPara"));
        return dev;
    }

    public XmErrInfo native_getErrData() {
        return sLastErr;
    }

    // --- core members (XmSystem, XmAccountManager) ---
    static XmSysEventDistributor sDistributor;
    static String sMgrIp;
    static String sMgrAddress;
    static boolean sMgrSigned;
    static int sSerialNo;
    static XmPanoEx[] sPanoExs;
    static IMediaCoder sStreamCb;
    static final List<Integer> sRequestIds = new ArrayList<>();
    static final XmPlayCtrlStub sPlayCtrl = new XmPlayCtrlStub();
    static final XmPTZPlayController sPTZCtrl = new XmPTZPlayController();

    /** Hands an event of the native layer to the registered distributor. */
    static void publish(int eventId, Object data) {
        if (sDistributor != null) {
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId = eventId;
            info.eventData = data;
            sDistributor.publishEventOnJava(info);
        }
    }

    /** The account of a platform username (the app's prefix taken off), or null (error 102 recorded). */
    static JSONObject platAccount(String platUser) {
        JSONObject acc = platUser == null ? null : findAccount(AppTypeUtil.getUsernameFromPlatformName(platUser));
        if (acc == null) {
            fail(0, 102, "account not exist");
        }
        return acc;
    }

    /** A camera the logged-in account owns (owner type 0) with this uuid, or null. */
    static JSONObject ownCamera(int cameraId, String uuid) {
        JSONObject cam = camera(cameraId);
        if (cam != null && (cam.getIntValue("ownerType") != 0 || (uuid != null && !uuid.equals(cam.getString("uuid"))))) {
            fail(0, 40002, "not the owner of device: " + cameraId);
            return null;
        }
        return cam;
    }

    static Time time(String s) {
        String[] p = s.split("[- :]");
        Time t = new Time();
        t.set(Integer.parseInt(p[5]), Integer.parseInt(p[4]), Integer.parseInt(p[3]), Integer.parseInt(p[2]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[0]));
        return t;
    }

    public synchronized void native_registeEventDistributor(XmSysEventDistributor distributor) {
        sDistributor = distributor;
    }

    public synchronized void native_xmSetMgrIp(String ip) {
        sMgrIp = ip;
    }

    public synchronized void native_xmPanoExInit(XmPanoEx[] panoExs) {
        sPanoExs = panoExs;
    }

    public synchronized boolean native_xmGetOnlineState(int cameraId) {
        JSONObject cam = camera(cameraId);
        if (cam != null && !cam.getBooleanValue("online")) {
            return fail(0, XmErrInfo.ELEVEL_DEVNOTONLINE, "device not online: " + cameraId);
        }
        return cam != null;
    }

    /** The camera's recordings that overlap the time range, or null. */
    public synchronized List<XmRemoteFile> native_xmGetRemoteDeviceList(int cameraId, Time from, Time to) {
        JSONObject cam = camera(cameraId);
        if (cam == null) {
            return null;
        }
        List<XmRemoteFile> files = new ArrayList<>();
        JSONArray recs = cam.getJSONArray("recordings");
        for (int i = 0; recs != null && i < recs.size(); i++) {
            JSONObject r = recs.getJSONObject(i);
            Time start = time(r.getString("start"));
            Time end = time(r.getString("end"));
            if (!start.after(to) && !end.before(from)) {
                files.add(new XmRemoteFile(r.getString("name"), start, end, r.getLongValue("size")));
            }
        }
        return files;
    }

    public synchronized void native_Freebuf() {
        sRequestIds.clear();
    }

    public synchronized void native_addDeviceReq(int cameraId) {
        sRequestIds.add(cameraId);
    }

    /** Refreshes the device list: 0 when logged in (the account's cameras as they are now), -1 otherwise. */
    public synchronized int native_xmRefreshDeviceList() {
        if (sUser == null) {
            fail(0, XmErrInfo.ELEVEL_NOLOGIN, "not login");
            return -1;
        }
        return 0;
    }

    public synchronized List<XmDevice> native_xmGetDeviceList() {
        if (sUser == null) {
            fail(0, XmErrInfo.ELEVEL_NOLOGIN, "not login");
            return null;
        }
        List<XmDevice> devs = new ArrayList<>();
        JSONArray cams = sUser.getJSONArray("cameras");
        for (int i = 0; i < cams.size(); i++) {
            devs.add(toDevice(cams.getJSONObject(i)));
        }
        return devs;
    }

    /** Account login: the account's id, or -1 with error 102 (no such account) or 104 (wrong password). */
    public synchronized int native_loginAws(String username, String psw, String token, int type) {
        JSONObject acc = username == null ? null : findAccount(username);
        if (acc == null) {
            fail(0, 102, "account not exist");
            return -1;
        }
        if (!acc.getString("password").equals(psw)) {
            fail(0, 104, "password wrong");
            return -1;
        }
        sUser = acc;
        return acc.getIntValue("id");
    }

    /** Third-party login: the account holding an identity of this login way, signed id and token, as in native_loginAws. */
    public synchronized int native_loginThird(int loginWay, String id, String token) {
        for (int i = 0; i < accounts().size(); i++) {
            JSONArray third = accounts().getJSONObject(i).getJSONArray("third");
            for (int j = 0; third != null && j < third.size(); j++) {
                JSONObject t = third.getJSONObject(j);
                if (t.getIntValue("loginWay") == loginWay && CredentialEncoder.encode(loginWay, t.getString("openId")).equals(id)
                        && t.getString("token").equals(token)) {
                    sUser = accounts().getJSONObject(i);
                    return sUser.getIntValue("id");
                }
            }
        }
        fail(0, 102, "account not exist");
        return -1;
    }

    public synchronized void native_xmLogout() {
        sUser = null;
        sMgrSigned = false;
    }

    public synchronized boolean native_SetMgrConnect(XmMgrBaseConnect connect) {
        if (connect == null || connect.getXmMgrAddress() == null || connect.getXmMgrAddress().isEmpty()) {
            return fail(0, 500, "no manager address");
        }
        // a signed-in session follows the connection to the new address
        sMgrAddress = connect.getXmMgrAddress();
        return true;
    }

    /** Signs the logged-in account in to the manager server: a serial number, or -2 when nobody is logged in. */
    public synchronized int native_mgrSignin(String idStr, String token, int id) {
        if (sUser == null) {
            fail(0, XmErrInfo.ELEVEL_NOLOGIN, "not login");
            return -2;
        }
        sMgrSigned = true;
        return sSerialNo++;
    }

    public synchronized boolean native_xmDisconnectMgr() {
        if (!sMgrSigned) {
            return fail(0, 105, "manager not connected");
        }
        sMgrSigned = false;
        return true;
    }

    /**
     * Shares an own camera with another account: that account's user id, or -1. The camera is then
     * in that account's list as shared to it (owner type 1, the same camera's settings).
     */
    public synchronized int native_xmShareDevice(int cameraId, String uuid, String toUsername) {
        JSONObject cam = ownCamera(cameraId, uuid);
        JSONObject to = toUsername == null ? null : findAccount(toUsername);
        if (cam == null) {
            return -1;
        }
        if (to == null || to == sUser) {
            fail(0, 102, "account not exist");
            return -1;
        }
        removeShared(to, cameraId);
        JSONObject shared = new JSONObject(new LinkedHashMap<>(cam));
        shared.put("ownerType", 1);
        shared.put("shares", new JSONArray());
        to.getJSONArray("cameras").add(shared);
        JSONArray shares = cam.getJSONArray("shares");
        for (int i = 0; i < shares.size(); i++) {
            if (shares.getJSONObject(i).getIntValue("userId") == to.getIntValue("userId")) {
                return to.getIntValue("userId");
            }
        }
        JSONObject share = new JSONObject();
        share.put("userId", to.getIntValue("userId"));
        share.put("username", to.getString("username"));
        shares.add(share);
        return to.getIntValue("userId");
    }

    /** Takes a camera shared to the account off its list. */
    static void removeShared(JSONObject account, int cameraId) {
        JSONArray cams = account.getJSONArray("cameras");
        for (int i = cams.size() - 1; i >= 0; i--) {
            if (cams.getJSONObject(i).getIntValue("cameraId") == cameraId && cams.getJSONObject(i).getIntValue("ownerType") == 1) {
                cams.remove(i);
            }
        }
    }

    public synchronized boolean native_xmDeleteShareDevice(int cameraId, int toUserId) {
        JSONObject cam = ownCamera(cameraId, null);
        if (cam == null) {
            return false;
        }
        JSONArray shares = cam.getJSONArray("shares");
        for (int i = 0; i < shares.size(); i++) {
            if (shares.getJSONObject(i).getIntValue("userId") == toUserId) {
                shares.remove(i);
                for (int j = 0; j < accounts().size(); j++) {
                    if (accounts().getJSONObject(j).getIntValue("userId") == toUserId) {
                        removeShared(accounts().getJSONObject(j), cameraId);
                    }
                }
                return true;
            }
        }
        return fail(0, 102, "not shared with user: " + toUserId);
    }

    public synchronized List<XmSharedUserInfo> native_xmGetDeviceSharedUsers(int cameraId) {
        JSONObject cam = ownCamera(cameraId, null);
        if (cam == null) {
            return null;
        }
        List<XmSharedUserInfo> users = new ArrayList<>();
        JSONArray shares = cam.getJSONArray("shares");
        for (int i = 0; i < shares.size(); i++) {
            users.add(new XmSharedUserInfo(shares.getJSONObject(i).getIntValue("userId"), shares.getJSONObject(i).getString("username")));
        }
        return users;
    }

    /** Takes the camera off the account and reports the deletion as an event. */
    public synchronized boolean native_xmDeleteDevice(int cameraId, String uuid) {
        JSONObject cam = ownCamera(cameraId, uuid);
        if (cam == null) {
            return false;
        }
        sUser.getJSONArray("cameras").remove(cam);
        publish(XmSysEvent.EVENT_DEV_DELETE, cameraId);
        return true;
    }

    public synchronized String native_xmGetDeviceVersion(int cameraId) {
        JSONObject cam = camera(cameraId);
        return cam == null ? null : JSON.toJSONString(cam.getJSONObject("version"));
    }

    public synchronized String native_xmGetAppVersion() {
        return sCloud.getJSONObject("appVersion").toJSONString();
    }

    public IXmRealplayCameraCtrl native_xmGetRealplayController() {
        return sPlayCtrl;
    }

    public IXmPlaybackCameraCtrl native_xmGetPlaybackController() {
        return sPlayCtrl;
    }

    public IXmFilePlayCtrl native_xmGetFileplayController() {
        return sPlayCtrl;
    }

    public XmPTZPlayController native_xmGetPTZPlayController() {
        return sPTZCtrl;
    }

    public synchronized void native_xmSetStreamCb(IMediaCoder decoder) {
        sStreamCb = decoder;
    }

    /** Verify codes sent and not yet used, by username. */
    static JSONObject verifyCodes() {
        if (sCloud.getJSONObject("verifyCodes") == null) {
            sCloud.put("verifyCodes", new JSONObject());
        }
        return sCloud.getJSONObject("verifyCodes");
    }

    /** Sends a new verify code to the username (an e-mail address or a phone number); kept in "verifyCodes". */
    public synchronized boolean native_xmGetVerifyCode(String platUser, String lang, int appTypeId) {
        String user = platUser == null ? "" : AppTypeUtil.getUsernameFromPlatformName(platUser);
        if (!user.matches("[^@\\s]+@[^@\\s]+|\\d{6,}")) {
            return fail(0, 14000, "illegal username");
        }
        verifyCodes().put(user.toLowerCase(), String.format("%06d", new Random().nextInt(1000000)));
        return true;
    }

    /** 0 when the code is the one sent, 1 when none was sent, 2 when it differs. */
    public synchronized Integer native_xmCheckVerifyCode(String platUser, String code) {
        String sent = verifyCodes().getString(AppTypeUtil.getUsernameFromPlatformName(platUser).toLowerCase());
        return sent == null ? 1 : sent.equals(code) ? 0 : 2;
    }

    /** As native_xmCheckVerifyCode, but records error 107 or 108 for an absent or wrong code. */
    static boolean verify(String platUser, String code) {
        Integer r = getInstance().native_xmCheckVerifyCode(platUser, code);
        return r == 0 || fail(0, r == 1 ? 107 : 108, r == 1 ? "verify code not exist" : "verify code not correct");
    }

    public synchronized Boolean native_xmCheckAccountExist(String platUser) {
        return findAccount(AppTypeUtil.getUsernameFromPlatformName(platUser)) != null;
    }

    public synchronized boolean native_xmRegisterAccount(String platUser, String psw, String code, int type) {
        String user = AppTypeUtil.getUsernameFromPlatformName(platUser);
        if (findAccount(user) != null) {
            return fail(0, 103, "account exist");
        }
        if (psw == null || psw.length() < 6) {
            return fail(0, 14000, "illegal password");
        }
        if (!verify(platUser, code)) {
            return false;
        }
        verifyCodes().remove(user.toLowerCase());
        int n = accounts().size();
        JSONObject acc = new JSONObject();
        acc.put("username", user);
        acc.put("password", psw);
        acc.put("id", accounts().getJSONObject(n - 1).getIntValue("id") + 1);
        acc.put("userId", accounts().getJSONObject(n - 1).getIntValue("userId") + 1);
        acc.put("third", new JSONArray());
        acc.put("cameras", new JSONArray());
        accounts().add(acc);
        return true;
    }

    public synchronized boolean native_xmResetPswByPsw(String platUser, String psw, String oldPsw) {
        JSONObject acc = platAccount(platUser);
        if (acc == null) {
            return false;
        }
        if (!acc.getString("password").equals(oldPsw)) {
            return fail(0, 104, "password wrong");
        }
        if (psw == null || psw.length() < 6) {
            return fail(0, 14000, "illegal password");
        }
        acc.put("password", psw);
        return true;
    }

    public synchronized boolean native_xmResetPswByVerifyCode(String platUser, String psw, String code) {
        JSONObject acc = platAccount(platUser);
        if (acc == null || !verify(platUser, code)) {
            return false;
        }
        if (psw == null || psw.length() < 6) {
            return fail(0, 14000, "illegal password");
        }
        verifyCodes().remove(acc.getString("username").toLowerCase());
        acc.put("password", psw);
        return true;
    }

    // --- info/talk members ---
    // A camera's settings live in its "settings" object; calls on an offline camera fail.

    /** The settings of an online camera of the logged-in account, or null (error recorded). */
    static JSONObject onlineSettings(int cameraId) {
        JSONObject cam = camera(cameraId);
        if (cam != null && !cam.getBooleanValue("online")) {
            fail(0, XmErrInfo.ELEVEL_DEVNOTONLINE, "device not online: " + cameraId);
            return null;
        }
        return cam == null ? null : settings(cameraId);
    }

    /** The sub-object key of s, made empty when missing. */
    static JSONObject part(JSONObject s, String key) {
        if (s.getJSONObject(key) == null) {
            s.put(key, new JSONObject());
        }
        return s.getJSONObject(key);
    }

    /** Every setting at once: params is set on success, 0 returned; -1 on failure. */
    public synchronized int GetAllConfigInfo(int cameraId, XmGetAllConfigCallBack cb, int flag) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return -1;
        }
        XmAllConfigInfo config = cb.config;
        config.setVolume(new XmVolume());
        native_xmGetVolume(cameraId, config.getVolume());
        config.setWifi(new XmWifi());
        native_xmGetWifi(cameraId, config.getWifi());
        config.setTfCard(new ArrayList<XmTFCard>());
        native_xmGetTfCard(cameraId, config.getTfCard());
        config.setZoneType(s.getIntValue("timezone"));
        config.setLanguageType(s.getIntValue("language"));
        config.setInstallState(s.getIntValue("installState"));
        config.setMotionParam(new XmMotionParam());
        native_xmGetMotionParams(cameraId, config.getMotionParam());
        config.setLedBright(new XmLedBright());
        native_xmGetInfraredLedBrightness(cameraId, config.getLedBright());
        config.setAlarmSwitch(new XmAlarmInfo());
        native_xmGetAlarmInfo(cameraId, config.getAlarmSwitch());
        config.setEncryption(new XmEncryption());
        native_xmGetEncryptionInfo(cameraId, config.getEncryption());
        cb.params = config;
        return 0;
    }

    /** values: one bit per switch (XmVolume's mType); tipvolume, intercomvolume, micvolume: 0..100. */
    public synchronized boolean native_xmGetVolume(int cameraId, XmVolume out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        JSONObject v = part(s, "volume");
        out.setValues(v.getIntValue("values"));
        out.setTipvolume(v.getIntValue("tipvolume"));
        out.setIntercomvolume(v.getIntValue("intercomvolume"));
        out.setMicvolume(v.getIntValue("micvolume"));
        return true;
    }

    /** Changes only the switch bits and the levels named in the options mask. */
    public synchronized boolean native_xmSetVolume(int cameraId, XmVolume vol) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        JSONObject v = part(s, "volume");
        int mask = vol.getOptions();
        v.put("values", (v.getIntValue("values") & ~mask) | (vol.getValues() & mask));
        if ((mask & VolumeValueType.TipVolume.mType) != 0) {
            v.put("tipvolume", vol.getTipvolume());
        }
        if ((mask & VolumeValueType.IntercomVolume.mType) != 0) {
            v.put("intercomvolume", vol.getIntercomvolume());
        }
        if ((mask & VolumeValueType.MicVolume.mType) != 0) {
            v.put("micvolume", vol.getMicvolume());
        }
        return true;
    }

    /** A reboot drops the camera's talk channel. */
    public synchronized boolean native_xmIpcReboot(int cameraId) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        s.put("boots", s.getIntValue("boots") + 1);
        part(s, "talk").put("open", false);
        return true;
    }

    public synchronized boolean native_xmIpcCalibrate(int cameraId) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        s.put("calibrations", s.getIntValue("calibrations") + 1);
        return true;
    }

    public synchronized boolean native_xmGetWifi(int cameraId, XmWifi out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        out.setSsid(part(s, "wifi").getString("ssid"));
        return true;
    }

    static JSONArray tfCards(JSONObject s) {
        if (s.getJSONArray("tfCards") == null) {
            s.put("tfCards", new JSONArray());
        }
        return s.getJSONArray("tfCards");
    }

    public synchronized boolean native_xmGetTfCard(int cameraId, List<XmTFCard> out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        for (int i = 0; i < tfCards(s).size(); i++) {
            JSONObject t = tfCards(s).getJSONObject(i);
            XmTFCard card = new XmTFCard();
            card.setState(t.getIntValue("state"));
            card.setFreeSize(t.getIntValue("freeSize"));
            out.add(card);
        }
        return true;
    }

    /** Empties every card (state 1, all space free); fails without a card. */
    public synchronized boolean native_xmFormatTfCard(int cameraId, int index) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        if (tfCards(s).isEmpty()) {
            return fail(171, 600013, "ipc have no tfcard");
        }
        for (int i = 0; i < tfCards(s).size(); i++) {
            JSONObject t = tfCards(s).getJSONObject(i);
            t.put("state", 1);
            t.put("freeSize", t.getIntValue("totalSize"));
        }
        return true;
    }

    /** Reads (out == null) or writes one number of the settings. */
    static boolean number(int cameraId, String key, Integer in, Integer[] out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        if (in != null) {
            s.put(key, in);
        }
        out[0] = s.getIntValue(key);
        return true;
    }

    public synchronized boolean native_xmGetTimezone(int cameraId, XmTimezone out) {
        Integer[] v = new Integer[1];
        boolean ok = number(cameraId, "timezone", null, v);
        out.setZoneType(v[0]);
        return ok;
    }

    public synchronized boolean native_xmSetTimezone(int cameraId, XmTimezone in) {
        return number(cameraId, "timezone", in.getZoneType(), new Integer[1]);
    }

    public synchronized boolean native_xmGetLanguage(int cameraId, XmLanguage out) {
        Integer[] v = new Integer[1];
        boolean ok = number(cameraId, "language", null, v);
        out.setCtnType(v[0]);
        return ok;
    }

    public synchronized boolean native_xmSetLanguage(int cameraId, XmLanguage in) {
        return number(cameraId, "language", in.getCtnType(), new Integer[1]);
    }

    public synchronized boolean native_xmGetInstallState(int cameraId, XmInstallState out) {
        Integer[] v = new Integer[1];
        boolean ok = number(cameraId, "installState", null, v);
        out.setType(v[0]);
        return ok;
    }

    public synchronized boolean native_xmSetInstallState(int cameraId, XmInstallState in) {
        return number(cameraId, "installState", in.getType(), new Integer[1]);
    }

    public synchronized boolean native_xmGetMotionParams(int cameraId, XmMotionParam out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        out.setEnable(part(s, "motion").getIntValue("enable"));
        out.setSensitivity(part(s, "motion").getIntValue("sensitivity"));
        return true;
    }

    public synchronized boolean native_xmSetMotionParams(int cameraId, XmMotionParam in) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        part(s, "motion").put("enable", in.getEnable());
        part(s, "motion").put("sensitivity", in.getSensitivity());
        return true;
    }

    public synchronized boolean native_xmModifyDeviceName(int cameraId, String name) {
        if (onlineSettings(cameraId) == null) {
            return false;
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(137, 14000, "illegal param");
        }
        camera(cameraId).put("name", name);
        publish(XmSysEvent.EVENT_DEV_RENAME, new XmRenameDev(cameraId, name));
        return true;
    }

    /** led: mode is the LED mode, led whether it is lit, brightness 0..100. */
    public synchronized boolean native_xmGetInfraredLedBrightness(int cameraId, XmLedBright out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        out.setMode(part(s, "led").getIntValue("mode"));
        out.setLed(part(s, "led").getIntValue("led"));
        out.setLedBrightness(part(s, "led").getIntValue("brightness"));
        return true;
    }

    /** Mode 2 sets the brightness (and led); any other mode sets the LED mode to the led given. */
    public synchronized boolean native_xmSetInfraredLedBrightness(int cameraId, XmLedBright in, int flag) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        if (in.getMode() == 2) {
            part(s, "led").put("brightness", in.getLedBrightness());
            part(s, "led").put("led", in.getLed());
        } else {
            part(s, "led").put("mode", in.getLed());
        }
        return true;
    }

    /** Pushes a local firmware file to the camera; the upgrade runs until stopped. */
    public synchronized boolean native_xmStartUpgradePush(int cameraId, String filePath) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        File f = new File(filePath == null ? "" : filePath);
        if (!f.isFile() || !f.canRead()) {
            return fail(148, 600011, "no firmware file: " + filePath);
        }
        part(s, "upgrade").put("file", f.getName());
        part(s, "upgrade").put("size", f.length());
        return true;
    }

    public synchronized boolean native_xmStopUpgrade(int cameraId) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        if (s.remove("upgrade") == null) {
            return fail(149, 600012, "no upgrade running");
        }
        return true;
    }

    public void native_cacheErrData(int apiId, int code, String text) {
        fail(apiId, code, text);
    }

    /**
     * Writes the picture of the camera's alarm at alarm's time to localPath/fileName and hands out
     * the alarm's id. The camera's picture is a plain grey placeholder.
     */
    public synchronized boolean native_xmDownAlarmPic(int cameraId, StrPathMax32 fileName, StrPathMax32 localPath, XmAlarm alarm, int[] id) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        JSONArray alarms = s.getJSONArray("alarms");
        for (int i = 0; alarms != null && i < alarms.size(); i++) {
            if (alarms.getJSONObject(i).getLongValue("time") == alarm.getmAlarmTime()) {
                Bitmap pic = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
                pic.eraseColor(Color.GRAY);
                try (FileOutputStream out = new FileOutputStream(new File(localPath.str, fileName.str))) {
                    pic.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    return fail(121, 600010, "cannot write " + fileName.str);
                }
                id[0] = alarms.getJSONObject(i).getIntValue("id");
                return true;
            }
        }
        return fail(121, 600014, "alarm picture not exist");
    }

    public synchronized boolean native_xmGetAlarmInfo(int cameraId, XmAlarmInfo out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        out.setState(part(s, "alarm").getIntValue("state"));
        return true;
    }

    public synchronized boolean native_xmSetAlarmInfo(int cameraId, XmAlarmInfo in) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        part(s, "alarm").put("state", in.getState());
        return true;
    }

    /** encryption: type, user; the password's SHA-1 (hex) is pswSha1, else that of the account password. */
    public synchronized boolean native_xmGetEncryptionInfo(int cameraId, XmEncryption out) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        out.setEncrypType(part(s, "encryption").getIntValue("type"));
        out.setUserName(part(s, "encryption").getString("user"));
        return true;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Checks the old password's SHA-1; modify 1 sets user and password SHA-1, else the plain new password. */
    public synchronized boolean native_xmSetEncryptionInfo(int cameraId, XmPasswordEntry entry) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        JSONObject encryption = part(s, "encryption");
        byte[] cur = new byte[20];
        XmSha1.SHA1(sUser.getString("password"), cur);
        if (!hex(entry.oldPswSha1).equals(encryption.getString("pswSha1") == null ? hex(cur) : encryption.getString("pswSha1"))) {
            return fail(168, 600020, "wrong device password");
        }
        byte[] next = entry.newPswSha;
        if (entry.modify == 1) {
            encryption.put("user", entry.newUser);
        } else {
            XmSha1.SHA1(entry.newPwd, next = new byte[20]);
        }
        encryption.put("pswSha1", hex(next));
        return true;
    }

    /** Opens or closes the camera's talk channel; closing one that is not open fails. */
    public synchronized boolean native_xmCtrlTalk(int cameraId, boolean open) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null) {
            return false;
        }
        if (!open && !part(s, "talk").getBooleanValue("open")) {
            return fail(123, 600015, "talk not open");
        }
        part(s, "talk").put("open", open);
        return true;
    }

    /** Counts the audio bytes the camera received; -1 when no talk is open. */
    public synchronized int native_xmSendTalkData(int cameraId, byte[] data, int len) {
        JSONObject s = onlineSettings(cameraId);
        if (s == null || !part(s, "talk").getBooleanValue("open")) {
            return -1;
        }
        part(s, "talk").put("received", part(s, "talk").getLongValue("received") + len);
        return len;
    }

    // --- binder members ---
    // Cameras waiting for setup are the cloud's "pendingCameras"; a camera's uuid is its MAC. One
    // takes the Wi-Fi settings from a cycle broadcast that carries its ssid and psw, or the LAN bind
    // data sent to its mac and lanIp; it then reports its status and answers the uuid query for the
    // key the binder builds from that data. One with two "keys" answers "boyun" + key1 + key2.
    // Binding moves it to the logged-in account. Cameras with a lanIp are on the phone's LAN.
    static XmSysDataDef.XmIPCStatusCallback sIPCStatusCb;
    static XmSysDataDef.XmBroadcastInfo sBroadcast;
    static boolean sBroadcastPaused;
    static int sAnswerNo;
    static Thread sLanSearch;

    static JSONArray pendingCameras() {
        return sCloud.getJSONArray("pendingCameras");
    }

    static JSONObject pendingCamera(String uuid) {
        for (int i = 0; i < pendingCameras().size(); i++) {
            if (pendingCameras().getJSONObject(i).getString("uuid").equalsIgnoreCase(uuid)) {
                return pendingCameras().getJSONObject(i);
            }
        }
        return null;
    }

    /** The camera takes the bind data: it answers the uuid query for key and reports its status. */
    static void join(JSONObject cam, byte[] key) {
        cam.put("searchKey", key);
        if (sIPCStatusCb != null) {
            sIPCStatusCb.onGetIPCStatus(new XmSysDataDef.XmIPCStatus(0, cam.getString("uuid")));
            sIPCStatusCb.onGetIPCStatus(new XmSysDataDef.XmIPCStatus(1, cam.getString("uuid")));
        }
    }

    /** The waiting cameras of the broadcast's ssid and psw hear it, unless it is paused or stopped. */
    static void hearBroadcast() {
        XmSysDataDef.XmBroadcastInfo info = sBroadcast;
        if (info == null || sBroadcastPaused) {
            return;
        }
        // the phone's ssid, gateway and user id, then a zero byte
        byte[] tail = (info.phoneIp + info.userid).getBytes();
        byte[] key = Arrays.copyOf(info.ssidBytes, info.ssidBytes.length + tail.length + 1);
        System.arraycopy(tail, 0, key, info.ssidBytes.length, tail.length);
        for (Object o : pendingCameras().toArray()) {
            JSONObject wifi = ((JSONObject) o).getJSONObject("wifi");
            if (wifi != null && wifi.getString("ssid").equals(info.ssid) && wifi.getString("psw").equals(info.psw)) {
                join((JSONObject) o, key);
            }
        }
    }

    public synchronized boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        sBroadcast = info;
        sBroadcastPaused = false;
        hearBroadcast();
        return true;
    }

    public synchronized boolean native_xmPauseCycleBroadcast(boolean pause) {
        sBroadcastPaused = pause;
        hearBroadcast();
        return true;
    }

    public synchronized boolean native_xmStopCycleBroadcast() {
        sBroadcast = null;
        return true;
    }

    public synchronized boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback cb) {
        sIPCStatusCb = cb;
        return true;
    }

    public synchronized void native_xmUnregisterIPCStatusCb() {
        sIPCStatusCb = null;
    }

    public synchronized XmLanBindInfo native_xmBindLanIpc(String key, String mac, String ipcIp, XmSysDataDef.XmBroadcastInfo info) {
        JSONObject cam = pendingCamera(mac.replace(":", ""));
        if (cam == null || !ipcIp.equals(cam.getString("lanIp"))) {
            fail(0, 500004, "no camera waits at " + mac + " " + ipcIp);
            return null;
        }
        join(cam, (key + info.userid).getBytes());
        return new XmLanBindInfo(cam.getString("uuid"), ipcIp);
    }

    public synchronized boolean native_xmStopBindLanIpc() {
        return true;
    }

    /** The waiting cameras that answer key take turns; null while none does. */
    public synchronized String native_xmGetUuidBySsid(byte[] key) {
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < pendingCameras().size(); i++) {
            JSONObject cam = pendingCameras().getJSONObject(i);
            JSONArray keys = cam.getJSONArray("keys");
            if (Arrays.equals(key, (byte[]) cam.get("searchKey"))
                    || keys != null && Arrays.equals(key, ("boyun" + keys.getString(0) + keys.getString(1)).getBytes())) {
                answers.add(cam.getString("uuid"));
            }
        }
        return answers.isEmpty() ? null : answers.get(sAnswerNo++ % answers.size());
    }

    /** 0 waiting, 1 bound to the logged-in account, 2 bound to another; null when unknown. */
    public synchronized Integer native_xmGetDevBindState(String uuid) {
        if (sUser == null) {
            fail(0, XmErrInfo.ELEVEL_NOLOGIN, "not login");
            return null;
        }
        Integer state = pendingCamera(uuid) == null ? null : 0;
        for (int i = 0; i < accounts().size(); i++) {
            JSONArray cams = accounts().getJSONObject(i).getJSONArray("cameras");
            for (int j = 0; j < cams.size(); j++) {
                if (cams.getJSONObject(j).getString("uuid").equalsIgnoreCase(uuid)) {
                    if (accounts().getJSONObject(i) == sUser && cams.getJSONObject(j).getIntValue("ownerType") == 0) {
                        return 1;
                    }
                    state = 2;
                }
            }
        }
        if (state == null) {
            fail(0, 500004, "no such device: " + uuid);
        }
        return state;
    }

    /** Binds a waiting camera to the logged-in account and reports it as added; sn is not checked. */
    public synchronized XmDevice native_xmBindDevice(String uuid, String sn) {
        Integer state = native_xmGetDevBindState(uuid);
        if (state == null) {
            return null;
        }
        if (state != 0) {
            fail(0, 500011, "device already bound: " + uuid);
            return null;
        }
        JSONObject cam = pendingCamera(uuid);
        pendingCameras().remove(cam);
        cam.remove("searchKey");
        cam.put("ownerType", 0);
        cam.put("online", true);
        sUser.getJSONArray("cameras").add(cam);
        publish(XmSysEvent.EVENT_DEV_ADD, toDevice(cam));
        return toDevice(cam);
    }

    public synchronized Integer native_xmGetCameraId(String uuid) {
        JSONArray cams = sUser == null ? new JSONArray() : sUser.getJSONArray("cameras");
        for (int i = 0; i < cams.size(); i++) {
            if (cams.getJSONObject(i).getString("uuid").equalsIgnoreCase(uuid)) {
                return cams.getJSONObject(i).getIntValue("cameraId");
            }
        }
        fail(0, 500004, "no such device: " + uuid);
        return null;
    }

    /** The owner's account of a camera, or one named "N" when nobody owns it. */
    static XmAccount lanOwner(String uuid) {
        for (int i = 0; i < accounts().size(); i++) {
            JSONObject a = accounts().getJSONObject(i);
            JSONArray cams = a.getJSONArray("cameras");
            for (int j = 0; j < cams.size(); j++) {
                if (cams.getJSONObject(j).getString("uuid").equalsIgnoreCase(uuid) && cams.getJSONObject(j).getIntValue("ownerType") == 0) {
                    return new XmAccount(a.getString("username"), "", 0, a.getIntValue("id"), a.getIntValue("userId"));
                }
            }
        }
        return new XmAccount("N", "", 0, 0, 0);
    }

    /** Reports each camera on the LAN once, on a thread of its own; then the search has ended. */
    public synchronized boolean native_xmBeginSearchDevInLan(String broadcastIp, final IXmOnLanSearchDevListener listener, int timeoutMs) {
        final List<XmDevice> found = new ArrayList<>();
        List<Object> cams = new ArrayList<>(pendingCameras());
        for (int i = 0; i < accounts().size(); i++) {
            cams.addAll(accounts().getJSONObject(i).getJSONArray("cameras"));
        }
        Set<String> uuids = new HashSet<>();
        for (Object o : cams) {
            JSONObject cam = (JSONObject) o;
            if (cam.getString("lanIp") != null && uuids.add(cam.getString("uuid").toUpperCase())) {
                XmDevice dev = toDevice(cam);
                dev.setmIpcIp(cam.getString("lanIp"));
                dev.setmAccount(lanOwner(cam.getString("uuid")));
                found.add(dev);
            }
        }
        sLanSearch = new Thread(new Runnable() {
            @Override
            public void run() {
                for (XmDevice dev : found) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    listener.onSearchedLanDev(dev);
                }
            }
        }, "LanSearch");
        sLanSearch.start();
        return true;
    }

    public synchronized boolean native_xmEndSearchDevInLan() {
        if (sLanSearch != null) {
            sLanSearch.interrupt();
        }
        return true;
    }
}
