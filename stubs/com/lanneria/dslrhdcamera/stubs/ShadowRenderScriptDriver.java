/*
 * Stand-in for the device's RenderScript runtime, as Robolectric shadows: lets ScriptC load, hands out
 * distinct ids, keeps the globals that scripts set and records each kernel launch. It runs no kernel.
 */
package com.lanneria.dslrhdcamera.stubs;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

@Implements(RenderScript.class)
public class ShadowRenderScriptDriver extends ShadowRenderScript {
    /** Each kernel launch: {script, slot, input, output} ids. */
    public final List<long[]> launches = new ArrayList<>();
    private final Map<String, Long> globals = new HashMap<>();
    private long lastId;

    @Implementation
    protected static String getCachePath() {
        return RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
    }

    @Implementation
    protected long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
        // Unlike the real runtime, these create methods build no native object and ignore every
        // argument. They only return the next value of a counter kept per shadow, so ids start at
        // 1 and never repeat.
        return ++lastId;
    }

    @Implementation
    protected long rsnTypeCreate(long con, long element, int x, int y, int z, boolean mips, boolean faces,
            int yuv) {
        return ++lastId;
    }

    @Implementation
    protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
        return ++lastId;
    }

    @Implementation
    protected long rsnAllocationCreateBitmapBackedAllocation(long con, long type, int mip, Bitmap bitmap,
            int usage) {
        return ++lastId;
    }

    @Implementation
    protected long rsnScriptCCreate(long con, String resName, String cacheDir, byte[] script, int length) {
        return ++lastId;
    }

    @Implementation
    protected void rsnScriptSetVarI(long con, long script, int slot, int value) {
        set(script, slot, value);
    }

    @Implementation
    protected void rsnScriptSetVarF(long con, long script, int slot, float value) {
        set(script, slot, Float.floatToRawIntBits(value));
    }

    @Implementation
    protected void rsnScriptSetVarObj(long con, long script, int slot, long object) {
        set(script, slot, object);
    }

    @Implementation
    protected int rsnScriptGetVarI(long con, long script, int slot) {
        return (int) get(script, slot);
    }

    @Implementation
    protected float rsnScriptGetVarF(long con, long script, int slot) {
        return Float.intBitsToFloat((int) get(script, slot));
    }

    @Implementation
    protected long rsnScriptGetVarJ(long con, long script, int slot) {
        return get(script, slot);
    }

    @Implementation
    protected void rsnScriptForEach(long con, long script, int slot, long[] ins, long out, byte[] params,
            int[] limits) {
        // No kernel runs here, unlike on a device. The launch is only recorded, and only the first
        // input is kept.
        launches.add(new long[] {script, slot, ins[0], out});
    }

    private void set(long script, int slot, long bits) {
        globals.put(script + ":" + slot, bits);
    }

    private long get(long script, int slot) {
        return globals.getOrDefault(script + ":" + slot, 0L);
    }

    /** Loads ScriptC as a device does below target 36. */
    @Implements(ScriptC.class)
    public static class ShadowScriptC {
        @Implementation
        protected static void throwExceptionIfScriptCUnsupported() {
        }
    }
}
