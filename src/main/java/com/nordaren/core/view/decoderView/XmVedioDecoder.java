/*
 * Feeds video stream packets into hardware decoders that draw onto render surfaces, under a small
 * state machine: init_decode, then start_decode (which starts an output thread running an
 * XmCodecOutRunnable), then decode for each packet, with pause_decode, stop_decode and unit_decode
 * to wind down. Codecs are cached per render texture slot, and a key frame of a new size makes
 * decode build a codec in the other of two slots and tell the render to switch textures. Each
 * newly built codec is handed to the output runnable, and the shared HardDecodeErrChecker is told
 * of codec creation, input errors and accepted key frames. The state-changing methods and decode
 * are synchronized, so decode never runs while a stop is in progress.
 */
package com.nordaren.core.view.decoderView;

import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.view.decoderView.data.IXmDecoderCtrl;
import com.nordaren.core.view.decoderView.data.IXmDecoderQuery;
import com.nordaren.core.view.decoderView.data.XmDecoderState;

public class XmVedioDecoder implements IXmDecoder, IXmDecoderCtrl, IXmDecoderQuery {
    /**
     * Supplies a surface for each texture slot index and switches which texture is shown.
     */
    private IXmRender mRender;
    private XmCodecOutRunnable mOutputRunnable;
    /**
     * Codecs keyed by texture slot (TEX_MAIN or TEX_SUB). A codec stays cached after decode moves
     * to the other slot; it is stopped only when its slot is rebuilt in getNewCodec or in
     * unit_decode.
     */
    private SparseArray<XmCodec> mCodecList=new SparseArray<>();
    /**
     * The codec that decode feeds; null until a key frame with size, sps and pps builds one, and
     * again after a stop or a lost surface.
     */
    private XmCodec mCurMediaCodec;
    private Thread mOutputThread;
    private XmDecoderState mCurState = XmDecoderState.State_NoInit;

    private boolean mbPause = false;
    private long count = 0;
    long timeoutUs = 150000;

    OnDecodeFailureListener mDecodeFailureListener;
    private boolean decodeDebug = false;

    private static final String TAG = "playusetime";
    /**
     * Reset and notified by decode, and shared with every output runnable created in start_decode.
     */
    HardDecodeErrChecker mHardDecodeChecker;

    public XmVedioDecoder(IXmRender render, OnDecodeFailureListener failureListener) {
        mRender = render;
        mDecodeFailureListener = failureListener;
        mHardDecodeChecker = new HardDecodeErrChecker(mDecodeFailureListener);
    }

    /**
     * Slot of the current codec. It flips between TEX_MAIN and TEX_SUB on each size change and is
     * set even when building the codec in that slot fails.
     */
    private int mLastStreamType = IXmRender.TEX_NULL;// 1 主动 2子 初始值为0

    @Override
    public synchronized boolean init_decode() {
        // Only raises the state from below Init; a started or paused decoder keeps its state, and
        // the call reports success in every case.
        if (mCurState.value < XmDecoderState.State_Init.value) {
            mCurState = XmDecoderState.State_Init;
            return true;
        }
        return true;
    }


    @Override
    public synchronized boolean unit_decode() {
        // Stops decoding, then stops and drops every cached codec. The render is kept, so the decoder
        // can be initialised and started again. Calling it again while uninitialised does nothing.
        if (mCurState != XmDecoderState.State_NoInit) {
            stop_decode();

            for (int i=0;i<mCodecList.size();++i){
                int key=mCodecList.keyAt(i);
                XmCodec codec=mCodecList.get(key);
                if(codec!=null) {
                    codec.stop();
                }
            }
            mCodecList.clear();

            mCurState = XmDecoderState.State_NoInit;
        }
        return true;
    }

    @Override
    public synchronized boolean pause_decode(boolean enabled) {
        // Pause can only be toggled once decoding has started. It only changes state and does not
        // touch the codec or the thread; it waits for a running stop_decode, so Stop is not undone.
        if (mCurState.value < XmDecoderState.State_Start.value) {
            return false;
        } else {
            mbPause = enabled;
            if (mbPause) {
                mCurState = XmDecoderState.State_pause;
            } else {
                mCurState = XmDecoderState.State_Start;
            }
            return true;
        }
    }

    @Override
    public XmDecoderState getState() {
        return mCurState;
    }

    @Override
    public IXmDecoderQuery getStateQueryer() {
        return this;
    }

