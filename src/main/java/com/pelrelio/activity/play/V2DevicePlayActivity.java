/*
 * Plays one camera, chosen by the ID extra, on a GL surface: live by default, or recorded video
 * from a point picked on the timeline. The decoder is created once, registered with the SDK's
 * decoder holder on each resume, and started and stopped with the activity. mPlaybackTime alone
 * decides whether play() starts live or playback. Timeline callbacks fill in record ranges, switch
 * to playback at the centre line, stop on gaps and return to live. One button toggles talk, asking
 * for the microphone permission first, and talk is ended before the activity pauses.
 */
package com.pelrelio.activity.play;

import android.Manifest;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.decoderView.OnDecodeFailureListener;
import com.nordaren.core.view.decoderView.XmMediaDecoder;
import com.nordaren.core.view.decoderView.XmRender;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.XmTimeRect;
import com.nordaren.utils.ToastUtil;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.talkview.XmTalkView;
import com.pelrelio.widget.timeline.NosignZoneListener;
import com.pelrelio.widget.timeline.TimeRange;
import com.pelrelio.widget.timeline.XmTimelineView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放界面（extra "ID" 为摄像头 id）：GLSurfaceView 上的实时画面与码率，对讲及其声波，
 * 时间轴上的录像回放，拖过当前时间回到实时
 */
