// Stand-in for the RenderScript support library's Allocation: holds a 2D block of ARGB pixels in
// memory, filled from a bitmap or by copyFrom, and copied out to a bitmap or an int array.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl { MIPMAP_NONE }

    private final Type type;
    private final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getCount()];
    }

    /**
     * The mipmap and usage arguments are ignored here; the library's allocation applies them.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(b.getWidth(), b.getHeight()));
        allocation.copyFrom(b);
        return allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, pixels, 0, pixels.length);
    }

    public void copyFrom(Bitmap b) {
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    public void copyTo(int[] d) {
        System.arraycopy(pixels, 0, d, 0, pixels.length);
    }

    /**
     * Like the real allocation's native copy, this writes into the bitmap's memory whether or not
     * the bitmap is mutable: the pixels go through a mutable bitmap of the same config into a
     * buffer in the bitmap's own layout.
     */
    public void copyTo(Bitmap b) {
        Bitmap staging = Bitmap.createBitmap(type.getX(), type.getY(), b.getConfig());
        staging.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
        ByteBuffer buffer = ByteBuffer.allocate(staging.getByteCount());
        staging.copyPixelsToBuffer(buffer);
        buffer.rewind();
        b.copyPixelsFromBuffer(buffer);
    }
}
