/*
 * Decides when hardware decoding has failed and passes the frame size to OnDecodeFailureListener.
 * Init failures are counted for each width and height and trip at four. After InitCodeSuc, input
 * errors for that size trip at one hundred, and so do output errors of any size. InitCodeSuc also
 * starts a timer that DecodeSuc stops; if the timer fires after at least two I-frames of that size
 * have arrived, it reports a failure as well. reset clears the session counters but keeps the list
 * of init failures.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.utils.log.LogUtils;
import com.nordaren.utils.timer.XmTimer;

import java.util.ArrayList;
import java.util.List;

//硬解码错误检测
public class HardDecodeErrChecker {
    private static final int MinErrInitCount = 4;//硬解码器初始化错误数量
    private static final int MinErrInputOrOutCount = 100;//硬解码器输入和输出出错数量
    private static final int MinFrameCount = 2;//最小帧数

    //编码尺寸
    class CodeSize{
        int wid;
        int hei;
    }
    //编码尺寸错误数量
    class CodeSizeCount{
        CodeSize size;
        int count=0;
    }

    OnDecodeFailureListener mLis;
    HardDecodeErrChecker(OnDecodeFailureListener lis)
    {
        this.mLis=lis;
    }

    private XmTimer mDecoderTimer=new XmTimer(true) {
        @Override
        public void doInTask() {
            try {
                if(mInputCodeFrameCount >= MinFrameCount) {
                    LogUtils.e("HardDecodeErr", "XmTimer　onDecodeFailure wid:" + mInitSucCode.wid + " hei:" + mInitSucCode.hei);
                    mLis.onDecodeFailure(mInitSucCode.wid, mInitSucCode.hei);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    private List<CodeSizeCount> mInitCoderCounts=new ArrayList<>();
    CodeSize mInitSucCode;
    int mInputCodeFrameCount;
    private int mInputCodeErrCount;
    private int mOutputCodeErrCount;

    public void InitCoderErr(int wid,int hei)
    {
        CodeSizeCount sizeCount=null;
        // Example: a third failure at 1280x720 raises that entry's count to 3; the fourth reaches
        // MinErrInitCount and reports, and so does every later failure at that size.
        for(CodeSizeCount entry:mInitCoderCounts)
        {
            if(entry.size.wid==wid&&entry.size.hei==hei)
            {
                entry.count++;
                sizeCount=entry;
                break;
            }
        }
        if(sizeCount==null)
        {
            sizeCount=new CodeSizeCount();
            sizeCount.count++;
            sizeCount.size=new CodeSize();
            sizeCount.size.wid=wid;
            sizeCount.size.hei=hei;
            mInitCoderCounts.add(sizeCount);
        }
        if(sizeCount.count>=MinErrInitCount)
        {
            mDecoderTimer.stopIfStarted();
            LogUtils.e("HardDecodeErr","InitCoderErr　onDecodeFailure wid:" + wid + " hei:" +hei);
            mLis.onDecodeFailure(wid, hei);
        }
    }
    public void InitCodeSuc(int wid,int hei)
    {
        mInitSucCode=new CodeSize();
        mInitSucCode.wid=wid;
        mInitSucCode.hei=hei;
        // Stops any running timer first, so the wait is counted from this latest successful init.
        mDecoderTimer.stopIfStarted();
        mDecoderTimer.start(10000L);
    }

    /**
     * A decoded frame cancels the pending timeout report and leaves all counters unchanged.
     */
    public void DecodeSuc()
    {
        mDecoderTimer.stopIfStarted();
    }

    public void reset()
    {
        mDecoderTimer.stopIfStarted();
        mInitSucCode=null;
        mInputCodeErrCount=0;
        mInputCodeFrameCount=0;
        mOutputCodeErrCount=0;
    }
    public void inputCoderIFrame(int wid,int hei)
    {
        // Before InitCodeSuc, or after reset, mInitSucCode is null; the comparison then throws and
        // the catch turns the call into a no-op.
        try {
            if (wid == mInitSucCode.wid && hei == mInitSucCode.hei) {
                mInputCodeFrameCount++;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void inputCoderErr(int wid,int hei)
    {
        try {
            if (wid == mInitSucCode.wid && hei == mInitSucCode.hei) {
                mInputCodeErrCount++;
                if (mInputCodeErrCount >= MinErrInputOrOutCount) {
                    mDecoderTimer.stopIfStarted();
                    LogUtils.e("HardDecodeErr", "inputCoderErr　onDecodeFailure wid:" + mInitSucCode.wid + " hei:" + mInitSucCode.hei);
                    mLis.onDecodeFailure(wid, hei);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void outputCoderErr()
    {
        try {
            // Counted for every size without checking mInitSucCode, and only reset sets it back to
            // zero.
            mOutputCodeErrCount++;
            if (mOutputCodeErrCount >= MinErrInputOrOutCount) {
                mDecoderTimer.stopIfStarted();
                LogUtils.e("HardDecodeErr", "outputCoderErr　onDecodeFailure wid:" + mInitSucCode.wid + " hei:" + mInitSucCode.hei);
                mLis.onDecodeFailure(mInitSucCode.wid, mInitSucCode.hei);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