public class V2DevicePlayActivity extends BaseActivity implements OnDecodeFailureListener, OnStreamRateListener,
        NosignZoneListener, OnEnterPlaybackListener, OnEnterRealTimeListener, OnEnterNoFilePointListener, OnXmTalkVolumListener {
    private int mCameraId;
    private GLSurfaceView mVideoView;
    private XmRender mRender;
    private XmMediaDecoder mDecoder;
    private TextView mRateTv;
    private XmTimelineView mTimeline;
    private XmTalkView mTalkWave;
    private Button mTalkBtn;
    private boolean mTalking;
    /** 回放的起点，实时播放时为 null */
    private Time mPlaybackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_play);
        // An intent without the extra plays camera 0.
        mCameraId = getIntent().getIntExtra("ID", 0);
        mVideoView = findViewById(R.id.play_video);
        mRender = new XmRender(this, mVideoView);
        // The GL ES 2 context must be chosen before setRenderer, as GLSurfaceView requires.
        mVideoView.setEGLContextClientVersion(2);
        mVideoView.setRenderer(mRender);
        mDecoder = new XmMediaDecoder(mRender, this);
        mDecoder.setOnStreamRateListener(this);
        mRateTv = findViewById(R.id.play_stream_rate);
        mTimeline = findViewById(R.id.play_timeline);
        mTimeline.setOnEnterNosignZoneListener(this);
        mTimeline.setOnEnterPlaybackListener(this);
        mTimeline.setOnEnterRealTimeListener(this);
        mTimeline.setOnEnterNoFilePointListener(this);
        mTimeline.setTipStr(R.string.play_live);
        mTalkWave = findViewById(R.id.play_talk_wave);
        mTalkBtn = (Button) bindClick(R.id.play_talk);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();
        // Resume order: the GL view first, then the decoder is registered, initialised and
        // started, and only then is the stream requested.
        XmSystem.getDecoderHolder().setDecoder(mDecoder);
        mDecoder.init_decode();
        mDecoder.start_decode();
        play();
    }

    @Override
    protected void onPause() {
        if (mTalking) {
            // Ends an active talk through the same toggle the button uses.
            onClick(mTalkBtn);
        }
        // Both controllers are stopped whatever the mode, then the decoder is torn down in the
        // reverse of the resume order.
        pelrelioSystem.xmGetRealplayController().xmStop();
        pelrelioSystem.xmGetPlaybackController().xmStop();
        mDecoder.stop_decode();
        mDecoder.unit_decode();
        mRender.onPause();
        mVideoView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRender.onDestoryed();
        super.onDestroy();
    }

    /** 播放实时流，或从 mPlaybackTime 起回放 */
    private void play() {
        // A null playback time means live; the failure toast shows the SDK error code.
        if (mPlaybackTime == null) {
            if (!pelrelioSystem.xmGetRealplayController().xmStart(mCameraId)) {
                XmErrInfo err = pelrelioSystem.xmGetErrInfo();
                ToastUtil.toastShort(this, getString(R.string.operation_failed, (int) err.errCode));
            }
        } else if (!pelrelioSystem.xmGetPlaybackController().xmStart(mCameraId, mPlaybackTime)) {
            ToastUtil.toastShort(this, R.string.play_no_record);
        }
    }

    @Override
    public void onDecodeFailure(int wid, int hei) {
        ToastUtil.toastShort(this, R.string.play_decode_failed);
    }

    @Override
    public void onStreamRate(long videoKB, long audioKB) {
        // Goes through runOnUiThread, which also works when called off the UI thread; video and
        // audio kilobytes are summed, so 180 + 12 shows 192.
        runOnUiThread(() -> mRateTv.setText(getString(R.string.play_stream_rate, (int) (videoKB + audioKB))));
    }

    /** 时间轴上尚无录像信息的时段：向摄像头查询录像 */
    @Override
    public void onEnterNosignZone(final long begin, final long end, long step) {
        // The zone's millisecond bounds become Time values for the record query.
        Time from = new Time();
        from.set(begin);
        Time to = new Time();
        to.set(end);
        pelrelioSystem.xmGetRemoteDeviceListFromNet(mCameraId, from, to, new OnXmListener<List<XmRemoteFile>>() {
            @Override
            public void onSuc(List<XmRemoteFile> files) {
                final List<TimeRange> ranges = new ArrayList<>();
                for (XmRemoteFile f : files) {
                    // Each remote file becomes a start/end range in milliseconds, handed to the
                    // timeline on the UI thread along with the zone bounds.
                    ranges.add(new TimeRange(f.getStartTime().toMillis(false), f.getEndTime().toMillis(false)));
                }
                runOnUiThread(() -> mTimeline.setRecordRanges(ranges, begin, end));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
    }

    /** 中线停在录像上：从中线所在时间回放 */
    @Override
    public void onEnterPlayback(XmTimeRect rect, int percent) {
        // The start is interpolated across the rect: 10:00:00 to 10:10:00 at 30 percent is 600000
        // ms * 30 / 100 = 180000 ms, so playback starts at 10:03:00; multiplying before dividing
        // keeps the fraction.
        long begin = rect.BeginTime.toMillis(false);
        mPlaybackTime = new Time();
        mPlaybackTime.set(begin + (rect.EndTime.toMillis(false) - begin) * percent / 100);
        // Live is stopped first, since play() now takes the playback branch.
        pelrelioSystem.xmGetRealplayController().xmStop();
        play();
    }

    /** 中线停在两段录像之间：停止播放，提示此处没有录像 */
    @Override
    public void onNoFile(Time time) {
        // A non-null gap time keeps the activity out of live mode, so a later return to live still
        // runs onEnterRealplay's switch.
        mPlaybackTime = time;
        pelrelioSystem.xmGetRealplayController().xmStop();
        pelrelioSystem.xmGetPlaybackController().xmStop();
        ToastUtil.toastShort(this, R.string.play_no_record);
    }

    @Override
    public void onEnterRealplay() {
        // Already live: nothing to restart.
        if (mPlaybackTime != null) {
            pelrelioSystem.xmGetPlaybackController().xmStop();
            mPlaybackTime = null;
            mTimeline.setTipStr(R.string.play_live);
            play();
        }
    }

    /**
     * An amplitude of 16384 becomes about 50 percent on the wave.
     */
    @Override
    public void onVolumeChange(int amplitude) {
        // 麦克风音量 0..32767，声波按百分比
        mTalkWave.offerAmplitude(amplitude * 100f / 32767);
    }

    /** 对讲按钮：开始或结束对讲 */
    @Override
    public void onClick(View v) {
        // A click while talking ends the talk; the state turns to talking only once the SDK
        // reports success or an existing talk.
        if (mTalking) {
            pelrelioSystem.xmGetTalkManager(mCameraId).xmEndTalk(null);
            showTalking(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the result handler replays this click once the permission is
            // granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            pelrelioSystem.xmGetTalkManager(mCameraId).xmBeginTalk(new OnXmBeginTalkListener() {
                @Override
                public void onSuc() {
                    runOnUiThread(() -> showTalking(true));
                }

                @Override
                public void onAlreadyTalking() {
                    runOnUiThread(() -> showTalking(true));
                }

                @Override
                public void onNoRecordPermission() {
                    ToastUtil.toastShort(V2DevicePlayActivity.this, R.string.play_talk_failed);
                }

                @Override
                public void onOpenTalkErr(XmErrInfo err) {
                    ToastUtil.toastShort(V2DevicePlayActivity.this, R.string.play_talk_failed);
                }
            }, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from a cancelled request, leaves talk off.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClick(mTalkBtn);
        }
    }

    private void showTalking(boolean talking) {
        // The wave keeps its place in the layout while hidden (INVISIBLE), and the button text
        // follows the state.
        mTalking = talking;
        mTalkWave.setVisibility(talking ? View.VISIBLE : View.INVISIBLE);
        mTalkBtn.setText(talking ? R.string.play_talk_end : R.string.play_talk_begin);
    }
}
