package com.nordaren.core.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * The phone's microphone while talking to a camera: 8 kHz mono 16-bit PCM from AudioRecord.
 * RecordInputData does not block; it returns what was recorded since the last call.
 */
public class XmVoiceRecord {
    private static final int SAMPLE_RATE = 8000;
    private AudioRecord mRecord;
    private byte[] mBuf;
    private int mAmplitude;

    public void RecordInit() {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2 / 5);
        mBuf = new byte[size];
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        } catch (Exception e) {
            mRecord = null;
        }
    }

    /**
     * 0 when recording runs; -2 when the microphone cannot be opened (no RECORD_AUDIO permission).
     */
    public int RecordStart() {
        if (mRecord == null || mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return -2;
        }
        try {
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            return -2;
        }
        return mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0 : -2;
    }

    /**
     * The PCM bytes recorded since the last call, or null when there are none.
     */
    public byte[] RecordInputData() {
        AudioRecord record = mRecord;
        if (record == null) {
            return null;
        }
        int n = record.read(mBuf, 0, mBuf.length, AudioRecord.READ_NON_BLOCKING);
        if (n <= 0) {
            return null;
        }
        int max = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            max = Math.max(max, Math.abs((short) ((mBuf[i] & 0xff) | (mBuf[i + 1] << 8))));
        }
        mAmplitude = max;
        return Arrays.copyOf(mBuf, n);
    }

    /**
     * The loudest sample (0..32768) of the last data returned.
     */
    public int GetAmplitude() {
        return mAmplitude;
    }

    public void RecordStop() {
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
    }

    public void RecordUninit() {
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }
}