    @Override
    public synchronized boolean stop_decode() {
        // A repeated stop succeeds without doing anything, while stopping before start_decode
        // fails.
        if (mCurState == XmDecoderState.State_Stop) {
            return true;
        }
        if (mCurState.value < XmDecoderState.State_Start.value) {
            return false;
        } else {
            XmSystem.getLoggerHolder().getLogger().log("stop_decode----stop_decodestop_decode- over------ 1 ");
            // The render drops to no texture first. The current codec is then cleared rather than
            // stopped, so it stays in mCodecList until unit_decode or a rebuild of its slot stops
            // it.
            mRender.switchTexType(IXmRender.TEX_NULL, IXmRender.TEX_NULL);
            XmSystem.getLoggerHolder().getLogger().log("stop_decode----stop_decodestop_decode- over------ 2 ");

            if(mCurMediaCodec!=null){
                mCurMediaCodec.clear();
                mCurMediaCodec =null;
            }

            XmSystem.getLoggerHolder().getLogger().log("stop_decode----stop_decodestop_decode- over------ 3 ");
            // The runnable loses its codec and is told to exit, and the thread is joined. This
            // method holds the object's lock the whole time, so decode and the other synchronized
            // calls wait until the output thread has ended.
            mOutputRunnable.setCodec(null);
            XmSystem.getLoggerHolder().getLogger().log("stop_decode----stop_decodestop_decode- over------ 4 ");
            mOutputRunnable.exit();
            XmSystem.getLoggerHolder().getLogger().log("stop_decode---stop_decodestop_decode- over------ 5 ");
            try {
                mOutputThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurState = XmDecoderState.State_Stop;

            XmSystem.getLoggerHolder().getLogger().log("stop_decode----stop_decodestop_decode- over------  ");
            return true;
        }
    }

    @Override
    public synchronized boolean start_decode() {
        // Starting needs at least Init; if already started or paused, it returns true without
        // creating another thread.
        if (mCurState.value < XmDecoderState.State_Init.value) {
            return false;
        }

        if (mCurState.value >= XmDecoderState.State_Start.value) {
            return true;
        } else {
            mbPause = false;
            mHardDecodeChecker.reset();
            // Each start creates a new runnable and thread, since stop_decode exited and joined
            // the previous ones, and the checker is reset first.
            mOutputRunnable = new XmCodecOutRunnable(mHardDecodeChecker);


            mOutputThread = new Thread(mOutputRunnable);
            mOutputThread.start();
            mCurState = XmDecoderState.State_Start;
            XmStaticStateCheck.reset();
            return true;
        }

    }

    /**
     * Scans the cached codecs in ascending slot order and returns the first whose size matches, or
     * null if none does.
     */
    private XmCodec getCodecFromCurList(int vidWidth, int vidHeight) {
        XmCodec codec = null;
        for (int i=0;i<mCodecList.size();++i){
            int key=mCodecList.keyAt(i);
            if((codec=mCodecList.get(key))!=null){
                // 如果该codec 能匹配当前流的尺寸
                if(codec.equalsSize(vidWidth,vidHeight)){
                    // 如果该是曾经的codec 直接返回
                    if(mCurMediaCodec==codec){
                        return mCurMediaCodec;
                    }else{
                        return codec;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds and starts a codec on the render's surface for the given slot, caches it under that
     * slot and hands it to the output runnable. It returns null if the surface is missing, invalid
     * or discarded, or if start fails or throws. If the slot already holds a codec, that codec is
     * stopped before the replacement is tried, whether or not the replacement succeeds.
     */
    private XmCodec getNewCodec(byte[] sps, byte[] pps, int vidWidth, int vidHeight,int index){
        XmCodec codec = null;
        if(mCodecList.get(index)==null) {
            XmSurface surface = mRender.getSurface(index);
            if (surface == null) {
                return null;
            }
            if (surface.getmSurface().isValid() && !surface.isDiscard()) {
                codec = new XmCodec(surface, vidWidth, vidHeight, sps, pps);
                boolean suc = false;
                try {
                    suc = codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (suc) {
                    XmSystem.getLoggerHolder().getLogger().log(" getNewCodec " + vidWidth + " " + vidHeight + " success "+index);
                    mCodecList.put(index,codec);
                    mOutputRunnable.setCodec(codec);
                    XmStaticStateCheck.setCoderBuildSuc();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }else{
            // 重置掉老的 用新的替换之

            mCodecList.get(index).stop();

            XmSurface surface=mRender.getSurface(index);
            if(surface==null){
                return  null;
            }
            if(surface.getmSurface().isValid()&&!surface.isDiscard()) {
                codec=new XmCodec(surface,vidWidth,vidHeight,sps,pps);
                boolean suc = false;
                try {
                    suc = codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(suc){
                    XmStaticStateCheck.setCoderBuildSuc();
                    XmSystem.getLoggerHolder().getLogger().log(" getNewCodec  replace index 0 ##" + vidWidth + " " + vidHeight + " success");
                    mOutputRunnable.setCodec(codec);
                    mCodecList.put(index,codec);
                }else{
                    return  null;
                }
            }else{
                return null;
            }
        }
        return codec;
    }

    private void printDebugMsg(String msg, int type){
        ((XmSysEventDistributor) XmSystem.getInstance().xmGetSysEventDistributor()).printDebugMsg(msg, type);
    }

    /**
     * Works only in State_Start; when paused, stopped or uninitialised the packet is dropped. It
     * returns true in every case, including dropped packets and caught exceptions.
     */
    @Override
    public synchronized boolean decode(XmSysDataDef.XmPlayStreamInfo param) {
        int inputIndex = -1;

        if (mCurState == XmDecoderState.State_Start) {

            try {
                // If the surface under the current codec was discarded or became invalid, the
                // codec is detached from the output runnable and stopped. The next qualifying key
                // frame then builds a new one.
                if (mCurMediaCodec != null) {
                    if (mCurMediaCodec.getmSurface().isDiscard() || !mCurMediaCodec.getmSurface().getmSurface().isValid()) {

                        XmSystem.getLoggerHolder()
                                .getLogger().log(" ### vedio decode\u3000isDiscard\uff1a{} isValid:{}"
                                , mCurMediaCodec.getmSurface().isDiscard(), mCurMediaCodec.getmSurface().getmSurface().isValid());

                        mOutputRunnable.setCodec(null);
                        mCurMediaCodec.stop();
                        mCurMediaCodec = null;
                    }
                }

                // Only stream type 0 packets with nonzero width and height and both sps and pps
                // can build a codec; other packets are just fed to the current codec.
                if (param.streamType == 0&&param.width!=0&&param.height!=0&&param.sps!=null&&param.pps!=null) {
                    XmStaticStateCheck.setInputedFrame();
                    printDebugMsg("---GetVedioIframe--", 34);

                    if (mCurMediaCodec == null) {


                        // The first codec always goes into the main slot, and the render switches
                        // from no texture to it.
                        mLastStreamType = IXmRender.TEX_MAIN;
                        mHardDecodeChecker.reset();
                        mCurMediaCodec = getNewCodec(param.sps, param.pps, param.width, param.height, mLastStreamType);
                        if (mCurMediaCodec != null) {
                            printDebugMsg("---mCurMediaCodecCreate--", 35);
                            mRender.switchTexType(IXmRender.TEX_NULL, mLastStreamType);
                            mHardDecodeChecker.InitCodeSuc(param.width, param.height);
                        }else{
                            mHardDecodeChecker.InitCoderErr(param.width,param.height);
                        }

                    } else {
                        // 当前已经有一个了。要考虑是否需要新建解码器
                        if (!mCurMediaCodec.equalsSize(param.width, param.height)) {
                            // Example: with a 1920x1080 codec in TEX_MAIN, a 640x360 key frame
                            // flips the slot to TEX_SUB, rebuilds whatever sat there and switches
                            // the render from the current texture to TEX_SUB. The next size change
                            // goes back to TEX_MAIN. If the build fails, mCurMediaCodec becomes
                            // null, so the next key frame takes the first-codec path into
                            // TEX_MAIN.
                            if (mLastStreamType == IXmRender.TEX_MAIN) {
                                mLastStreamType = IXmRender.TEX_SUB;
                            } else {
                                mLastStreamType = IXmRender.TEX_MAIN;
                            }
                            mHardDecodeChecker.reset();
                            mCurMediaCodec = getNewCodec(param.sps, param.pps, param.width, param.height, mLastStreamType);
                            if (mCurMediaCodec != null) {
                                printDebugMsg("---mCurMediaCodecCreate--", 36);
                                mRender.switchTexType(IXmRender.TEX_CUR, mLastStreamType);
                                mHardDecodeChecker.InitCodeSuc(param.width, param.height);
                            }else{
                                mHardDecodeChecker.InitCoderErr(param.width,param.height);
                            }
                        }
                    }

                }

                // Without a codec, packets are dropped until a qualifying key frame arrives.
                if(mCurMediaCodec==null){
                    return true;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                return true;
            }

            // 数据输入
            inputIndex = mCurMediaCodec.inputMediaBuffer(param.buff, 0, param.buff.length, param.width, param.height);
            // -4 表示输入出错
            if(inputIndex==-4){
                mHardDecodeChecker.inputCoderErr(param.width,param.height);
            }

            // A non-negative index means the codec accepted the buffer; only accepted type 0
            // packets count as key-frame input for the checker.
            if(inputIndex>=0&&param.streamType==0){
                mHardDecodeChecker.inputCoderIFrame(param.width,param.height);
            }
        }
        return true;
    }

}
