package com.nordaren.core.view.decoderView.data;

import java.nio.ByteBuffer;

public class BufferUtil {
    /**
     * 包装成从 0 开始、长度为数组长度的 ByteBuffer（用作 csd-0 / csd-1）
     */
    public static ByteBuffer getByteBuffer(byte[] data) {
        return ByteBuffer.wrap(data);
    }
}
