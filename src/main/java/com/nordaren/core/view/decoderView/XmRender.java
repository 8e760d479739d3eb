/*
 * Connects a GLSurfaceView to native GL drawing code. It owns SurfaceTextures that decoders write
 * frames into, and it stages still images, a panorama image and a rendered time label for upload
 * as textures. Callers on other threads only set fields and flags and then call requestRender.
 * onDrawFrame on the GL thread performs the pending uploads, runs requested surface rebuilds,
 * latches the current SurfaceTexture and hands drawing to mGlNative. getSurface returns nothing
 * until onSurfaceCreated has cleared isDestoryed and filled mSurfaceInfos. Texture switches follow
 * frame arrival, with mRecoverTimer as a fallback.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Surface;

import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.view.decoderView.data.IXmDecoderCtrl;
import com.nordaren.utils.HexTrans;
import com.nordaren.utils.HostResourceUtil;
import com.nordaren.utils.log.LogUtils;
import com.nordaren.utils.timer.XmTimer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class XmRender implements GLSurfaceView.Renderer, IXmRender {
    /**
     * Draw modes passed to mGlNative.setDrawMode. StreamMode is set when the target SurfaceTexture
     * delivers a frame, Img2dMode by every playJpg overload, and YuvStreamMode by
     * setDecodeWithFFmpeg(true).
     */
    private static final int Img2dMode = 1;
    private static final int StreamMode = 0;
    private static final int YuvStreamMode = 2;
    /**
     * Static, so every renderer instance shares this one monitor for the rebuild handshake between
     * rebuildTextureSurface and onDrawFrame.
     */
    private static final Object mRebuildLock = new Object();
    /**
     * Set by displayTime and cleared by onDrawFrame once it has uploaded mTimeBmp, so each new
     * label is uploaded a single time.
     */
    private boolean isNeedLoadTimeBmp;
    long lastdisplayTime;
    private IXmDecoderCtrl mDecoder;
    XmGLNative mGlNative;
    private Bitmap mImgBmp = null;
    private String mImgFileName = null;
    private byte[] mImgStream = null;
    private IXmLogger mlogger = XmSystem.getLoggerHolder().getLogger();
    /**
     * Slot requested by switchTexType. It becomes mCurTex when its SurfaceTexture reports a frame
     * or when mRecoverTimer fires.
     */
    int mTargetTex;
    private SurfaceTextureChangedListener mTexAvailableLis = new SurfaceTextureChangedListener();
    Bitmap mTimeBmp;
    /**
     * Guards mTimeBmp between displayTime, which recycles the old bitmap, and the GL-thread
     * uploads that read it.
     */
    private final Object mTimeBmpLock = new Object();
    private onPatternCreateListener mPatternListener;
    // Switches to the target texture once the timer fires, even if no frame has arrived for it.
    XmTimer mRecoverTimer = new XmTimer(false) {
        @Override
        public void doInTask() {
            if (XmRender.this.isValidTexType(XmRender.this.mTargetTex)) {
                XmRender.this.mCurTex = XmRender.this.mTargetTex;
            }
        }
    };
    private GLSurfaceView mParent;
    /**
     * Keyed by the same int that getSurface takes as a media format and that mCurTex holds as a
     * texture slot.
     */
    protected SparseArray<SurfaceInfo> mSurfaceInfos = new SparseArray<>();
    /**
     * Both flags start true, so getSurface returns null until onSurfaceCreated runs.
     */
    private boolean mRenderPaused = true;
    private boolean isDestoryed = true;
    /**
     * Rebuild request. It is read and cleared under mRebuildLock.
     */
    boolean bRebuildTexture = false;
    boolean isRenderAble = true;
    boolean isEncrypt = false;
    /**
     * Slot whose SurfaceTexture is latched with updateTexImage on each drawn frame.
     */
    int mCurTex = 0;
    private boolean mClearImgTextureFlag = false;
    private boolean mNeedLoadJpg = false;
    private boolean isNeedPanoPlay = false;
    private boolean isDecodeByFFmpeg = false;
    // null means no pano image; an empty string would be uploaded as a path.
    private String mPanoFilename = null;
    private Context mContext;

    public interface onPatternCreateListener {
        void onPatternCreated();
    }

    public XmRender(Context context, GLSurfaceView parent) {
        this.mParent = parent;
        this.mContext = context;
        this.mGlNative = new XmGLNative();
    }

    @Override
    public synchronized XmSurface getSurface(int mediaFormat) {
        XmSurface xmSurface;
        if (this.isDestoryed) {
            xmSurface = null;
        } else {
            SurfaceInfo sInfo = this.mSurfaceInfos.get(mediaFormat);
            if (sInfo == null) {
                xmSurface = null;
            } else {
                xmSurface = sInfo.mSurface;
            }
        }
        return xmSurface;
    }

    @Override
    public void setDecoder(IXmDecoderCtrl decoder) {
        this.mDecoder = decoder;
    }

    /**
     * Marks every surface invalid so that StreamMode frames are skipped until new frames arrive.
     * It then releases the SurfaceTextures and notifies each XmSurface observer. The map entries
     * themselves stay in place.
     */
    public void onPause() {
        this.mRenderPaused = true;
        for (int i = 0; i < this.mSurfaceInfos.size(); i++) {
            int key = this.mSurfaceInfos.keyAt(i);
            SurfaceInfo sInfo = this.mSurfaceInfos.get(key);
            if (sInfo != null) {
                sInfo.isValid = false;
            }
        }
        releaseSurfaces(true);
    }

    /**
     * Requests a surface rebuild and blocks for at most 200 on mRebuildLock while the GL thread
     * performs it.
     */
    public void onResume() {
        this.mRenderPaused = false;
        rebuildTextureSurface(true);
    }

    public void onDestoryed() {
        this.isDestoryed = true;
        this.mGlNative.onSurfaceDestory();
        releaseSurfaces(true);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        LogUtils.e("RenderLife", "---onSurfaceChanged---");
        this.mGlNative.onSurfaceChange(width, height);
    }

    /**
     * isValid starts false and becomes true only in onFrameAvailable, when this entry is the
     * target slot.
     */
    private static class SurfaceInfo {
        SurfaceInfo(int texId, SurfaceTexture tex, Surface surface) {
            this.mTexId = texId;
            this.mSurfaceTexture = tex;
            this.mSurface = new XmSurface(surface);
            this.isValid = false;
        }

        int mTexId;
        SurfaceTexture mSurfaceTexture;
        XmSurface mSurface;
        boolean isValid;
    }

    /**
     * Notifies the observer and marks the wrapper discarded before the entry is dropped. The
     * remove call runs even when no entry exists.
     */
    public void releaseCacheSurface(int mediaFormat) {
        SurfaceInfo sInfo = this.mSurfaceInfos.get(mediaFormat);
        if (sInfo != null) {
            if (sInfo.mSurfaceTexture != null) {
                sInfo.mSurfaceTexture.release();
            }
            sInfo.mSurface.notifySurfaceRelease();
            sInfo.mSurface.setDiscard(true);
        }
        this.mSurfaceInfos.remove(mediaFormat);
    }

    /**
     * Skips entries without a SurfaceTexture. With forReal false it only notifies and discards the
     * wrappers and leaves the textures alive.
     */
    private void releaseSurfaces(boolean forReal) {
        for (int i = 0; i < this.mSurfaceInfos.size(); i++) {
            int key = this.mSurfaceInfos.keyAt(i);
            SurfaceInfo sInfo = this.mSurfaceInfos.get(key);
            if (!(sInfo == null || sInfo.mSurfaceTexture == null)) {
                sInfo.mSurface.notifySurfaceRelease();
                sInfo.mSurface.setDiscard(true);
                if (forReal) {
                    sInfo.mSurfaceTexture.release();
                }
            }
        }
    }

    /**
     * Runs on the GL thread from onDrawFrame. It gives the main and sub entries a new
     * SurfaceTexture on the same texture id and a new XmSurface. Holders of the old wrapper see
     * isDiscard true and must call getSurface again, and the new wrapper has no release observer.
     * isValid is reset so that stream drawing waits for a fresh frame.
     */
    public void realRebuildTextureSurface() {
        XmSystem.getLoggerHolder().getLogger().log("###realRebuildTextureSurface");
        SurfaceInfo sInfo1 = this.mSurfaceInfos.get(TEX_MAIN);
        if (sInfo1 != null) {
            sInfo1.mSurfaceTexture.release();
            sInfo1.mSurface.notifySurfaceRelease();
            sInfo1.mSurface.setDiscard(true);
            sInfo1.isValid = false;
            sInfo1.mSurfaceTexture = new MySurfaceTexture(sInfo1.mTexId);
            sInfo1.mSurfaceTexture.setOnFrameAvailableListener(this.mTexAvailableLis);
            sInfo1.mSurface = new XmSurface(new Surface(sInfo1.mSurfaceTexture));
        }
        SurfaceInfo sInfo2 = this.mSurfaceInfos.get(TEX_SUB);
        if (sInfo2 != null) {
            sInfo2.mSurfaceTexture.release();
            sInfo2.mSurface.notifySurfaceRelease();
            sInfo2.mSurface.setDiscard(true);
            sInfo2.isValid = false;
            sInfo2.mSurfaceTexture = new MySurfaceTexture(sInfo2.mTexId);
            sInfo2.mSurfaceTexture.setOnFrameAvailableListener(this.mTexAvailableLis);
            sInfo2.mSurface = new XmSurface(new Surface(sInfo2.mSurfaceTexture));
        }
    }

    @Override
    public void rebuildTextureSurface(boolean wait) {
        this.bRebuildTexture = true;
        // A GLSurfaceView draws a new frame on requestRender (RENDERMODE_WHEN_DIRTY); postInvalidate
        // does not reach onDrawFrame.
        this.mParent.requestRender();
        if (wait) {
            synchronized (mRebuildLock) {
                // Checked under the lock, so a rebuild that onDrawFrame has already finished does
                // not leave this thread waiting the full timeout.
                if (this.bRebuildTexture) {
                    try {
                        // wait releases mRebuildLock, which lets onDrawFrame take it, rebuild and
                        // call notifyAll.
                        mRebuildLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtils.e("RenderLife", "==rebuildTextureSurface out of time===");
                        return;
                    } catch (Exception e2) {
                    }
                }
            }
        }
        LogUtils.e("RenderLife", "==rebuildTextureSurface suc===");
    }

    /**
     * Called right after the native side creates its GL objects. A new GL context has no texture
     * contents, so the border, panorama, time label and current 2D image are uploaded again. At
     * most one of the three image sources is non-null, because each playJpg overload clears the
     * other two.
     */
    private void initSurfaceInfoFromNative() {
        int texId = this.mGlNative.getStreamTextureId(false);
        XmEglUtils.checkGlError("gen texture id");
        MySurfaceTexture surfaceTexture = new MySurfaceTexture(texId);
        surfaceTexture.setOnFrameAvailableListener(this.mTexAvailableLis);
        this.mSurfaceInfos.put(TEX_MAIN, new SurfaceInfo(texId, surfaceTexture, new Surface(surfaceTexture)));
        LogUtils.e("RenderLife", "---initSurfaceInfoFromNative---2");
        MySurfaceTexture surfaceTexture2 = new MySurfaceTexture(texId);
        surfaceTexture2.setOnFrameAvailableListener(this.mTexAvailableLis);
        this.mSurfaceInfos.put(TEX_SUB, new SurfaceInfo(texId, surfaceTexture2, new Surface(surfaceTexture2)));
        int borderTexId = this.mGlNative.getBorderTextureId();
        // The frame drawable is looked up by name, and its upload is skipped when the lookup
        // returns a negative id.
        int xmFrame = HostResourceUtil.getDrawableId(this.mContext, "xm_frame");
        if (xmFrame >= 0) {
            XmEglUtils.texImage2D(this.mContext, borderTexId, xmFrame);
        }
        if (this.mPanoFilename != null) {
            XmEglUtils.texImage2D(this.mContext, this.mGlNative.getPanoTextureId(), this.mPanoFilename);
        }
        // The unlocked test is cheap. The value is tested again inside the lock because
        // displayTime may swap or recycle the bitmap in between.
        if (this.mTimeBmp != null) {
            synchronized (this.mTimeBmpLock) {
                if (this.mTimeBmp != null) {
                    XmEglUtils.texImage2D(this.mGlNative.getTimeTextureId(), this.mTimeBmp);
                }
            }
        }
        if (this.mPanoFilename != null) {
            XmEglUtils.texImage2D(this.mContext, this.mGlNative.getPanoTextureId(), this.mPanoFilename);
        }
        if (this.mImgFileName != null) {
            XmEglUtils.texImage2D(this.mContext, this.mGlNative.get2DTextureId(), this.mImgFileName);
        }
        if (this.mImgStream != null) {
            XmEglUtils.texImage2D(this.mContext, this.mGlNative.get2DTextureId(), this.mImgStream);
        }
        if (this.mImgBmp != null) {
            XmEglUtils.texImage2D(this.mGlNative.get2DTextureId(), this.mImgBmp);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 unused, EGLConfig config) {
        LogUtils.e("RenderLife", "---onSurfaceCreated---");
        this.mSurfaceInfos.clear();
        this.mGlNative.onSurfaceCreate();
        initSurfaceInfoFromNative();
        XmEglUtils.checkGlError("onSurfaceCreated");
        this.isDestoryed = false;
        this.mRenderPaused = false;
    }

    public void setOnPatterCreateListener(onPatternCreateListener onPatterCreateListener) {
        this.mPatternListener = onPatterCreateListener;
    }

    private boolean getIsRenderAble() {
        return this.isRenderAble;
    }

    @Override
    public void setRenderEnable(boolean render) {
        this.isRenderAble = render;
    }

    @Override
    public void setEncryption(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Every call clears to opaque black. Nothing else is drawn while the view is destroyed or
        // encryption is set.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!this.isDestoryed && !this.isEncrypt) {
            synchronized (mRebuildLock) {
                // A pending rebuild uses the whole frame: it rebuilds, wakes the thread waiting in
                // rebuildTextureSurface and returns without drawing.
                if (this.bRebuildTexture) {
                    this.bRebuildTexture = false;
                    realRebuildTextureSurface();
                    mRebuildLock.notifyAll();
                    if (!this.isRenderAble) {
                        mRebuildLock.notifyAll();
                    }
                    return;
                }
            }
            if (this.isRenderAble) {
                // In StreamMode the frame is skipped until at least one of the main and sub
                // surfaces has received a frame since the last rebuild or pause.
                if (this.mGlNative.getDrawMode() == StreamMode) {
                    SurfaceInfo mainInfo = this.mSurfaceInfos.get(TEX_MAIN);
                    SurfaceInfo subInfo = this.mSurfaceInfos.get(TEX_SUB);
                    if (mainInfo == null || subInfo == null) {
                        return;
                    }
                    if (!mainInfo.isValid && !subInfo.isValid) {
                        return;
                    }
                }
                if (this.isNeedLoadTimeBmp && this.mTimeBmp != null) {
                    this.isNeedLoadTimeBmp = false;
                    synchronized (this.mTimeBmpLock) {
                        if (this.mTimeBmp != null) {
                            XmEglUtils.texImage2D(this.mGlNative.getTimeTextureId(), this.mTimeBmp);
                        }
                    }
                }
                if (this.isNeedPanoPlay && this.mPanoFilename != null) {
                    this.isNeedPanoPlay = false;
                    XmEglUtils.texImage2D(this.mContext, this.mGlNative.getPanoTextureId(), this.mPanoFilename);
                }
                // The first non-null source clears mNeedLoadJpg, so the later checks in this chain
                // are skipped.
                if (this.mNeedLoadJpg && this.mImgFileName != null) {
                    this.mNeedLoadJpg = false;
                    XmEglUtils.texImage2D(this.mContext, this.mGlNative.get2DTextureId(), this.mImgFileName);
                }
                if (this.mNeedLoadJpg && this.mImgStream != null) {
                    this.mNeedLoadJpg = false;
                    XmEglUtils.texImage2D(this.mContext, this.mGlNative.get2DTextureId(), this.mImgStream);
                }
                if (this.mNeedLoadJpg && this.mImgBmp != null) {
                    this.mNeedLoadJpg = false;
                    XmEglUtils.texImage2D(this.mGlNative.get2DTextureId(), this.mImgBmp);
                }
                // Runs after the loads, so if clearJpg followed playJpg before this frame, the
                // image is loaded and then emptied in the same pass.
                if (this.mClearImgTextureFlag) {
                    this.mClearImgTextureFlag = false;
                    XmEglUtils.texImage2DNull(this.mGlNative.get2DTextureId());
                    this.mImgFileName = null;
                    this.mImgStream = null;
                    this.mImgBmp = null;
                }
                SurfaceInfo curInfo = this.mSurfaceInfos.get(this.mCurTex);
                // Latches the newest frame of the current slot. Exceptions from updateTexImage are
                // swallowed, so a released texture does not stop the native draw.
                if (!(curInfo == null || curInfo.mSurfaceTexture == null)) {
                    try {
                        curInfo.mSurfaceTexture.updateTexImage();
                    } catch (Exception e) {
                    }
                }
                int rst = this.mGlNative.onDrawFrame();
                // A non-negative result counts as success. The success report and the pattern
                // listener run on every successful frame, not only the first.
                if (rst >= 0) {
                    c.c(a_2.Playback, new b_2("drawsuc", ""));
                    c.c(a_2.Realplay, new b_2("drawsuc", ""));
                    XmStaticStateCheck.setDrawFrameSuc();
                    if (this.mPatternListener != null) {
                        this.mPatternListener.onPatternCreated();
                    }
                }
            }
        }
    }

    /**
     * Accepts slots 0 through 5. For example, -1 and 6 are rejected.
     */
    final boolean isValidTexType(int type) {
        return type >= 0 && type < 6;
    }

    @Override
    public synchronized boolean playJpg(final String imgFileName) {
        this.mImgFileName = imgFileName;
        this.mNeedLoadJpg = true;
        this.mImgStream = null;
        this.mImgBmp = null;
        this.mRecoverTimer.stopIfStarted();
        this.mGlNative.setDrawMode(Img2dMode);
        this.mClearImgTextureFlag = false;
        this.mParent.requestRender();
        return true;
    }

    @Override
    public synchronized boolean playJpg(final byte[] imgFileStream) {
        this.mImgStream = imgFileStream;
        this.mImgFileName = null;
        this.mImgBmp = null;
        this.mNeedLoadJpg = true;
        this.mRecoverTimer.stopIfStarted();
        this.mGlNative.setDrawMode(Img2dMode);
        this.mClearImgTextureFlag = false;
        this.mParent.requestRender();
        return true;
    }

    @Override
    public boolean playJpg(final Bitmap mImgBitmap) {
        this.mImgFileName = null;
        this.mNeedLoadJpg = true;
        this.mImgStream = null;
        this.mImgBmp = mImgBitmap;
        this.mRecoverTimer.stopIfStarted();
        this.mGlNative.setDrawMode(Img2dMode);
        this.mClearImgTextureFlag = false;
        this.mParent.requestRender();
        return true;
    }

    public synchronized boolean clearJpg() {
        this.mClearImgTextureFlag = true;
        this.mParent.requestRender();
        return true;
    }

    @Override
    public synchronized boolean playMixPTZJpg(String filename) {
        this.mPanoFilename = filename;
        this.isNeedPanoPlay = true;
        this.mRecoverTimer.stopIfStarted();
        this.mParent.requestRender();
        return true;
    }

    /**
     * Draws the formatted time in white on black into a bitmap sized to the text. The width is the
     * measured width plus 10, the height is bottom minus top, and the baseline sits at height
     * minus bottom. For example, top -11 and bottom 3 give a height of 14 and a baseline of 11.
     * The old bitmap is recycled under the lock, and the GL thread uploads the new one on the next
     * frame.
     */
    public synchronized boolean displayTime(Time t) {
        String dateTime = t.format("%Y-%m-%d %H:%M:%S");
        Paint fillpaint = new Paint();
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        fillpaint.setAntiAlias(true);
        fillpaint.setColor(Color.WHITE);
        fillpaint.setTypeface(typeface);
        fillpaint.setTextSize((float) HexTrans.sp2px(this.mContext, 12.0f));
        fillpaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = fillpaint.getFontMetrics();
        int bmpWidth = ((int) fillpaint.measureText(dateTime)) + 10;
        int bmpHeight = (int) (fm.bottom - fm.top);
        float baseline = ((float) bmpHeight) - fm.bottom;
        Bitmap tbmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tbmp);
        canvas.drawColor(Color.BLACK);
        canvas.drawText(dateTime, ((float) bmpWidth) / 2.0f, baseline, fillpaint);
        synchronized (this.mTimeBmpLock) {
            if (this.mTimeBmp != null) {
                this.mTimeBmp.recycle();
            }
            this.mTimeBmp = tbmp;
        }
        this.mGlNative.setTimeboardDrawable(true);
        this.lastdisplayTime = System.currentTimeMillis();
        this.isNeedLoadTimeBmp = true;
        return true;
    }

    @Override
    public void clearTimeDraw() {
        this.mGlNative.setTimeboardDrawable(false);
    }

    @Override
    public boolean switchTexType(int from, int target) {
        boolean isValidLastType = false;
        if (isValidTexType(from)) {
            isValidLastType = true;
            this.mCurTex = from;
        }
        if (isValidTexType(target)) {
            isValidLastType = true;
            this.mTargetTex = target;
        }
        if (isValidLastType) {
            this.mRecoverTimer.stopIfStarted();
            this.mRecoverTimer.start(2000, false);
        }
        LogUtils.e("SurfaceLife", "SwitchTexType from " + from + " to " + target + " cur " + this.mCurTex);
        return true;
    }

    @Override
    public void setDecodeWithFFmpeg(boolean enable) {
        if (enable) {
            this.mGlNative.setDrawMode(YuvStreamMode);
        }
    }

    /**
     * Runs on the thread that delivers SurfaceTexture callbacks. Both entries share one texture
     * id, so the identity check on the SurfaceTexture object is what lets only the target slot's
     * frames switch mCurTex, set StreamMode and mark the entry valid.
     */
    public class SurfaceTextureChangedListener implements SurfaceTexture.OnFrameAvailableListener {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            SurfaceInfo sInfo = XmRender.this.mSurfaceInfos.get(XmRender.this.mTargetTex);
            if (sInfo != null && sInfo.mSurfaceTexture == surfaceTexture) {
                XmRender.this.mCurTex = XmRender.this.mTargetTex;
                XmRender.this.mGlNative.setDrawMode(StreamMode);
                sInfo.isValid = true;
            }
        }
    }
}
