package com.cynorix.gfxlite_android.player;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a or 89a) into full-size ARGB_8888 bitmaps, with each frame
 * drawn over the previous ones as the frame's disposal method says.
 */
public class GIFDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private final List<Bitmap> mFrames = new ArrayList<>();
    private final List<Integer> mDelays = new ArrayList<>();

    private DataInputStream mIn;
    private int mWidth, mHeight;
    // Graphic control extension of the next image
    private int mDisposal, mDelay, mTransparent = -1;

    /**
     * Reads the whole stream, keeping the frames decoded before any error. Returns STATUS_OK,
     * STATUS_FORMAT_ERROR when the data is not a well-formed GIF, or STATUS_OPEN_ERROR when the
     * stream is null or cannot be read.
     */
    public int read(InputStream is) {
        if (is == null) return STATUS_OPEN_ERROR;
        mIn = new DataInputStream(is);
        try {
            byte[] signature = new byte[6];
            mIn.readFully(signature);
            if (!new String(signature, "US-ASCII").startsWith("GIF")) return STATUS_FORMAT_ERROR;
            mWidth = readShort();
            mHeight = readShort();
            int flags = mIn.readUnsignedByte();
            mIn.readUnsignedByte(); // background colour index: disposal 2 clears to transparent
            mIn.readUnsignedByte(); // pixel aspect ratio
            int[] globalTable = (flags & 0x80) != 0 ? readColorTable(flags & 7) : null;
            int[] canvas = new int[mWidth * mHeight];
            while (true) {
                int block = mIn.readUnsignedByte();
                if (block == 0x3B) return STATUS_OK;
                if (block == 0x21) {
                    readExtension();
                } else if (block == 0x2C) {
                    canvas = readImage(canvas, globalTable);
                } else {
                    return STATUS_FORMAT_ERROR;
                }
            }
        } catch (IOException e) {
            // A stream cut short ends the GIF after its last whole frame.
            return mFrames.isEmpty() ? STATUS_OPEN_ERROR : STATUS_OK;
        } catch (RuntimeException e) {
            return STATUS_FORMAT_ERROR;
        }
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < mFrames.size() ? mFrames.get(n) : null;
    }

    /**
     * Delay of frame n in milliseconds, or 0 for no such frame.
     */
    public int getDelay(int n) {
        return n >= 0 && n < mDelays.size() ? mDelays.get(n) : 0;
    }

    private int readShort() throws IOException {
        return mIn.readUnsignedByte() | (mIn.readUnsignedByte() << 8);
    }

    private int[] readColorTable(int sizeBits) throws IOException {
        int[] table = new int[2 << sizeBits];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (mIn.readUnsignedByte() << 16) | (mIn.readUnsignedByte() << 8) | mIn.readUnsignedByte();
        }
        return table;
    }

    private byte[] readSubBlocks() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int size;
        while ((size = mIn.readUnsignedByte()) != 0) {
            byte[] block = new byte[size];
            mIn.readFully(block);
            data.write(block, 0, size);
        }
        return data.toByteArray();
    }

    private void readExtension() throws IOException {
        int label = mIn.readUnsignedByte();
        byte[] data = readSubBlocks();
        if (label == 0xF9 && data.length >= 4) {
            mDisposal = (data[0] >> 2) & 7;
            mTransparent = (data[0] & 1) != 0 ? data[3] & 0xFF : -1;
            mDelay = ((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)) * 10;
        }
    }

    /**
     * Draws the image over the canvas, stores the frame and returns the canvas the next frame
     * starts from.
     */
    private int[] readImage(int[] canvas, int[] globalTable) throws IOException {
        int left = readShort(), top = readShort(), w = readShort(), h = readShort();
        int flags = mIn.readUnsignedByte();
        int[] table = (flags & 0x80) != 0 ? readColorTable(flags & 7) : globalTable;
        boolean interlaced = (flags & 0x40) != 0;
        int minCodeSize = mIn.readUnsignedByte();
        byte[] pixels = decodeLzw(readSubBlocks(), minCodeSize, w * h);
        if (table == null) throw new IllegalStateException("GIF image without colour table");

        int[] previous = canvas.clone();
        int row = 0, pass = 0, step = interlaced ? 8 : 1;
        for (int i = 0; i < h; i++) {
            int y = top + row;
            for (int x = 0; x < w; x++) {
                int index = pixels[i * w + x] & 0xFF;
                if (index != mTransparent && index < table.length && y < mHeight && left + x < mWidth) {
                    canvas[y * mWidth + left + x] = table[index];
                }
            }
            row += step;
            // Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
            // from 2, every 2nd from 1.
            while (interlaced && row >= h && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
        }
        mFrames.add(Bitmap.createBitmap(canvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));
        mDelays.add(mDelay);

        int[] next = canvas;
        if (mDisposal == 2) {
            // Restore to background: the image's area becomes transparent.
            next = canvas.clone();
            for (int y = top; y < Math.min(top + h, mHeight); y++)
                for (int x = left; x < Math.min(left + w, mWidth); x++)
                    next[y * mWidth + x] = 0;
        } else if (mDisposal == 3) {
            next = previous;
        }
        mDisposal = 0;
        mDelay = 0;
        mTransparent = -1;
        return next;
    }

    /**
     * Variable-length LZW as GIF uses it: codes start at minCodeSize + 1 bits and grow to 12, with
     * a clear code (1 << minCodeSize) and an end code after it.
     */
    private static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
        int clear = 1 << minCodeSize;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        byte[] out = new byte[count];
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;

        int size = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, pos = 0, n = 0;
        while (n < count) {
            while (bits < size) {
                if (pos >= data.length) return out;
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & ((1 << size) - 1);
            datum >>>= size;
            bits -= size;
            if (code == clear) {
                size = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1 || code > next) break;
            if (old == -1) {
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            int in = code, top = 0;
            if (code == next) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << size) && size < 12) size++;
            }
            old = in;
            while (top > 0 && n < count) out[n++] = stack[--top];
        }
        return out;
    }
}
