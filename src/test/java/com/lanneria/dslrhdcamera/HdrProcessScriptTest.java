/*
 * Runs under Robolectric, with ShadowRenderScriptDriver in place of the RenderScript runtime, to
 * check three things about HdrProcessScript: each setter writes its global slot, processImage
 * launches kernel slot 1 from input to output, and processImage rejects allocations with a
 * non-U8_4 element or mismatched sizes. Globals are read back through the script's getVar methods
 * and compared with the native ids that id() reads from mID.
 */
package com.lanneria.dslrhdcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import com.lanneria.dslrhdcamera.stubs.ShadowRenderScriptDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HdrProcessScriptTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own context, script and shadow,
     * and recorded globals and launches do not carry over.
     */
    private final RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
    private final HdrProcessScript script = new HdrProcessScript(rs);

    @Test
    public void loadsAndSetsEachParameterInItsSlot() {
        Allocation in = pixels(4);
        Allocation out = pixels(4);
        script.setInputAllocation(in);
        script.setOutputAllocation(out);
        script.setSelector(2);
        script.setThreshold(3);
        script.setGain(4);
        script.setOffset(5);
        script.setPassCount(16);
        script.setExposure(6);
        script.setContrast(7);
        script.setScaleX(10);
        script.setScaleY(11);
        script.resetPeak();
        assertEquals(id(in), script.getVarJ(0));
        assertEquals(id(out), script.getVarJ(1));
        // Each setter received its own slot number as its value, so reading that number back from
        // that slot shows both where the value went and that it arrived intact.
        for (int slot : new int[] {2, 3, 4, 5, 16}) {
            assertEquals(slot, script.getVarI(slot));
        }
        for (int slot : new int[] {6, 7, 10, 11}) {
            assertEquals(slot, script.getVarF(slot), 0);
        }
        // Slot 17 is only checked here after resetPeak, which leaves 255 in it as a float.
        assertEquals(255, script.getVarF(17), 0);
    }

    @Test
    public void processImageLaunchesKernelOneFromInputIntoOutput() {
        Allocation in = Allocation.createFromBitmap(rs, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        Allocation out = Allocation.createTyped(rs, in.getType());
        script.processImage(in, out);
        // The shadow stores each launch as {script id, kernel slot, first input id, output id}.
        assertArrayEquals(new long[] {id(script), 1, id(in), id(out)},
                Shadow.<ShadowRenderScriptDriver>extract(rs).launches.get(0));
    }

    @Test
    public void processImageRefusesOtherElementsAndShapes() {
        Allocation image = pixels(4);
        Allocation floats = Allocation.createSized(rs, Element.F32(rs), 4);
        assertRefused("Type mismatch with U8_4!", floats, image);
        assertRefused("Type mismatch with U8_4!", image, floats);
        // pixels(5) has five cells against four, so the element matches but the dimensions do not.
        assertRefused("Dimension mismatch between parameters ain and aout!", image, pixels(5));
    }

    private void assertRefused(String message, Allocation ain, Allocation aout) {
        assertEquals(message, assertThrows(RSRuntimeException.class, () -> script.processImage(ain, aout))
                .getMessage());
    }

    private Allocation pixels(int count) {
        return Allocation.createSized(rs, Element.U8_4(rs), count);
    }

    private static long id(Object object) {
        // mID holds the native id, which the shadow's counter assigned.
        return ReflectionHelpers.<Long>getField(object, "mID");
    }
}
