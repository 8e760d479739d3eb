/*
 * Keeps one camera's settings and runs its device commands, each as a background task through
 * NetAsyncTask whose result reaches a listener. Most getters first call xmGetAllConfigInfo, which
 * loads a full snapshot into mAllConfigInfo once, lets concurrent callers wait on the same fetch,
 * and after three failed fetches stops trying; with a loaded snapshot the getter answers from it,
 * otherwise it falls back to its _single method, which serves a stored value or runs one native
 * query. Most setters check a permission, refuse while the same operation is still running, and on
 * success update the snapshot or the volume and LED caches and notify listeners registered per
 * XmInfoCacheState. Answers from a cache reach the listener on the caller's thread and all others
 * on a worker thread, and the reset methods clear the caches without notifying anyone.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmVolume.ExtraType;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.FileUtils;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.async.NetAsyncTask;
import com.nordaren.utils.async.NetAsyncTask.NetFutureTask;
import com.nordaren.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmInfoManager extends XmBaseDevManager implements IXmInfoManager {

    /**
     * Switch, extra-switch and level maps decoded from the camera's volume word. Only
     * refreshVolumeCaches fills them, after a successful volume set; xmGetVolumeState_single and
     * the breath-light and PTZ _single getters answer from them while they are non-null.
     */
    HashMap<TipVolumeType, Boolean> mSwitchs = null;
    HashMap<XmVolume.ExtraType, Boolean> mExtraSwitchs = null;
    HashMap<VolumeValueType, Integer> mVolumValues = null;
    /**
     * Last LED reading, filled by xmGetBrightness_single and refreshLedBright and read only by
     * xmGetBrightness_single; the snapshot keeps its own LED value beside it.
     */
    XmLedBright mLedBright = null;
    /**
     * Snapshot of the camera's whole configuration. xmGetAllConfigInfo fills it with setAll,
     * setters and some _single getters update single fields, and xmResetCacheStates replaces the
     * object, so a task still running at that moment writes into the new one.
     */
    XmAllConfigInfo mAllConfigInfo = new XmAllConfigInfo();
    /**
     * True once a fetch has delivered params; while true, xmGetAllConfigInfo succeeds at once
     * without fetching. Only xmResetCacheStates sets it back to false.
     */
    boolean isUpdateFromAllConf = false;
    /**
     * Failed fetches since the last success. At 3 or more, xmGetAllConfigInfo reports an error at
     * once and starts no fetch until xmResetCacheStates sets it back to 0.
     */
    int mAllConfErrCount = 0;
    /**
     * One per camera. It guards the snapshot, isUpdateFromAllConf and mAllConfErrCount.
     */
    final Object SyncAllConfig = new Object();
    /**
     * One per camera like SyncAllConfig. It guards isGetTaskProcessing and
     * mAllQueryConfigListener.
     */
    final Object SyncTaskExecLock = new Object();
    NetFutureTask mGetAllConfigTask = null;
    /**
     * Callers waiting for the fetch in progress; the fetch worker answers each one and then clears
     * the list, all under SyncTaskExecLock.
     */
    List<OnXmSimpleListener> mAllQueryConfigListener = new ArrayList<OnXmSimpleListener>();
    /**
     * True from the moment a fetch is scheduled until its worker starts answering the waiting
     * callers.
     */
    boolean isGetTaskProcessing = false;
    /**
     * Each task field holds the latest future of one operation. A call whose field is non-null and
     * not yet done is refused with an error and returns false instead of starting a second task.
     */
    NetFutureTask mGetVolumeSwitchTask = null;

    /**
     * Shared by xmSetVolumeSwitch, xmSetVolumeSwitchAndValues, xmSetVolumeValues,
     * xmSetBreathLightState and xmSetPTZTrackSSwitchState, since all of them go through
     * xmSetVolumeSwitchAndValuesAndExtra; while one of them runs, the others are refused.
     */
    NetFutureTask mSetVolumeSwitchTask = null;
    NetFutureTask mRebootTask = null;
    NetFutureTask mCalibrateTask = null;
    /**
     * Last task of the chain of single-level sets; xmSetVolumeValue queues new tasks behind it
     * instead of refusing them.
     */
    private NetFutureTask mSetVolumeValueTask = null;
    NetFutureTask mGetWifiTask = null;
    NetFutureTask mFormatTFcardTask = null;
    NetFutureTask mGetTFcardTask = null;
    NetFutureTask mGetTimezoneTask = null;
    NetFutureTask mSetTimezoneTask = null;
    NetFutureTask mGetLanguageTask = null;
    NetFutureTask mSetLangTask = null;
    NetFutureTask mGetInstallStateTask = null;
    NetFutureTask mSetInstallStateTask = null;
    NetFutureTask mGetMotionTask = null;
    NetFutureTask mSetMotionTask = null;
    NetFutureTask mModifyTask = null;
    NetFutureTask mGetBrightTask = null;
    NetFutureTask mSetBrightTask = null;
    NetFutureTask mSetBrightModeTask = null;
    NetFutureTask mStartUpgradeTask = null;
    NetFutureTask mStopUpgradeTask = null;
    NetFutureTask mDownLoadAlarmTask = null;
    NetFutureTask mGetAlarmSwitchTask = null;
    NetFutureTask mSetAlarmSwitchTask = null;
    private NetFutureTask mGetPTZTrackSwitchTask = null;
    private NetFutureTask mGetEncryptionTask = null;
    private NetFutureTask mSetEncryptionTask = null;

    /**
     * Listener lists per cache state, guarded by this object's monitor. A list is created on the
     * first register for its state and stays in the map after it becomes empty.
     */
    private HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> mCacheStateListeners = new HashMap<>();

    public XmInfoManager(int cameraId) {
        super(cameraId);
    }

    /**
     * Drops the snapshot and every cache and re-enables the full-config fetch by clearing the
     * success flag and the failure count. Listeners are not notified and running tasks are not
     * stopped.
     */
    @Override
    public void xmResetCacheStates() {
        mAllConfigInfo = new XmAllConfigInfo();
        isUpdateFromAllConf = false;
        mAllConfErrCount = 0;
        mSwitchs = null;
        mExtraSwitchs = null;
        mVolumValues = null;
        mLedBright = null;
    }

    /**
     * Clears one cached item. VolumSwitchs clears only mSwitchs (mExtraSwitchs stays), VolumValues
     * only mVolumValues and LedBright only mLedBright, leaving the snapshot's volume and LED, so
     * the snapshot-based getters still answer from it. A snapshot field cleared here while
     * isUpdateFromAllConf stays true makes its getter report null: after
     * xmResetCacheState(Timezone), xmGetTimezoneType calls onSuc(null) without asking the camera.
     */
    @Override
    public void xmResetCacheState(XmInfoCacheState state) {
        switch (state) {
            case VolumSwitchs:
                mSwitchs = null;
                break;
            case VolumValues:
                mVolumValues = null;
                break;
            case InstallState:
                mAllConfigInfo.setInstallState(null);
                break;
            case WifiInfo:
                mAllConfigInfo.setWifi(null);
                break;
            case Language:
                mAllConfigInfo.setLanguageType(null);
                break;
            case Timezone:
                mAllConfigInfo.setZoneType(null);
                break;
            case TfCardInfo:
                mAllConfigInfo.setTfCard(null);
                break;
            case LedBright:
                mLedBright = null;
                break;
            case AlarmSwitch:
                mAllConfigInfo.setAlarmSwitch(null);
                break;
            case MotionParam:
                mAllConfigInfo.setMotionParam(null);
                break;
            case Encryption:
                mAllConfigInfo.setEncryption(null);
                break;
            // ALL also clears the fetch flag and failure count; states not listed here are
            // ignored.
            case ALL:
                xmResetCacheStates();
                break;
            default:
        }
    }

    /**
     * Makes sure the snapshot is loaded, then calls onSuc or onErr, and always returns true. A
     * loaded snapshot or a failure count of 3 or more is answered at once on the caller's thread;
     * during a running fetch the listener is queued and answered later by that fetch's worker.
     */
    @Override
    public boolean xmGetAllConfigInfo(@NonNull final OnXmSimpleListener listener) {
        synchronized (SyncAllConfig) {
            // Fast path taken before SyncTaskExecLock, so once the snapshot is loaded callers do
            // not wait behind a fetch worker that is still answering its listeners.
            if (isUpdateFromAllConf) {
                listener.onSuc();
                return true;
            }

            // Example: three fetches in a row fail, the count reaches 3, and every later call gets
            // this fixed error with no fetch; getters other than xmGetVolumeState then fall back
            // to their _single query.
            if (mAllConfErrCount >= 3) {
                listener.onErr(new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!"));
                return true;
            }
        }

        // SyncTaskExecLock decides which caller schedules the fetch. It is taken first with
        // SyncAllConfig inside it, while the worker takes the two locks one after the other and
        // never nests them.
        synchronized (SyncTaskExecLock) {

            // A fetch is already in flight, so the listener just waits for that worker to answer
            // it.
            if (isGetTaskProcessing) {
                mAllQueryConfigListener.add(listener);
                return true;
            }

            // Checked again because a fetch may have finished between the first check and taking
            // this lock; without it the listener would trigger a second, needless fetch.
            synchronized (SyncAllConfig) {
                if (isUpdateFromAllConf) {
                    listener.onSuc();
                    return true;
                }
                mAllQueryConfigListener.add(listener);
            }


            // Set before the lock is released, so any caller arriving from now on queues instead
            // of starting its own fetch.
            isGetTaskProcessing = true;
        }


        // The worker fills a fresh XmAllConfigInfo through XmGetAllConfigCallBack, and only a
        // fetch whose callback set params copies it into the snapshot with setAll.
        mGetAllConfigTask = NetAsyncTask.executeParall(new Runnable() {
            public void run() {

                ThreadUtil.setThreadCurName("GetAllConfigTask");

                XmAllConfigInfo config = new XmAllConfigInfo();

                XmGetAllConfigCallBack callBack = new XmGetAllConfigCallBack(config);

                // Only a return of 0 takes this branch, where the callback's params decide
                // success; any other return is a failure handled in the else branch.
                if (mApi.GetAllConfigInfo(mCameraId, callBack, 0) == 0) {

                    synchronized (SyncAllConfig) {

                        // A callback that delivered no params counts as a failure and empties the
                        // snapshot. Any other result is accepted and resets the failure count to 0.
                        if (callBack.params == null) {
                            mAllConfErrCount++;
                            mAllConfigInfo.setAll(null);
                        } else {
                            mAllConfErrCount = 0;
                            mAllConfigInfo.setAll(config);
                            isUpdateFromAllConf = true;
                        }
                    }

                    // Waiting listeners are called while SyncTaskExecLock is held, so an
                    // xmGetAllConfigInfo call on another thread that does not return from the fast
                    // path blocks until this loop ends. Each waiter gets onSuc if the snapshot is
                    // now valid and otherwise the error from mSys.xmGetErrInfo().
                    synchronized (SyncTaskExecLock) {
                        isGetTaskProcessing = false;
                        for (OnXmSimpleListener l : mAllQueryConfigListener) {
                            if (isUpdateFromAllConf) {
                                l.onSuc();
                            } else {
                                l.onErr(mSys.xmGetErrInfo());
                            }
                        }
                        mAllQueryConfigListener.clear();
                    }

                    // Returning here keeps the notification block below for the failed native call
                    // alone.
                    return;
                } else {
                    // Unlike the no-params case, a failed call keeps the previous snapshot until
                    // the third failure in a row: counts 1 and 2 leave it, count 3 calls
                    // setAll(null) and turns later calls into the fixed error.
                    synchronized (SyncAllConfig) {
                        mAllConfErrCount++;
                        if (mAllConfErrCount >= 3) {
                            mAllConfigInfo.setAll(null);
                        }
                    }
                }

                // Reached only after a non-zero native return; waiters are answered exactly as in
                // the branch above.
                synchronized (SyncTaskExecLock) {

                    isGetTaskProcessing = false;
                    for (OnXmSimpleListener l : mAllQueryConfigListener) {
                        if (isUpdateFromAllConf) {
                            l.onSuc();
                        } else {
                            l.onErr(mSys.xmGetErrInfo());
                        }
                    }

                    mAllQueryConfigListener.clear();
                }
            }
        });

        return true;
    }

    /**
     * Runs on the thread that changed the cache, usually a worker. Listeners get only the camera
     * id and must read the new value themselves. It calls a copy of the list, taken under the lock
     * that register and unregister hold.
     */
    final void notifyCacheStateChange(XmInfoCacheState state) {
        ArrayList<OnCacheStateChangedListener> l;
        synchronized (this) {
            l = mCacheStateListeners.containsKey(state) ? new ArrayList<>(mCacheStateListeners.get(state)) : null;
        }
        // A state never registered gives null and nothing is called; a registered state whose list
        // is empty calls nobody.
        if (l != null) {
            for (OnCacheStateChangedListener lis : l) {
                lis.onCacheStateChanged(mCameraId);
            }
        }
    }

    /**
     * Appends without a duplicate check, so a listener registered twice runs twice on each change.
     */
    @Override
    public synchronized void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener) {
        ArrayList<OnCacheStateChangedListener> l = mCacheStateListeners.get(state);
        if (l == null) {
            l = new ArrayList<>();
            l.add(listener);
            mCacheStateListeners.put(state, l);
        } else {
            l.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener if present; the emptied list stays in the map, and a
     * listener registered twice needs two calls.
     */
    @Override
    public synchronized void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener listener) {
        ArrayList<OnCacheStateChangedListener> l = mCacheStateListeners.get(state);
        if (l != null) {
            l.remove(listener);
        }
    }

    /**
     * Decodes a volume word into the three maps the caller supplies: each tip switch and
     * FollowAlarm is true when its mType bit is set in getValues(), and the three levels are
     * copied. Example: a word holding only the Welcome and FollowAlarm bits gives Welcome=true and
     * FollowAlarm=true in extraSwitchs, with every switch whose bit is absent false. Existing keys
     * are overwritten, and a null map or volum throws.
     */
    final void formatVolumesToMap(HashMap<TipVolumeType, Boolean> switchs, HashMap<VolumeValueType, Integer> volumValues, HashMap<XmVolume.ExtraType, Boolean> extraSwitchs, XmVolume volum) {
        switchs.put(TipVolumeType.StreamType, (volum.getValues() & TipVolumeType.StreamType.mType) > 0);
        switchs.put(TipVolumeType.Welcome, (volum.getValues() & TipVolumeType.Welcome.mType) > 0);
        switchs.put(TipVolumeType.NetConnect, (volum.getValues() & TipVolumeType.NetConnect.mType) > 0);
        switchs.put(TipVolumeType.DingDong, (volum.getValues() & TipVolumeType.DingDong.mType) > 0);
        switchs.put(TipVolumeType.SsidInput, (volum.getValues() & TipVolumeType.SsidInput.mType) > 0);
        switchs.put(TipVolumeType.PswErr, (volum.getValues() & TipVolumeType.PswErr.mType) > 0);
        switchs.put(TipVolumeType.UpgradeStart, (volum.getValues() & TipVolumeType.UpgradeStart.mType) > 0);
        switchs.put(TipVolumeType.NetConnectErr, (volum.getValues() & TipVolumeType.NetConnectErr.mType) > 0);
        switchs.put(TipVolumeType.UpgradeSuc, (volum.getValues() & TipVolumeType.UpgradeSuc.mType) > 0);
        switchs.put(TipVolumeType.DhcpErr, (volum.getValues() & TipVolumeType.DhcpErr.mType) > 0);
        switchs.put(TipVolumeType.BreathLightState, (volum.getValues() & TipVolumeType.BreathLightState.mType) > 0);
        // FollowAlarm comes from the same word as the tip switches, so one volume read also
        // carries the PTZ tracking switch.
        extraSwitchs.put(ExtraType.FollowAlarm, (volum.getValues() & ExtraType.FollowAlarm.mType) > 0);

        // The levels come from their own fields, not from the bit word.
        volumValues.put(VolumeValueType.TipVolume, volum.getTipvolume());
        volumValues.put(VolumeValueType.IntercomVolume, volum.getIntercomvolume());
        volumValues.put(VolumeValueType.MicVolume, volum.getMicvolume());
    }

    /**
     * After a set, reads the volume word and levels again from the camera, so that the snapshot
     * and the caches hold what the camera now has.
     */
    final void refreshVolumeCaches() {
        XmVolume volume = new XmVolume();
        // If the read fails, the old caches and snapshot volume stay as they were; both callers
        // notify their listeners either way.
        if (mApi.native_xmGetVolume(mCameraId, volume)) {
            HashMap<TipVolumeType, Boolean> switchs = new HashMap<>();
            HashMap<ExtraType, Boolean> extraSwitchs = new HashMap<>();
            HashMap<VolumeValueType, Integer> volumValues = new HashMap<>();
            formatVolumesToMap(switchs, volumValues, extraSwitchs, volume);
            mSwitchs = switchs;
            mExtraSwitchs = extraSwitchs;
            mVolumValues = volumValues;
            mAllConfigInfo.setVolume(volume);
        }
    }

    /**
     * After a set, reads the LED state again from the camera into mLedBright and the snapshot.
     */
    final void refreshLedBright() {
        XmLedBright led = new XmLedBright();
        // The notification below is sent even when this read fails and nothing changed.
        if (mApi.native_xmGetInfraredLedBrightness(mCameraId, led)) {
            mLedBright = led;
            mAllConfigInfo.setLedBright(led);
        }
        notifyCacheStateChange(XmInfoCacheState.LedBright);
    }

    /**
     * Answers from the snapshot's volume word when the snapshot is loaded, building new maps on
     * each call; a snapshot without volume gives onSuc(null, null).
     */
    @Override
    public boolean xmGetVolumeState(@NonNull final OnXmVolumeSwitchListener listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                listener.onErr(err);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    if (mAllConfigInfo.getVolume() == null) {
                        listener.onSuc(null, null);
                    } else {
                        // The maps built here are locals and are never cached.
                        HashMap<TipVolumeType, Boolean> switchs = new HashMap<>();
                        HashMap<ExtraType, Boolean> extraSwitchs = new HashMap<>();
                        HashMap<VolumeValueType, Integer> volumValues = new HashMap<>();
                        XmVolume volume = mAllConfigInfo.getVolume();
                        formatVolumesToMap(switchs, volumValues, extraSwitchs, volume);
                        listener.onSuc(switchs, volumValues);
                    }
                } else {
                    // Reached when isUpdateFromAllConf was reset after onSuc was issued.
                    xmGetVolumeState_single(listener);
                }
            }
        });
    }

    /**
     * The busy check comes before the cache, so even with mSwitchs filled a call made during a
     * running read is refused. The worker reports fresh maps but stores nothing, so mSwitchs still
     * comes only from refreshVolumeCaches.
     */
    public boolean xmGetVolumeState_single(@NonNull final OnXmVolumeSwitchListener listener) {

        if (mGetVolumeSwitchTask != null && !mGetVolumeSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(127L, 500001L, "task already running"));
            return false;
        }

        // After xmResetCacheState(VolumValues), mSwitchs can remain while mVolumValues is null,
        // and the listener then gets null levels.
        if (mSwitchs != null) {
            listener.onSuc(mSwitchs, mVolumValues);
            return true;
        }

        mGetVolumeSwitchTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetVolumeStateTask");
                XmVolume volume = new XmVolume();
                if (mApi.native_xmGetVolume(mCameraId, volume)) {
                    HashMap<TipVolumeType, Boolean> switchs = new HashMap<>();
                    HashMap<XmVolume.ExtraType, Boolean> extraSwitchs = new HashMap<>();
                    HashMap<VolumeValueType, Integer> volumValues = new HashMap<>();
                    XmInfoManager.this.formatVolumesToMap(switchs, volumValues, extraSwitchs, volume);
                    listener.onSuc(switchs, volumValues);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });


        return true;
    }

    /**
     * Same snapshot-then-_single pattern as the other getters, reading the BreathLightState bit of
     * the snapshot's volume word; a snapshot without volume gives onSuc(null).
     */
    @Override
    public boolean xmGetBreathLightState(final OnXmListener<Boolean> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                } else {
                    xmGetBreathLightState_single(listener);
                }
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    if (mAllConfigInfo.getVolume() == null) {
                        listener.onSuc(null);
                    } else {
                        XmVolume volume = mAllConfigInfo.getVolume();
                        // Tests the one bit directly instead of building the maps.
                        listener.onSuc((volume.getValues() & TipVolumeType.BreathLightState.mType) > 0);
                    }
                } else {
                    xmGetBreathLightState_single(listener);
                }
            }
        });

    }

    /**
     * Answers from mSwitchs when set, otherwise runs xmGetVolumeState_single and picks out the one
     * switch, so it shares that method's busy guard and refusal.
     */
    public boolean xmGetBreathLightState_single(final OnXmListener<Boolean> listener) {
        if (mSwitchs != null) {
            listener.onSuc(mSwitchs.get(TipVolumeType.BreathLightState));
            return true;
        }

        return xmGetVolumeState_single(new OnXmVolumeSwitchListener() {
            @Override
            public void onErr(XmErrInfo err) {
                listener.onErr(err);
            }

            @Override
            public void onSuc(HashMap<TipVolumeType, Boolean> switchs, HashMap<VolumeValueType, Integer> volumValues) {
                if (switchs != null) {
                    listener.onSuc(switchs.get(TipVolumeType.BreathLightState));
                } else {
                    listener.onSuc(null);
                }
            }
        });
    }

    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener listener, final boolean isOn) {
        // The mask sent names only this bit, so the other switches stay as they are.
        HashMap<TipVolumeType, Boolean> bsets = new HashMap<>();
        bsets.put(TipVolumeType.BreathLightState, isOn);
        return xmSetVolumeSwitch(listener, bsets);
    }

    /**
     * Wraps one switch in a one-entry map. Example: (DingDong, false) sends options holding only
     * DingDong.mType and values 0.
     */
    @Override
    public boolean xmSetVolumeSwitch(OnXmSimpleListener listener, TipVolumeType type, boolean isOn) {
        HashMap<TipVolumeType, Boolean> bsets = new HashMap<>();
        bsets.put(type, isOn);
        return xmSetVolumeSwitch(listener, bsets);
    }

    /**
     * Packs every switch into one bit word and sends it in a single native call. All three maps
     * null, or all three present and empty, succeeds without any call. The options mask names the
     * switches and levels listed, so the camera keeps every other one.
     */
    private boolean xmSetVolumeSwitchAndValuesAndExtra(@NonNull final OnXmSimpleListener listener, final HashMap<VolumeValueType, Integer> volumeValues,
                                                       final HashMap<TipVolumeType, Boolean> switchs,
                                                       final HashMap<ExtraType, Boolean> extraSwitchs) {
        // Every path into this method, the PTZ and breath-light setters included, is checked
        // against Set_VolumeSwitch.
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, mCameraId)) {
            listener.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }

        if (mSetVolumeSwitchTask != null && !mSetVolumeSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(128L, 500001L, "task already running"));
            return false;
        }

        if (volumeValues == null && switchs == null && extraSwitchs == null) {
            listener.onSuc();
            return true;
        }

        // Only the all-empty case with all three maps non-null counts here. xmSetVolumeSwitch with
        // an empty map passes null levels and null extras, matches neither check, and still sends
        // a native call with options 0.
        if (volumeValues != null && volumeValues.size() == 0
                && switchs != null && switchs.size() == 0
                && extraSwitchs != null && extraSwitchs.size() == 0) {
            listener.onSuc();
            return true;
        }

        mSetVolumeSwitchTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("SetVolumeStateTask");

                XmVolume volume = new XmVolume();

                // volumeParam collects the bits switched on, options every bit the caller named;
                // the three levels default to 0.
                int volumeParam = 0;

                int tipVolume = 0, micVolume = 0, intercomVolume = 0;
                int options = 0;

                if (switchs != null) {
                    for (Map.Entry<XmVolume.TipVolumeType, Boolean> entry : switchs.entrySet()) {
                        // Values are unboxed, so a null Boolean in either map throws on the worker
                        // thread. Entries set to false add no bit to values, but do to options.
                        options |= entry.getKey().mType;
                        if (entry.getValue()) {
                            // Example: switchs {Welcome=true, DingDong=false} with extra
                            // {FollowAlarm=true} gives values = Welcome.mType | FollowAlarm.mType
                            // and options = Welcome | DingDong | FollowAlarm.
                            volumeParam |= entry.getKey().mType;
                        }
                    }
                }

                if (extraSwitchs != null) {
                    for (Map.Entry<XmVolume.ExtraType, Boolean> entry : extraSwitchs.entrySet()) {
                        options |= entry.getKey().mType;
                        if (entry.getValue()) {
                            volumeParam |= entry.getKey().mType;
                        }
                    }
                }

                // Level types add their mType to the same options word as the switches. A level
                // missing from the map is sent as 0 while its bit stays out of options.
                if (volumeValues != null) {
                    for (Map.Entry<VolumeValueType, Integer> entry : volumeValues.entrySet()) {
                        options |= entry.getKey().mType;
                        if (entry.getKey() == VolumeValueType.TipVolume) {
                            tipVolume = entry.getValue();
                        } else if (entry.getKey() == VolumeValueType.MicVolume) {
                            micVolume = entry.getValue();
                        } else if (entry.getKey() == VolumeValueType.IntercomVolume) {
                            intercomVolume = entry.getValue();
                        }
                    }
                }


                volume.setValues(volumeParam);
                volume.setTipvolume(tipVolume);
                volume.setMicvolume(micVolume);
                volume.setIntercomvolume(intercomVolume);
                volume.setOptions(options);

                // VolumSwitchs is notified whichever maps were given, level-only sets from
                // xmSetVolumeValues included; VolumValues is notified only by
                // MySetVolumeValueTask.
                if (mApi.native_xmSetVolume(mCameraId, volume)) {
                    // On success the caches and the snapshot are read again from the camera.
                    refreshVolumeCaches();
                    notifyCacheStateChange(XmInfoCacheState.VolumSwitchs);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }
        });

        return true;
    }


    /**
     * Levels and switches in one call with no extra switches; the empty and null rules are those
     * of the combined setter.
     */
    @Override
    public boolean xmSetVolumeSwitchAndValues(@NonNull OnXmSimpleListener listener, final HashMap<VolumeValueType, Integer> volumeValues,
                                              final HashMap<TipVolumeType, Boolean> switchs) {
        return xmSetVolumeSwitchAndValuesAndExtra(listener, volumeValues, switchs, null);
    }

    /**
     * Switches only, with levels passed as null.
     */
    @Override
    public boolean xmSetVolumeSwitch(@NonNull OnXmSimpleListener listener, @NonNull final HashMap<TipVolumeType, Boolean> switchs) {
        return xmSetVolumeSwitchAndValues(listener, null, switchs);
    }

    /**
     * Reboots the camera; no cache or snapshot field is changed afterwards.
     */
    @Override
    public boolean xmIpcReboot(@NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Reboot, mCameraId)) {
            listener.onErr(new XmErrInfo(164L, 40002L, ""));
            return false;
        }

        if (mRebootTask != null && !mRebootTask.isDone()) {
            listener.onErr(new XmErrInfo(164L, 500001L, "task already running"));
            return false;
        }

        mRebootTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("Reboot Task");

                if (mApi.native_xmIpcReboot(mCameraId)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }
        });

        return true;
    }

    /**
     * Same shape as xmIpcReboot, with its own permission and task guard; nothing is cached.
     */
    @Override
    public boolean xmIpcCalibrate(@NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_calibrate, mCameraId)) {
            listener.onErr(new XmErrInfo(163L, 40002L, ""));
            return false;
        }

        if (mCalibrateTask != null && !mCalibrateTask.isDone()) {
            listener.onErr(new XmErrInfo(163L, 500001L, "task already running"));
            return false;
        }

        mCalibrateTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("IpcCalibrate Task");

                if (mApi.native_xmIpcCalibrate(mCameraId)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }
        });

        return true;
    }

    /**
     * Unlike xmSetVolumeValue, this goes through the combined setter: it needs Set_VolumeSwitch
     * rather than Set_VolumeValue, shares mSetVolumeSwitchTask so it is refused while a switch set
     * runs, and notifies VolumSwitchs.
     */
    @Override
    public boolean xmSetVolumeValues(@NonNull OnXmSimpleListener listener, final HashMap<VolumeValueType, Integer> volumeValues) {
        return xmSetVolumeSwitchAndValues(listener, volumeValues, null);
    }

    /**
     * Sets one volume level per run; xmSetVolumeValue chains these so level changes made while one
     * is running are queued rather than refused.
     */
    private class MySetVolumeValueTask implements Runnable {

        OnXmSimpleListener mLis;

        VolumeValueType mType;
        int mValue;

        MySetVolumeValueTask(OnXmSimpleListener listener, VolumeValueType type, int value) {
            mLis = listener;
            mType = type;
            mValue = value;
        }

        @Override
        public void run() {

            ThreadUtil.setThreadCurName("MySetVolumeValueTask thread");

            XmVolume volume = new XmVolume();

            // Options names only this level's type; values and the other two levels are sent as 0.
            volume.setOptions(mType.mType);
            volume.setControl(0);
            volume.setTipvolume(0);
            volume.setMicvolume(0);
            volume.setIntercomvolume(0);
            volume.setValues(0);

            if (mType == VolumeValueType.IntercomVolume) {
                volume.setIntercomvolume(mValue);
            } else if (mType == VolumeValueType.TipVolume) {
                volume.setTipvolume(mValue);
            } else if (mType == VolumeValueType.MicVolume) {
                volume.setMicvolume(mValue);
            }

            if (mApi.native_xmSetVolume(mCameraId, volume)) {
                // The caches and the snapshot are read again from the camera.
                refreshVolumeCaches();
                notifyCacheStateChange(XmInfoCacheState.VolumValues);
                mLis.onSuc();
            } else {
                mLis.onErr(mSys.xmGetErrInfo());
            }
            // The listener is released once it has been answered.
            mLis = null;
        }

    }

    /**
     * Checks Set_VolumeValue permission, then starts the task or chains it behind a running one;
     * past the permission check it always returns true.
     */
    @Override
    public boolean xmSetVolumeValue(@NonNull OnXmSimpleListener listener, @NonNull VolumeValueType type, int value) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_VolumeValue, mCameraId)) {
            listener.onErr(new XmErrInfo(128L, 40002L, ""));
            return false;
        }

        MySetVolumeValueTask task = new MySetVolumeValueTask(listener, type, value);

        // No task yet, or the last one has finished: start a new one.
        if (mSetVolumeValueTask == null || mSetVolumeValueTask.isDone()) {
            mSetVolumeValueTask = NetAsyncTask.executeParall(task);
            return true;
        }

        // queue behind the running task; start a new one if it could not be chained
        NetFutureTask futureTask = mSetVolumeValueTask.setNextTask(task);
        if (futureTask != null) {
            mSetVolumeValueTask = futureTask;
            return true;
        }

        mSetVolumeValueTask = NetAsyncTask.executeParall(task);
        return true;
    }


    /**
     * The one getter that skips the full-config fetch and goes straight to xmGetWifi_single.
     */
    @Override
    public boolean xmGetWifi(@NonNull OnXmListener<XmWifi> listener) {
        return xmGetWifi_single(listener);
    }

    /**
     * Answers from the snapshot's Wi-Fi when present. The worker's reading goes only to the
     * listener and is not stored, so without a snapshot every call reads the camera again.
     */
    public boolean xmGetWifi_single(@NonNull final OnXmListener<XmWifi> listener) {
        if (mAllConfigInfo.getWifi() != null) {
            listener.onSuc(mAllConfigInfo.getWifi());
            return true;
        }

        if (mGetWifiTask != null && !mGetWifiTask.isDone()) {
            listener.onErr(new XmErrInfo(129L, 500001L, "task already running"));
            return false;
        }

        mGetWifiTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetWifiTask");

                XmWifi wifi = new XmWifi();
                if (mApi.native_xmGetWifi(mCameraId, wifi)) {
                    listener.onSuc(wifi);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }
        });

        return true;
    }

    /**
     * Formats the TF card; unlike most setters it checks no permission.
     */
    @Override
    public boolean xmFormatTfCard(@NonNull final OnXmSimpleListener listener) {
        if (mFormatTFcardTask != null && !mFormatTFcardTask.isDone()) {
            listener.onErr(new XmErrInfo(171L, 500001L, "task already running"));
            return false;
        }

        mFormatTFcardTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("FormatTFcardTask");

                if (mApi.native_xmFormatTfCard(mCameraId, 0)) {
                    // The snapshot takes the card state after formatting.
                    List<XmTFCard> cards = new ArrayList<XmTFCard>();
                    // A failed read after formatting leaves the snapshot's card list null, and
                    // TfCardInfo listeners are notified either way.
                    mAllConfigInfo.setTfCard(mApi.native_xmGetTfCard(mCameraId, cards) ? cards : null);
                    notifyCacheStateChange(XmInfoCacheState.TfCardInfo);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * The snapshot's card list is passed as stored, not rebuilt; a null list gives onSuc(null).
     */
    @Override
    public boolean xmGetTFCard(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetTFCard_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    List<XmTFCard> tfCardList = mAllConfigInfo.getTfCard();
                    if (tfCardList == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(tfCardList);
                    }
                    return;
                }

                xmGetTFCard_single(listener);
            }
        });
    }

    /**
     * Snapshot first, then the busy guard. The worker's list goes only to the listener and is not
     * stored in the snapshot.
     */
    public boolean xmGetTFCard_single(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        if (mAllConfigInfo.getTfCard() != null) {
            listener.onSuc(mAllConfigInfo.getTfCard());
            return true;
        }


        if (mGetTFcardTask != null && !mGetTFcardTask.isDone()) {
            listener.onErr(new XmErrInfo(130L, 500001L, "task already running"));
            return false;
        }

        mGetTFcardTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetTFcardTask");

                List<XmTFCard> cardlists = new ArrayList<XmTFCard>();
                if (mApi.native_xmGetTfCard(mCameraId, cardlists)) {
                    listener.onSuc(cardlists);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }
        });

        return true;
    }

    /**
     * A loaded snapshot yields a new XmTimezone built from its zone type, or null if it has none.
     */
    @Override
    public boolean xmGetTimezoneType(@NonNull final OnXmListener<XmTimezone> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }
                xmGetTimezoneType_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    Integer zoneType = mAllConfigInfo.getZoneType();
                    if (zoneType == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmTimezone(zoneType));
                    }
                    return;
                }
                xmGetTimezoneType_single(listener);
            }
        });
    }

    /**
     * A hit builds a new XmTimezone from the stored zone type. The worker's result is not stored,
     * so only a successful set or a full fetch fills the zone type.
     */
    public boolean xmGetTimezoneType_single(@NonNull final OnXmListener<XmTimezone> listener) {
        if (mAllConfigInfo.getZoneType() != null) {
            listener.onSuc(new XmTimezone(mAllConfigInfo.getZoneType()));
            return true;
        }

        if (mGetTimezoneTask != null && !mGetTimezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(131L, 500001L, "task already running"));
            return false;
        }

        mGetTimezoneTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.setThreadCurName("GetTimezoneTask");

                XmTimezone timezone = new XmTimezone();
                if (mApi.native_xmGetTimezone(mCameraId, timezone)) {
                    listener.onSuc(timezone);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * On success the snapshot's zone type is taken from the timezone sent, and Timezone listeners
     * run before the caller's listener.
     */
    @Override
    public boolean xmSetTimezoneType(@NonNull final OnXmSimpleListener listener, @NonNull final XmTimezone timezone) {

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_TimezoneType, mCameraId)) {
            listener.onErr(new XmErrInfo(132L, 40002L, ""));
            return false;
        }

        if (mSetTimezoneTask != null && !mSetTimezoneTask.isDone()) {
            listener.onErr(new XmErrInfo(132L, 500001L, "task already running"));
            return false;
        }

        mSetTimezoneTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("SetTimezoneTask");

                if (mApi.native_xmSetTimezone(mCameraId, timezone)) {
                    mAllConfigInfo.setZoneType(timezone.getZoneType());
                    notifyCacheStateChange(XmInfoCacheState.Timezone);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * A loaded snapshot yields a new XmLanguage built from its language type, or null if it has
     * none.
     */
    @Override
    public boolean xmGetLanguage(@NonNull final OnXmListener<XmLanguage> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetLanguage_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    Integer langType = mAllConfigInfo.getLanguageType();
                    if (langType == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmLanguage(langType));
                    }
                    return;
                }

                xmGetLanguage_single(listener);
            }
        });
    }

    /**
     * A hit wraps the stored type in a new XmLanguage; the worker's reading is not stored.
     */
    public boolean xmGetLanguage_single(@NonNull final OnXmListener<XmLanguage> listener) {

        if (mAllConfigInfo.getLanguageType() != null) {
            listener.onSuc(new XmLanguage(mAllConfigInfo.getLanguageType()));
            return true;
        }

        if (mGetLanguageTask != null && !mGetLanguageTask.isDone()) {
            listener.onErr(new XmErrInfo(133L, 500001L, "task already running"));
            return false;
        }

        mGetLanguageTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetLanguageTask");

                XmLanguage language = new XmLanguage();
                if (mApi.native_xmGetLanguage(mCameraId, language)) {
                    listener.onSuc(language);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * On success the snapshot takes langType.getCtnType(), the value the snapshot getters later
     * wrap in a new XmLanguage.
     */
    @Override
    public boolean xmSetLanguageType(@NonNull final OnXmSimpleListener listener, @NonNull final XmLanguage langType) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_LanguageType, mCameraId)) {
            listener.onErr(new XmErrInfo(134L, 40002L, ""));
            return false;
        }

        if (mSetLangTask != null && !mSetLangTask.isDone()) {
            listener.onErr(new XmErrInfo(134L, 500001L, "task already running"));
            return false;
        }

        mSetLangTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("SetLanguageTask");

                if (mApi.native_xmSetLanguage(mCameraId, langType)) {
                    mAllConfigInfo.setLanguageType(langType.getCtnType());
                    notifyCacheStateChange(XmInfoCacheState.Language);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * The snapshot path makes no Feature_perspectGet check; only xmGetInstallState_single does.
     */
    @Override
    public boolean xmGetInstallState(@NonNull final OnXmListener<XmInstallState> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetInstallState_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    if (mAllConfigInfo.getInstallState() == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmInstallState(mAllConfigInfo.getInstallState()));
                    }
                    return;
                }

                xmGetInstallState_single(listener);
            }
        });
    }

    /**
     * The feature check comes before the cache, so a camera without Feature_perspectGet is refused
     * even when an install state is stored. Worker readings are not stored.
     */
    public boolean xmGetInstallState_single(@NonNull final OnXmListener<XmInstallState> listener) {
        if (!mSys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, mCameraId)) {
            listener.onErr(new XmErrInfo(151L, 40003L, "have no this feature!"));
            return false;
        }

        if (mAllConfigInfo.getInstallState() != null) {
            listener.onSuc(new XmInstallState(mAllConfigInfo.getInstallState()));
            return true;
        }

        if (mGetInstallStateTask != null && !mGetInstallStateTask.isDone()) {
            listener.onErr(new XmErrInfo(151L, 500001L, "task already running"));
            return false;
        }

        mGetInstallStateTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetInstallStateTask");

                XmInstallState state = new XmInstallState();
                if (mApi.native_xmGetInstallState(mCameraId, state)) {
                    listener.onSuc(state);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * Checks Feature_perspectGet, then permission, then the busy guard. On success the snapshot
     * takes state.getType(), and here the caller's listener runs before InstallState listeners are
     * notified, the reverse of the other setters that notify.
     */
    @Override
    public boolean xmSetInstallState(@NonNull final OnXmSimpleListener listener, @NonNull final XmInstallState state) {

        if (!mSys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, mCameraId)) {
            listener.onErr(new XmErrInfo(151L, 40003L, "have no this feature!"));
            return false;
        }

        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_InstallState, mCameraId)) {
            listener.onErr(new XmErrInfo(150L, 40002L, ""));
            return false;
        }

        if (mSetInstallStateTask != null && !mSetInstallStateTask.isDone()) {
            listener.onErr(new XmErrInfo(150L, 500001L, "task already running"));
            return false;
        }

        mSetInstallStateTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("SetInstallStateTask");

                if (mApi.native_xmSetInstallState(mCameraId, state)) {
                    mAllConfigInfo.setInstallState(state.getType());
                    listener.onSuc();
                    notifyCacheStateChange(XmInfoCacheState.InstallState);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * The snapshot path hands out a new XmMotionParam built from the stored one, or null.
     */
    @Override
    public boolean xmGetMotionParams(@NonNull final OnXmListener<XmMotionParam> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetMotionParams_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    XmMotionParam param = mAllConfigInfo.getMotionParam();
                    if (param == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmMotionParam(param));
                    }
                    return;
                }

                xmGetMotionParams_single(listener);
            }
        });
    }

    /**
     * The busy guard comes before the snapshot, so a stored value is not returned while a read
     * runs. A hit passes the stored object itself, and worker readings are not stored.
     */
    public boolean xmGetMotionParams_single(@NonNull final OnXmListener<XmMotionParam> listener) {
        if (mGetMotionTask != null && !mGetMotionTask.isDone()) {

            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }


        if (mAllConfigInfo.getMotionParam() != null) {
            listener.onSuc(mAllConfigInfo.getMotionParam());
            return true;
        }

        mGetMotionTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("GetMotionParamsTask");

                XmMotionParam param = new XmMotionParam();

                if (mApi.native_xmGetMotionParams(mCameraId, param)) {
                    listener.onSuc(param);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });


        return true;
    }

    /**
     * Checked against Set_AlarmConfig, the same permission as xmSetAlarmSwitchState. On success
     * the snapshot holds the param object that was sent.
     */
    @Override
    public boolean xmSetMotionParams(@NonNull final OnXmSimpleListener listener, @NonNull final XmMotionParam param) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, mCameraId)) {
            listener.onErr(new XmErrInfo(155L, 40002L, ""));
            return false;
        }

        if (mSetMotionTask != null && !mSetMotionTask.isDone()) {
            listener.onErr(new XmErrInfo(155L, 500001L, "task already running"));
            return false;
        }

        LogUtils.e("TestXmMotionParam", "--xmSetMotionParams begin ");
        mSetMotionTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {
                ThreadUtil.setThreadCurName("SetMotionParamsTask");

                if (mApi.native_xmSetMotionParams(mCameraId, param)) {
                    mAllConfigInfo.setMotionParam(param);
                    notifyCacheStateChange(XmInfoCacheState.MotionParam);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });
        return true;
    }

    /**
     * Renames the device; no cache or snapshot field is changed.
     */
    @Override
    public boolean xmModifyDeviceName(@NonNull final String newName, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName, mCameraId)) {
            listener.onErr(new XmErrInfo(137L, 40002L, ""));
            return false;
        }

        if (mModifyTask != null && !mModifyTask.isDone()) {
            listener.onErr(new XmErrInfo(137L, 500001L, "task already running"));
            return false;
        }

        mModifyTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("ModifyTask");

                if (mApi.native_xmModifyDeviceName(mCameraId, newName)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }


    /**
     * The snapshot path returns the snapshot's LED object as stored; the _single path uses
     * mLedBright, a separate cache.
     */
    @Override
    public boolean xmGetBrightness(@NonNull final OnXmListener<XmLedBright> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetBrightness_single(listener);

            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    XmLedBright led = mAllConfigInfo.getLedBright();
                    if (led == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(led);
                    }
                    return;
                }

                xmGetBrightness_single(listener);
            }
        });
    }

    /**
     * Busy guard before the cache, as in xmGetMotionParams_single. The worker stores its reading
     * in mLedBright but not in the snapshot.
     */
    final boolean xmGetBrightness_single(@NonNull final OnXmListener<XmLedBright> listener) {
        if (mGetBrightTask != null && !mGetBrightTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        if (mLedBright != null) {
            listener.onSuc(mLedBright);
            return true;
        }

        mGetBrightTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetBrightTask");

                XmLedBright brightness = new XmLedBright();
                if (mApi.native_xmGetInfraredLedBrightness(mCameraId, brightness)) {
                    // A reading with mode 0 is cached and reported with led set to 1;
                    // refreshLedBright stores its readings without this step.
                    if (brightness.getMode() == 0) {
                        brightness.setMode(0);
                        brightness.setLed(1);
                    }
                    mLedBright = brightness;
                    listener.onSuc(brightness);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;
    }

    /**
     * Only the brightness comes from the caller; led 1 and mode 2 are fixed, and the refresh runs
     * before the caller's listener.
     */
    @Override
    public boolean xmSetBrightness(final int brightness, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, mCameraId)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }

        if (mSetBrightTask != null && !mSetBrightTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        // On success both brightness setters read the LED state again and notify LedBright.
        mSetBrightTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {
                ThreadUtil.setThreadCurName("SetBrightTask");
                XmLedBright state = new XmLedBright();
                state.setLed(1);
                state.setMode(2);
                state.setLedBrightness(brightness);
                if (mApi.native_xmSetInfraredLedBrightness(mCameraId, state, 0)) {
                    refreshLedBright();
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * The caller's mode goes into the led field and the mode field is sent as 0, so this setter
     * and xmSetBrightness differ in which field carries the caller's value.
     */
    @Override
    public boolean xmSetBrightnessMode(final int mode, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Brightness, mCameraId)) {
            listener.onErr(new XmErrInfo(126L, 40002L, ""));
            return false;
        }

        if (mSetBrightModeTask != null && !mSetBrightModeTask.isDone()) {
            listener.onErr(new XmErrInfo(126L, 500001L, "task already running"));
            return false;
        }

        mSetBrightModeTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {
                XmLedBright state = new XmLedBright();
                state.setLed(mode);
                state.setMode(0);
                if (mApi.native_xmSetInfraredLedBrightness(mCameraId, state, 0)) {
                    refreshLedBright();
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * Pushes the file at filePath through native_xmStartUpgradePush; the listener hears only
     * whether that call returned true, and nothing is cached.
     */
    @Override
    public boolean xmStartUpgrade(final String filePath, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, mCameraId)) {
            listener.onErr(new XmErrInfo(148L, 40002L, ""));
            return false;
        }

        if (mStartUpgradeTask != null && !mStartUpgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(148L, 500001L, "task already running"));
            return false;
        }

        mStartUpgradeTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("StartUpgradeTask");

                if (mApi.native_xmStartUpgradePush(mCameraId, filePath)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * Uses the same Ctrl_Upgrade permission as xmStartUpgrade but its own task guard, so a stop
     * can be issued while a start task is still running.
     */
    @Override
    public boolean xmStopUpgrade(@NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, mCameraId)) {
            listener.onErr(new XmErrInfo(149L, 40002L, ""));
            return false;
        }

        if (mStopUpgradeTask != null && !mStopUpgradeTask.isDone()) {
            listener.onErr(new XmErrInfo(149L, 500001L, "task already running"));
            return false;
        }

        mStopUpgradeTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {
                ThreadUtil.setThreadCurName("StopUpgradeTask");
                if (mApi.native_xmStopUpgrade(mCameraId)) {
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }

        });

        return true;
    }

    /**
     * Downloads an alarm picture into localPath, with no permission check. The busy guard comes
     * first, then a local check that localPath has room and can be created; that failure is stored
     * through native_cacheErrData and reported through mSys.xmGetErrInfo(), the path native
     * failures use.
     */
    @Override
    public boolean xmDownloadAlarmPic(@NonNull final String localPath, @NonNull final String fileName,
                                      @NonNull final XmAlarm alarm, @NonNull final OnXmAlarmDownloadListener listener) {

        if (mDownLoadAlarmTask != null && !mDownLoadAlarmTask.isDone()) {
            listener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }

        if (!(FileUtils.haveMemory(localPath, 1) && FileUtils.createDir(localPath, false))) {
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(mSys.xmGetErrInfo());
            return false;
        }


        mDownLoadAlarmTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("DownLoadAlarmTask");

                // One-element array used as an out parameter for an id written by the native call;
                // setApiID receives it before onSuc, so the listener has it when it runs.
                final int[] id = new int[1];
                if (mApi.native_xmDownAlarmPic(mCameraId, new StrPathMax32(fileName), new StrPathMax32(localPath), alarm, id)) {
                    listener.setApiID(id[0]);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }


            }

        });

        return true;
    }

    /**
     * The snapshot path returns a new XmAlarmInfo built from the stored one, or null.
     */
    @Override
    public boolean xmGetAlarmSwitchState(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }

                xmGetAlarmSwitchState_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    XmAlarmInfo alarm = mAllConfigInfo.getAlarmSwitch();
                    if (alarm == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmAlarmInfo(alarm));
                    }
                    return;
                }

                xmGetAlarmSwitchState_single(listener);
            }
        });
    }

    /**
     * Unlike most _single getters, a successful read is stored in the snapshot and AlarmSwitch
     * listeners are notified before the caller's listener.
     */
    public boolean xmGetAlarmSwitchState_single(@NonNull final OnXmListener<XmAlarmInfo> listener) {
        if (mAllConfigInfo.getAlarmSwitch() != null) {
            listener.onSuc(mAllConfigInfo.getAlarmSwitch());
            return true;
        }


        if (mGetAlarmSwitchTask != null && !mGetAlarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(135L, 500001L, "task already running"));
            return false;
        }

        mGetAlarmSwitchTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("GetAlarmSwitchState");

                XmAlarmInfo alarmInfo = new XmAlarmInfo();
                if (mApi.native_xmGetAlarmInfo(mCameraId, alarmInfo)) {
                    mAllConfigInfo.setAlarmSwitch(alarmInfo);
                    notifyCacheStateChange(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc(alarmInfo);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * Needs Set_AlarmConfig permission; on success the snapshot holds the info object that was
     * sent.
     */
    @Override
    public boolean xmSetAlarmSwitchState(final XmAlarmInfo info, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig, mCameraId)) {
            listener.onErr(new XmErrInfo(136L, 40002L, ""));
            return false;
        }

        if (mSetAlarmSwitchTask != null && !mSetAlarmSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(136L, 500001L, "task already running"));
            return false;
        }

        mSetAlarmSwitchTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("SetAlarmSwitchState");

                if (mApi.native_xmSetAlarmInfo(mCameraId, info)) {

                    mAllConfigInfo.setAlarmSwitch(info);
                    notifyCacheStateChange(XmInfoCacheState.AlarmSwitch);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }

            }

        });

        return true;
    }

    /**
     * PTZ tracking is read from the FollowAlarm bit of the snapshot's volume word; a snapshot
     * without volume gives onSuc(null).
     */
    @Override
    public boolean xmGetPTZTrackSwitchState(@NonNull final OnXmListener<Boolean> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }
                xmGetPTZTrackSwitchState_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    if (mAllConfigInfo.getVolume() == null) {
                        listener.onSuc(null);
                    } else {
                        XmVolume volume = mAllConfigInfo.getVolume();
                        listener.onSuc((volume.getValues() & XmVolume.ExtraType.FollowAlarm.mType) > 0);
                    }
                } else {
                    xmGetPTZTrackSwitchState_single(listener);
                }
            }
        });
    }

    /**
     * Uses mExtraSwitchs only when it holds a FollowAlarm entry; otherwise reads the volume word
     * from the camera and reports the bit without caching it.
     */
    public boolean xmGetPTZTrackSwitchState_single(@NonNull final OnXmListener<Boolean> listener) {

        if (mExtraSwitchs != null) {
            Boolean result = mExtraSwitchs.get(XmVolume.ExtraType.FollowAlarm);
            if (result != null) {
                listener.onSuc(result);
                return true;
            }
        }

        if (mGetPTZTrackSwitchTask != null && !mGetPTZTrackSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(174L, 500001L, "task already running"));
            return false;
        }

        mGetPTZTrackSwitchTask = NetAsyncTask.executeParall(new Runnable() {
            @Override
            public void run() {

                ThreadUtil.setThreadCurName("GetPTZTrackSwitchTask");
                XmVolume volume = new XmVolume();
                if (mApi.native_xmGetVolume(mCameraId, volume)) {
                    listener.onSuc((volume.getValues() & XmVolume.ExtraType.FollowAlarm.mType) > 0);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }
        });

        return true;

    }

    /**
     * Set through the volume path, so it needs Set_VolumeSwitch permission, is refused while any
     * volume switch set runs, and notifies VolumSwitchs listeners.
     */
    @Override
    public boolean xmSetPTZTrackSSwitchState(final boolean isOn, @NonNull final OnXmSimpleListener listener) {
        // Goes through the combined setter with only the extra map. On success the caches are
        // read again from the camera.
        HashMap<XmVolume.ExtraType, Boolean> set = new HashMap<>();
        set.put(XmVolume.ExtraType.FollowAlarm, isOn);
        return xmSetVolumeSwitchAndValuesAndExtra(listener, null, null, set);
    }

    /**
     * The snapshot path returns a new XmEncryption built from the stored one, or null.
     */
    @Override
    public boolean xmGetEncryptionInfo(@NonNull final OnXmListener<XmEncryption> listener) {
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (isUpdateFromAllConf) {
                    listener.onErr(err);
                    return;
                }
                xmGetEncryptionInfo_single(listener);
            }

            @Override
            public void onSuc() {
                if (isUpdateFromAllConf) {
                    XmEncryption encryption = mAllConfigInfo.getEncryption();
                    if (encryption == null) {
                        listener.onSuc(null);
                    } else {
                        listener.onSuc(new XmEncryption(encryption));
                    }
                    return;
                }
                xmGetEncryptionInfo_single(listener);
            }
        });
    }

    /**
     * A successful read is stored in the snapshot without notifying listeners, so later calls are
     * answered from it.
     */
    public boolean xmGetEncryptionInfo_single(@NonNull final OnXmListener<XmEncryption> listener) {
        if (mAllConfigInfo.getEncryption() != null) {
            listener.onSuc(mAllConfigInfo.getEncryption());
            return true;
        }


        if (mGetEncryptionTask != null && !mGetEncryptionTask.isDone()) {
            listener.onErr(new XmErrInfo(172L, 500001L, "task already running"));
            return false;
        }

        mGetEncryptionTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("GetEncryptionInfoTask");

                XmEncryption encryption = new XmEncryption();
                if (mApi.native_xmGetEncryptionInfo(mCameraId, encryption)) {
                    mAllConfigInfo.setEncryption(encryption);
                    listener.onSuc(encryption);
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }

        });

        return true;
    }

    /**
     * Needs Set_Encryption permission, a free task slot and a current account from mSys; a missing
     * account is refused before any task starts.
     */
    @Override
    public boolean xmSetEncryptionInfo(final XmEncryption encryption, final String newPsw, final String newUserName, @NonNull final OnXmSimpleListener listener) {
        if (!mSys.xmCheckPermisson(XmPermissonAction.Set_Encryption, mCameraId)) {
            listener.onErr(new XmErrInfo(168L, 40002L, ""));
            return false;
        }

        if (mSetEncryptionTask != null && !mSetEncryptionTask.isDone()) {
            listener.onErr(new XmErrInfo(168L, 500001L, "task already running"));
            return false;
        }

        final XmAccount account = mSys.xmGetCurAccount();

        if (account == null) {
            listener.onErr(new XmErrInfo(168L, 14000L, "illegal param"));
            return false;
        }

        mSetEncryptionTask = NetAsyncTask.executeParall(new Runnable() {

            public void run() {

                ThreadUtil.setThreadCurName("SetEncryptionInfoTask");

                XmPasswordEntry entry = new XmPasswordEntry();
                // Type 1 sends the new user name and the XmSha1.SHA1 hash of the account's current
                // password, adds the hash of newPsw only when the type also equals
                // XmEncryption.Type_OldUsName_New_J, and sets modify to 1. Any other type passes
                // newPsw to setNewPwd as given, together with the hash of the current password.
                if (encryption.getEncrypType() == 1) {
                    entry.setNewUser(newUserName);
                    entry.setUserName(account.getmUsername());
                    XmSha1.SHA1(account.getmPsw(), entry.oldPswSha1);
                    if (encryption.getEncrypType() == XmEncryption.Type_OldUsName_New_J) {
                        XmSha1.SHA1(newPsw, entry.newPswSha);
                    }
                    entry.setModify(1);
                } else {
                    entry.setNewPwd(newPsw);
                    entry.setUserName(account.getmUsername());
                    XmSha1.SHA1(account.getmPsw(), entry.oldPswSha1);
                }
                entry.setDevId(account.getmUserId());
                if (mApi.native_xmSetEncryptionInfo(mCameraId, entry)) {
                    // On success the snapshot holds the camera's new encryption info.
                    XmEncryption now = new XmEncryption();
                    // If the read-back fails, the snapshot takes the encryption object passed in,
                    // so the snapshot is updated after every successful change.
                    mAllConfigInfo.setEncryption(mApi.native_xmGetEncryptionInfo(mCameraId, now) ? now : encryption);
                    notifyCacheStateChange(XmInfoCacheState.Encryption);
                    listener.onSuc();
                } else {
                    listener.onErr(mSys.xmGetErrInfo());
                }
            }

        });

        return true;
    }
}
