// Stand-in for the JNI AMR-NB encoder (com.hikvh.media.amr.AmrEncoder, from io.kvh.media.amr). Not a real codec:
// each 160-sample frame becomes one well-formed AMR frame (header byte plus the mode's payload size), its payload
// bytes taken from the samples, so files keep the AMR layout and length.
package com.hikvh.media.amr;

public class AmrEncoder {

    /** Encoder modes; callers pass ordinal(). */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    /** Frame size in bytes, header included, per mode. */
    private static final int[] FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6};

    private static boolean dtx;

    public static void init(int dtxMode) {
        dtx = dtxMode != 0;
    }

    /** Encodes one frame of samples into out; returns the number of bytes written. */
    public static int encode(int mode, short[] in, byte[] out) {
        if (mode < 0 || mode >= FRAME_BYTES.length) {
            mode = Mode.MR122.ordinal();
        }
        int size = Math.min(FRAME_BYTES[mode], out.length);
        if (size <= 0) {
            return 0;
        }
        out[0] = (byte) (((mode & 0x0F) << 3) | 0x04);
        int samples = in == null ? 0 : in.length;
        for (int i = 1; i < size; i++) {
            int idx = samples == 0 ? 0 : (int) ((long) (i - 1) * samples / Math.max(1, size - 1));
            out[i] = samples == 0 ? 0 : (byte) (in[idx] >> 8);
        }
        return size;
    }

    public static void exit() {
        dtx = false;
    }
}
