/*
 * Keeps a fixed-capacity ring of bytes in a direct ByteBuffer, with a read index, a write index
 * and a separate count of unread bytes, so equal indexes can mean either empty or full. write
 * appends a whole array or rejects it. read copies bytes and consumes them, while peek copies them
 * without consuming. Both copy in one piece, or in two when the span wraps past the end of the
 * storage. Methods that move indexes take the write lock and the two queries take the read lock;
 * the protected consume and update methods let subclasses advance the read index after inspecting
 * bytes with peek.
 */
package com.valdelix.baselibrary.connect.buffer;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 通用循环缓冲区基类
 */
public class CircularBuffer {

    // 缓冲区容量（字节）
    protected int mBufferCapacity;

    // 缓冲区数据
    protected ByteBuffer buffer;
    // 读写指针
    protected int mReadPosition; // 读位置
    protected int mWritePosition; // 写位置
    // 可读数据的大小
    protected int mAvailableSize;

    // 读写锁，保证线程安全
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Subclasses lock writeLock around multi-step sequences; because the lock is reentrant and a
     * write-lock holder may also acquire the read lock, peek and the consume methods still work
     * inside such a section.
     */
    protected final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    protected final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    /**
     * 初始化缓冲区，设置容量
     *
     * @param capacity 缓冲区容量（字节）
     */
    public CircularBuffer(int capacity) {

        mBufferCapacity = capacity;
        buffer = ByteBuffer.allocateDirect(mBufferCapacity);
        // Only byte-array transfers are used on this buffer, so the byte order matters only for
        // multi-byte get/put calls.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        mReadPosition = 0;
        mWritePosition = 0;
        mAvailableSize = 0;
    }


    /**
     * 写入数据，空间不足时丢弃
     */
    public void write(byte[] data) {
        int len = data.length;

        writeLock.lock();
        try {
            // A write that does not fit is rejected whole and nothing is stored, e.g. capacity 10
            // with 8 unread bytes leaves 2, so a 3-byte write is logged and dropped.
            int remainingSpace = mBufferCapacity - mAvailableSize;

            if (len > remainingSpace) {
                String msg = "缓冲区满，尝试写入: " + len + ", 可用空间: " + remainingSpace;
                LogUtils.e(msg);
                return;
            }

            // Bytes from the write index to the physical end; if len is larger the data wraps,
            // e.g. capacity 10, write index 8, len 5 puts 2 bytes at 8..9 and 3 at 0..2, and the
            // write index becomes (8+5)%10 = 3.
            int firstPart = mBufferCapacity - mWritePosition;

            if (len <= firstPart) {
                // 情况1：数据可以一次性写入
                buffer.position(mWritePosition);
                buffer.put(data);
            } else {
                // 情况2：数据需要分成两段写入
                // 写入后部分
                buffer.position(mWritePosition);
                buffer.put(data, 0, firstPart);

                // 写入前部分
                buffer.position(0);
                buffer.put(data, firstPart, len - firstPart);
            }

            // 更新写位置和可用大小
            mWritePosition = (mWritePosition + len) % mBufferCapacity;
            mAvailableSize += len;

            LogUtils.print(String.format(Locale.ENGLISH, "写入数据 len == %d,mWritePosition == %d,capacity == %d,size == %d",
                    len,
                    mWritePosition,
                    mBufferCapacity,
                    mAvailableSize
            ));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 从缓冲区读取指定数量的数据
     */
    public byte[] read(int len) {
        // Takes the write lock rather than the read lock because it moves the read index and the
        // unread count.
        writeLock.lock();
        try {
            // Asking for more than is unread returns null and consumes nothing; len 0 returns an
            // empty array.
            if (len > mAvailableSize) {
                return null;
            }

            byte[] data = new byte[len];
            int firstPart = mBufferCapacity - mReadPosition;

            if (len <= firstPart) {
                // 情况1：数据可以一次性读取
                buffer.position(mReadPosition);
                buffer.get(data, 0, len);
            } else {
                // 情况2：数据需要分成两段读取
                // 读取后部分
                buffer.position(mReadPosition);
                buffer.get(data, 0, firstPart);

                // 读取前部分
                buffer.position(0);
                buffer.get(data, firstPart, len - firstPart);
            }

            // 更新读位置和可用大小
            mReadPosition = (mReadPosition + len) % mBufferCapacity;
            mAvailableSize -= len;

            return data;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 预览数据但不移动读指针
     */
    public byte[] peek(int len) {
        // Same one- or two-piece copy as read, but the read index and the unread count are left as
        // they were, so a later read or consume returns these bytes again.
        readLock.lock();
        try {
            if (len > mAvailableSize) {
                return null;
            }

            byte[] data = new byte[len];
            int firstPart = mBufferCapacity - mReadPosition;

            if (len <= firstPart) {
                // 数据在一段连续空间中
                buffer.position(mReadPosition);
                buffer.get(data, 0, len);
            } else {
                // 数据跨越缓冲区边界
                buffer.position(mReadPosition);
                buffer.get(data, 0, firstPart);

                buffer.position(0);
                buffer.get(data, firstPart, len - firstPart);
            }

            return data;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 消费已读数据
     */
    protected void consumeReadLength(int dataLen) {
        writeLock.lock();
        try {
            // The amount is not checked against the unread count; the count is clamped at zero
            // below, while the index still advances by the full amount.
            mReadPosition = (mReadPosition + dataLen) % mBufferCapacity;

            mAvailableSize -= dataLen;

            if (mAvailableSize < 0) mAvailableSize = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 消费已读数据
     */
    protected void consumeReadPosition(int dataLen, int availableSize) {
        writeLock.lock();
        try {
            // The read index advances by dataLen while the unread count drops by availableSize, so
            // callers can pass two different amounts; UsbCircularBuffer passes equal ones.
            mReadPosition = (mReadPosition + dataLen) % mBufferCapacity;
            mAvailableSize -= availableSize;

            if (mAvailableSize < 0) mAvailableSize = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 更新读指针
     */
    protected void updateReadPosition(int newPosition) {
        writeLock.lock();
        try {
            // Despite its name the argument is added as an offset to the current read index,
            // modulo capacity, and the unread count is not changed.
            mReadPosition = (mReadPosition + newPosition) % mBufferCapacity;
        } finally {
            writeLock.unlock();
        }
    }



    /**
     * 获取可用数据大小
     */
    public int getAvailableSize() {
        readLock.lock();
        try {
            return mAvailableSize;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 检查缓冲区是否已满
     */
    public boolean isFull() {
        readLock.lock();
        try {
            return mAvailableSize == mBufferCapacity;
        } finally {
            readLock.unlock();
        }
    }


    /**
     * 自定义缓冲区溢出异常
     */
    public static class BufferOverflowException extends Exception {
        public BufferOverflowException(String message) {
            super(message);
        }
    }

    /**
     * 重置缓冲区
     */
    public void reset() {
        writeLock.lock();
        try {

            mReadPosition = 0;
            mWritePosition = 0;
            mAvailableSize = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 清空缓冲区并重置指针
     */
    public void clear() {
        writeLock.lock();
        try {
            mReadPosition = 0;
            mWritePosition = 0;
            mAvailableSize = 0;
            // Besides resetting the indexes like reset, this resets the ByteBuffer's own position
            // and limit; stored bytes are not erased, but with the count at zero they are no
            // longer readable.
            buffer.clear();
        } finally {
            writeLock.unlock();
        }
    }
}
