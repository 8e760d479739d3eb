/*
 * Keeps one global set of OpenGL matrices and lighting vectors in static arrays: projection, view
 * (camera) and model, with a stack to save and restore the model matrix. Callers set a projection
 * and a camera, transform the model with translate, rotate and scale between push and pop, then
 * call getFinalMatrix for the combined matrix. The getters return the live arrays themselves, so
 * writing into a returned array changes the shared state.
 */
package com.nordaren.core.view.decoderView.data;

import android.opengl.Matrix;

import java.util.Stack;

public class MatrixState
{
    private static float[] mPMatrix=new float[16];//4x4矩阵 投影用
    private static float[] mVMatrix=new float[16];//摄像机位置朝向9参数矩阵
    private static float[] mMMatrix=new float[16];//具体物体的移动旋转矩阵，旋转、平移
    private static float[] mMVPMatrix=new float[16];//最后起作用的总变换矩阵
    private static float[] mVMMatrix=new float[16];//V × M，求总变换矩阵的中间结果
    private static float[] mLightLocation = new float[3];//光源位置
    private static float[] mLightDirection = new float[3];//定向光方向
    private static float[] mCamera=new float[3];//照相机位置

    /**
     * Holds copies of the model matrix, so transforms made after a push do not change the saved
     * state.
     */
    private static Stack<float[]> mStack = new Stack<float[]>();//保护现场数据的堆栈


    //初始化物体变换矩阵
    public static void initStack()
    {
        // Resets only the model matrix; entries already on the stack stay.
        Matrix.setIdentityM(mMMatrix, 0);
    }

    public static void initView() {
        Matrix.setIdentityM(mVMatrix, 0);
    }

    /**
     * rotateView and translateView multiply onto the existing view matrix from the right, so they
     * act on coordinates before the earlier view transform. lookAt replaces the whole view matrix
     * instead.
     */
    public static void rotateView(float angle,float x,float y,float z){
        Matrix.rotateM(mVMatrix,0,angle,x,y,z);
    }

    //平移变换
    public static void translateView(float x,float y,float z)
    {
        Matrix.translateM(mVMatrix, 0, x, y, z);
    }

    //保护变换矩阵
    public static void push()
    {
        // Copied element by element so the saved array is independent of mMMatrix.
        float[] temp=new float[mMMatrix.length];
        for(int i=0;i<mMMatrix.length;i++)
        {
            temp[i]=mMMatrix[i];
        }
        mStack.push(temp);
    }//弹出变换矩阵
    public static void pop()
    {
        // Popping an empty Stack throws EmptyStackException, so each pop needs an earlier push.
        float[] temp=mStack.pop();
        for(int i=0;i<mMMatrix.length;i++)
        {
            mMMatrix[i]=temp[i];
        }
    }//平移变换
    public static void translate(float x,float y,float z)
    {
        // translate, rotate and scale multiply M from the right, so the last call applies first to
        // a vertex. Example: translate(1,0,0) then scale(2,2,2) maps (1,0,0) to (2,0,0) and then
        // to (3,0,0).
        Matrix.translateM(mMMatrix, 0, x, y, z);
    }
    //旋转变换
    public static void rotate(float angle,float x,float y,float z)
    {
        Matrix.rotateM(mMMatrix, 0, angle, x, y, z);
    }
    //缩放变换
    public static void scale(float x,float y,float z)
    {
        Matrix.scaleM(mMMatrix, 0, x, y, z);
    }

    //设置摄像机
    public static void lookAt(float cx, float cy, float cz, float tx, float ty, float tz, float upx, float upy, float upz)//摄像机位置9参数
    {
        mCamera[0]=cx;
        mCamera[1]=cy;
        mCamera[2]=cz;
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }
    //设置透视投影参数
    public static void setProjectFrustum(float left,float right,float bottom,float top,float near,float far)//设置透视投影
    {
        try {
            // Library exceptions are discarded. For example, frustumM rejects near less than or
            // equal to zero or near equal to far, and the call then returns without any sign of
            // error.
            Matrix.frustumM(mPMatrix, 0, left, right, bottom, top, near, far);
        } catch (Exception e) {

        }
    }
    //设置正交投影参数
    public static void setProjectOrtho(float left,float right,float bottom,float top,float near,float far)//设置正交投影
    {try {
        // Errors from orthoM, such as left equal to right, are discarded in the same way.
        Matrix.orthoM(mPMatrix, 0, left, right, bottom, top, near, far);
    } catch (Exception e) {

    }
    }

    //设置光源位置
    public static void setLightLocation(float x,float y,float z)
    {
        mLightLocation[0]=x;
        mLightLocation[1]=y;
        mLightLocation[2]=z;
    }

    public static float[] getLightLocation()//获取定位光位置
    {
        return mLightLocation;
    }
    public static void setmLightDirection(float x,float y,float z) {
        mLightDirection[0]=x;
        mLightDirection[1]=y;
        mLightDirection[2]=z;
    }
    public static float[] getLightDirection()//获取定向光方向
    {
        return mLightDirection;
    }

    public static float[] getCamera() {
        return mCamera;
    }

    //获取具体物体投影法最终变换矩阵
    public static float[] getFinalMatrix()
    {
        // The final matrix is P × V × M, so the model transform is applied first and the
        // projection last.
        // The result must not overlap an operand, so V × M goes to its own array first.
        Matrix.multiplyMM(mVMMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mPMatrix, 0, mVMMatrix, 0);
        // Returns the shared mMVPMatrix, which the next call overwrites; a caller that needs the
        // result later must copy it.
        return mMVPMatrix;
    }

    //获取物体变换矩阵
    public static float[] getMMatrix()
    {
        return mMMatrix;
    }
}
