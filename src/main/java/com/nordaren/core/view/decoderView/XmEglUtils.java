/*
 * Uploads images into GL 2D textures. The Context, path and byte forms decode a Bitmap and pass it
 * to the Bitmap form. That form binds the texture with linear filters, uploads level 0 and logs
 * any GL error. Call these methods on a thread with a current GL context.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nordaren.utils.log.LogUtils;

/**
 * 在 GL 线程上把图片上传到 2D 纹理
 */
public class XmEglUtils {
    public static void checkGlError(String op) {
        // Reads only one error flag; any other pending flags wait for the next check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LogUtils.e("XmEglUtils", op + ": glError " + error);
        }
    }

    public static void texImage2D(Context context, int tex, int drawableId) {
        texImage2D(tex, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    public static void texImage2D(Context context, int tex, String path) {
        texImage2D(tex, BitmapFactory.decodeFile(path));
    }

    public static void texImage2D(Context context, int tex, byte[] data) {
        // data must be non-null, since its length is read first.
        texImage2D(tex, BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * 解不出图片（bmp 为 null）时不上传
     */
    public static void texImage2D(int tex, Bitmap bmp) {
        // BitmapFactory returns null for data it cannot decode, so such an upload is skipped.
        if (bmp == null) {
            return;
        }
        bindTexture(tex);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        checkGlError("texImage2D");
    }

    /**
     * 清空纹理内容（1x1 透明）
     */
    public static void texImage2DNull(int tex) {
        bindTexture(tex);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        checkGlError("texImage2DNull");
    }

    private static void bindTexture(int tex) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // Non-mipmap filters let level 0 alone make the texture complete; the ES 2.0 default min
        // filter needs mipmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }
}
