/*
 * Each test logs alice in on a reset cloud through Got, the one listener class that implements
 * every SDK callback used here. The helpers ok, read and err run a call with a new Got, wait for
 * its first event and for waitForTasks with the busy count taken when that Got was built, then
 * assert suc or err. Camera 1101 answers normally, 1102 gives not-online errors and 1201 has
 * writes refused with 40002.
 */
package com.nordaren.core.sys;

import static com.nordaren.core.sys.XmSystemTest.busyTasks;
import static com.nordaren.core.sys.XmSystemTest.waitFor;
import static com.nordaren.core.sys.XmSystemTest.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.IXmTalkManager.TalkState;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * One camera's settings and two-way audio, through XmSystem after a login on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XmInfoTalkTest {
    static final int CAM = 1101, OFFLINE = 1102, SHARED = 1201;
    IXmSystem sys;

    @Before
    public void login() throws Exception {
        CloudPeek.reset();
        sys = XmSystem.getInstance();
        Got<Object> init = new Got<>();
        sys.xmInit(RuntimeEnvironment.getApplication(), "sh", init);
        init.await();
        Got<XmAccount> login = new Got<>();
        sys.xmLogin("alice@example.com", "alice123", login);
        assertEquals("[suc]", login.await().events.toString());
    }

    @After
    public void logout() {
        // Clears the audio source installed by the talk test, so it cannot feed later tests.
        ShadowAudioRecord.clearSource();
        sys.xmLogout();
    }

    @Test
    public void allConfigLoadsFailsThreeTimesResetsAndNotifies() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        ok(g -> info.xmGetAllConfigInfo(g));
        // A cloud change after the full load is hidden by the cache: the read gives 8, and only
        // after xmResetCacheStates does it give 5.
        XmSysApi.settings(CAM).put("timezone", 5);
        XmTimezone tz = read(g -> info.xmGetTimezoneType(g));
        assertEquals(8, (int) tz.getZoneType());
        info.xmResetCacheStates();
        tz = read(g -> info.xmGetTimezoneType(g));
        assertEquals(5, (int) tz.getZoneType());

        List<Integer> heard = new CopyOnWriteArrayList<>();
        // The timezone set notifies its cache-state listener once, with the camera id.
        info.xmRegisterCacheStateChangeListener(XmInfoCacheState.Timezone, heard::add);
        ok(g -> info.xmSetTimezoneType(g, new XmTimezone(3)));
        assertEquals("[" + CAM + "]", heard.toString());

        IXmInfoManager off = sys.xmGetInfoManager(OFFLINE);
        // Three loads on the offline camera fail as not online; the fourth gives 11509. After a
        // cache reset the next load is not online again.
        for (int i = 0; i < 3; i++) {
            assertEquals(XmErrInfo.ELEVEL_DEVNOTONLINE, err(g -> off.xmGetAllConfigInfo(g)).errCode);
        }
        assertEquals(11509, err(g -> off.xmGetAllConfigInfo(g)).errCode);
        off.xmResetCacheStates();
        assertEquals(XmErrInfo.ELEVEL_DEVNOTONLINE, err(g -> off.xmGetAllConfigInfo(g)).errCode);
    }

    @Test
    public void volumeSetsSendWhatIsAskedAndKeepTheRest() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        Got<Object> v = volume(info);
        assertTrue(v.switchs.get(TipVolumeType.Welcome));
        assertFalse(v.switchs.get(TipVolumeType.PswErr));
        assertEquals(60, (int) v.levels.get(VolumeValueType.TipVolume));

        // Each of these four writes names only some keys. The read below checks that untouched
        // keys such as NetConnect and TipVolume keep their values.
        ok(g -> info.xmSetVolumeSwitch(g, TipVolumeType.PswErr, true));
        HashMap<TipVolumeType, Boolean> several = new HashMap<>();
        several.put(TipVolumeType.Welcome, false);
        several.put(TipVolumeType.DingDong, false);
        ok(g -> info.xmSetVolumeSwitch(g, several));
        HashMap<VolumeValueType, Integer> levels = new HashMap<>();
        levels.put(VolumeValueType.MicVolume, 30);
        ok(g -> info.xmSetVolumeValues(g, levels));
        ok(g -> info.xmSetVolumeValue(g, VolumeValueType.IntercomVolume, 20));

        v = volume(info);
        assertTrue(v.switchs.get(TipVolumeType.PswErr));
        assertFalse(v.switchs.get(TipVolumeType.Welcome));
        assertFalse(v.switchs.get(TipVolumeType.DingDong));
        assertTrue(v.switchs.get(TipVolumeType.NetConnect));
        assertEquals(60, (int) v.levels.get(VolumeValueType.TipVolume));
        assertEquals(30, (int) v.levels.get(VolumeValueType.MicVolume));
        assertEquals(20, (int) v.levels.get(VolumeValueType.IntercomVolume));
    }

    @Test
    public void breathLightPtzAndLedReadBackAfterSet() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        Boolean on = read(g -> info.xmGetBreathLightState(g));
        assertTrue(on);
        ok(g -> info.xmSetBreathLightState(g, false));
        on = read(g -> info.xmGetBreathLightState(g));
        assertFalse(on);

        on = read(g -> info.xmGetPTZTrackSwitchState(g));
        assertFalse(on);
        ok(g -> info.xmSetPTZTrackSSwitchState(true, g));
        on = read(g -> info.xmGetPTZTrackSwitchState(g));
        assertTrue(on);
        // Setting the PTZ switch leaves the Welcome tone on.
        assertTrue(volume(info).switchs.get(TipVolumeType.Welcome));

        List<Integer> heard = new CopyOnWriteArrayList<>();
        info.xmRegisterCacheStateChangeListener(XmInfoCacheState.LedBright, heard::add);
        XmLedBright led = read(g -> info.xmGetBrightness(g));
        assertEquals(60, led.getLedBrightness());
        ok(g -> info.xmSetBrightness(35, g));
        ok(g -> info.xmSetBrightnessMode(0, g));
        led = read(g -> info.xmGetBrightness(g));
        assertEquals(35, led.getLedBrightness());
        assertEquals(0, led.getMode());
        // Brightness and mode are two writes, so the LedBright listener hears two notifications.
        assertEquals(2, heard.size());
    }

    @Test
    public void rebootCalibrateFormatTfCardAndWifi() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        ok(g -> info.xmIpcReboot(g));
        ok(g -> info.xmIpcCalibrate(g));
        XmWifi wifi = read(g -> info.xmGetWifi(g));
        assertEquals("HomeNet", wifi.getSsid());
        List<XmTFCard> cards = read(g -> info.xmGetTFCard(g));
        assertEquals(12000, cards.get(0).getFreeSize());
        ok(g -> info.xmFormatTfCard(g));
        cards = read(g -> info.xmGetTFCard(g));
        assertEquals(30436, cards.get(0).getFreeSize());
    }

    @Test
    public void timezoneLanguageInstallMotionAndAlarmSwitch() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        ok(g -> info.xmSetTimezoneType(g, new XmTimezone(-5)));
        ok(g -> info.xmSetLanguageType(g, new XmLanguage(2)));
        ok(g -> info.xmSetInstallState(g, new XmInstallState(1)));
        XmMotionParam motion = read(g -> info.xmGetMotionParams(g));
        assertEquals(2, motion.getSensitivity());
        // next is a copy of the reference that never changes, so the lambda can capture it; motion
        // itself is assigned again below.
        motion.setSensitivity(3);
        XmMotionParam next = motion;
        ok(g -> info.xmSetMotionParams(g, next));
        XmAlarmInfo alarm = new XmAlarmInfo();
        ok(g -> info.xmSetAlarmSwitchState(alarm, g));

        // The reset makes the reads below come from the cloud instead of values cached by the
        // writes.
        info.xmResetCacheStates();
        XmTimezone tz = read(g -> info.xmGetTimezoneType(g));
        assertEquals(-5, (int) tz.getZoneType());
        XmLanguage lang = read(g -> info.xmGetLanguage(g));
        assertEquals(2, (int) lang.getCtnType());
        XmInstallState state = read(g -> info.xmGetInstallState(g));
        assertEquals(1, (int) state.getType());
        motion = read(g -> info.xmGetMotionParams(g));
        assertEquals(3, motion.getSensitivity());
        XmAlarmInfo got = read(g -> info.xmGetAlarmSwitchState(g));
        assertEquals(0, got.getState());

        IXmInfoManager shared = sys.xmGetInfoManager(SHARED);
        // Each of these four writes on SHARED fails with 40002.
        assertEquals(40002, err(g -> shared.xmSetTimezoneType(g, new XmTimezone(1))).errCode);
        assertEquals(40002, err(g -> shared.xmSetLanguageType(g, new XmLanguage(1))).errCode);
        assertEquals(40002, err(g -> shared.xmSetMotionParams(g, new XmMotionParam())).errCode);
        assertEquals(40002, err(g -> shared.xmSetAlarmSwitchState(new XmAlarmInfo(), g)).errCode);
    }

    @Test
    public void renameUpgradeAndAlarmPicture() throws Exception {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        ok(g -> info.xmModifyDeviceName("Porch", g));
        Got<List<?>> devs = new Got<>();
        // The raw cast lets a Got of List<?> act as the list listener; the rename is checked
        // through the refreshed list.
        sys.xmRefreshDeviceList((OnXmListener) devs);
        devs.await();
        assertEquals("Porch", sys.xmFindDevice(CAM).getmName());

        File dir = Files.createTempDirectory("xm").toFile();
        File firmware = new File(dir, "fw.bin");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        // A missing firmware file gives 600011. The existing three-byte file starts an upgrade,
        // which is then stopped.
        assertEquals(600011, err(g -> info.xmStartUpgrade(new File(dir, "none.bin").getPath(), g)).errCode);
        ok(g -> info.xmStartUpgrade(firmware.getPath(), g));
        ok(g -> info.xmStopUpgrade(g));

        Got<Object> pic = new Got<>();
        File pics = new File(dir, "pics");
        // The test does not create pics. The download returns true, then reports suc with api id 7
        // through setApiID, and writes a non-empty a.jpg.
        assertTrue(info.xmDownloadAlarmPic(pics.getPath(), "a.jpg", new XmAlarm(1709280000L), pic));
        assertEquals("[suc]", pic.await().events.toString());
        assertEquals(7, pic.apiId);
        assertTrue(new File(pics, "a.jpg").length() > 0);

        Got<Object> bad = new Got<>();
        // No folder can be made under a regular file, so the call returns false and reports 600010
        // at once; bad.err is read without waiting.
        assertFalse(info.xmDownloadAlarmPic(new File(firmware, "sub").getPath(), "b.jpg", new XmAlarm(1709280000L), bad));
        assertEquals(600010, bad.err.errCode);
    }

    @Test
    public void encryptionReadAndSet() {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        XmEncryption enc = read(g -> info.xmGetEncryptionInfo(g));
        assertEquals("admin", enc.getUserName());
        // The set passes the current XmEncryption plus two strings, and the second string reads
        // back as the user name.
        ok(g -> info.xmSetEncryptionInfo(enc, "n3wPass", "root", g));
        XmEncryption now = read(g -> info.xmGetEncryptionInfo(g));
        assertEquals("root", now.getUserName());
    }

    @Test
    public void talkBeginsSendsVolumeAndEnds() {
        // Every 16-bit sample holds bytes 0 and 0x20, which read little-endian give 0x2000, the
        // level the volume callback should report first.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Stops one byte short when size is odd, so no write goes past offset+size.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = 0;
                    data[i + 1] = 0x20;
                }
                return size;
            }
        });
        // The cast reaches getCurState and the opening lock.
        XmTalkManager talk = (XmTalkManager) sys.xmGetTalkManager(CAM);
        List<Integer> volumes = new CopyOnWriteArrayList<>();
        Got<Object> begin = new Got<>();
        talk.xmBeginTalk(begin, volumes::add);
        assertEquals("[suc]", begin.await().events.toString());
        assertEquals(TalkState.Opened, talk.getCurState());
        waitFor(() -> !volumes.isEmpty());
        assertEquals(0x2000, (int) volumes.get(0));
        Got<Object> again = new Got<>();
        // A second begin while talk is open answers alreadyTalking at once, without waiting.
        talk.xmBeginTalk(again, null);
        assertEquals("[alreadyTalking]", again.events.toString());

        Got<Object> end = new Got<>();
        talk.xmEndTalk(end);
        assertEquals("[suc]", end.await().events.toString());
        assertEquals(TalkState.NoOpen, talk.getCurState());

        // Null listeners are accepted; only the state shows that begin and end completed.
        talk.xmBeginTalk(null, null);
        waitFor(() -> talk.getCurState() == TalkState.Opened);
        talk.xmEndTalk(null);
        waitFor(() -> talk.getCurState() == TalkState.NoOpen);
    }

    @Test
    public void talkEndsThatNeverOpenedOrFailToClose() {
        XmTalkManager off = (XmTalkManager) sys.xmGetTalkManager(OFFLINE);
        Got<Object> begin = new Got<>();
        Got<Object> end = new Got<>();
        // While this thread holds the XmSysApi monitor, the begin is held back and the end waits
        // on the opening condition. Once the monitor is released, the open fails on the offline
        // camera and the end reports alreadyClosed.
        synchronized (XmSysApi.getInstance()) {
            off.xmBeginTalk(begin, null);
            off.xmEndTalk(end);
            waitFor(() -> awaitsOpen(off));
        }
        assertEquals("[openTalkErr]", begin.await().events.toString());
        assertEquals("[alreadyClosed]", end.await().events.toString());
        Got<Object> end2 = new Got<>();
        // Ending again when nothing is open reports alreadyClosed synchronously.
        off.xmEndTalk(end2);
        assertEquals("[alreadyClosed]", end2.events.toString());

        XmTalkManager talk = (XmTalkManager) sys.xmGetTalkManager(CAM);
        Got<Object> open = new Got<>();
        talk.xmBeginTalk(open, null);
        open.await();
        // A reboot during talk makes the close report closeTalkErr, yet the state still returns to
        // NoOpen.
        ok(g -> sys.xmGetInfoManager(CAM).xmIpcReboot(g));
        Got<Object> close = new Got<>();
        talk.xmEndTalk(close);
        waitFor(() -> talk.getCurState() == TalkState.NoOpen);
        assertEquals("[closeTalkErr]", close.events.toString());
    }

    @Test
    public void refusedForSharedCameraAndDemoAndWhileBusy() throws Exception {
        IXmInfoManager info = sys.xmGetInfoManager(CAM);
        Got<Object> first = new Got<>();
        Got<Object> second = new Got<>();
        synchronized (XmSysApi.getInstance()) {
            // With the monitor held, the first reboot is accepted but still pending, so the second
            // is refused at once with 500001.
            assertTrue(info.xmIpcReboot(first));
            assertFalse(info.xmIpcReboot(second));
        }
        assertEquals(500001, second.err.errCode);
        assertEquals("[suc]", first.await().events.toString());

        IXmInfoManager shared = sys.xmGetInfoManager(SHARED);
        assertEquals(40002, err(g -> shared.xmIpcReboot(g)).errCode);
        assertEquals(40002, err(g -> shared.xmSetEncryptionInfo(new XmEncryption(), "p", "u", g)).errCode);

        // After a demo login, even CAM refuses the volume write and talk with 40002.
        sys.xmLogout();
        Got<XmAccount> demo = new Got<>();
        sys.xmLoginDemo(demo);
        demo.await();
        assertEquals(40002, err(g -> sys.xmGetInfoManager(CAM).xmSetVolumeSwitch(g, TipVolumeType.Welcome, true)).errCode);
        Got<Object> talk = new Got<>();
        sys.xmGetTalkManager(CAM).xmBeginTalk(talk, null);
        assertEquals(40002, talk.err.errCode);
    }

    /**
     * Reads the volume state; the two maps land in switchs and levels.
     */
    static Got<Object> volume(IXmInfoManager info) {
        Got<Object> g = new Got<>();
        info.xmGetVolumeState(g);
        assertEquals("[suc]", g.await().events.toString());
        return g;
    }

    static void ok(Consumer<Got<Object>> call) {
        Got<Object> g = new Got<>();
        call.accept(g);
        assertEquals("[suc]", g.await().events.toString());
    }

    /**
     * Returns the value that the success callback delivered; the caller's target type fixes T.
     */
    static <T> T read(Consumer<Got<T>> call) {
        Got<T> g = new Got<>();
        call.accept(g);
        assertEquals("[suc]", g.await().events.toString());
        return g.value;
    }

    /**
     * Expects err as the only event and returns the error info.
     */
    static XmErrInfo err(Consumer<Got<Object>> call) {
        Got<Object> g = new Got<>();
        call.accept(g);
        assertEquals("[err]", g.await().events.toString());
        return g.err;
    }

    /** Records what any of the SDK's listeners hears. */
    static class Got<T> implements OnXmSimpleListener, OnXmListener<T>, OnXmVolumeSwitchListener,
            OnXmAlarmDownloadListener, OnXmBeginTalkListener, OnXmEndTalkListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * These fields are volatile because callbacks write them on threads other than the reading
         * test thread.
         */
        volatile T value;
        volatile XmErrInfo err;
        volatile HashMap<TipVolumeType, Boolean> switchs;
        volatile HashMap<VolumeValueType, Integer> levels;
        volatile int apiId;
        /**
         * Taken at creation, before the call starts; await passes it to waitForTasks.
         */
        final int busy = busyTasks();

        Got<T> await() {
            waitFor(() -> !events.isEmpty());
            waitForTasks(busy);
            return this;
        }

        public void onSuc() {
            events.add("suc");
        }

        public void onSuc(T v) {
            value = v;
            events.add("suc");
        }

        public void onSuc(HashMap<TipVolumeType, Boolean> s, HashMap<VolumeValueType, Integer> l) {
            switchs = s;
            levels = l;
            events.add("suc");
        }

        public void onErr(XmErrInfo e) {
            err = e;
            events.add("err");
        }

        /**
         * Stores the api id only and adds no event, so await never returns on it alone.
         */
        public void setApiID(int id) {
            apiId = id;
        }

        public void onAlreadyTalking() {
            events.add("alreadyTalking");
        }

        public void onNoRecordPermission() {
            events.add("noRecordPermission");
        }

        public void onOpenTalkErr(XmErrInfo e) {
            err = e;
            events.add("openTalkErr");
        }

        public void onTalkClosing() {
            events.add("talkClosing");
        }

        public void onAlreadyClosed() {
            events.add("alreadyClosed");
        }

        public void onCloseTalkErr(XmErrInfo e) {
            err = e;
            events.add("closeTalkErr");
        }
    }

    /** Whether an end task waits for the open to finish. */
    static boolean awaitsOpen(XmTalkManager talk) {
        // hasWaiters throws IllegalMonitorStateException unless the lock is held, so the lock is
        // taken and released around the check.
        talk.mOpenLock.lock();
        try {
            return ((ReentrantLock) talk.mOpenLock).hasWaiters(talk.mOpeningCondition);
        } finally {
            talk.mOpenLock.unlock();
        }
    }
}
