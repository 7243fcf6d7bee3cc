/*
 * Wraps a RenderScript kernel loaded from the raw resource "process_hdr" so Java code can set its
 * globals and run it on images. Each setter writes one script global by slot index with setVar and
 * keeps the same value in a Java field. processImage checks that both allocations hold U8_4 pixels
 * with matching shapes, then launches kernel slot 1. Setters must run before processImage for a
 * launch to use the new values.
 */
package com.lanneria.dslrhdcamera;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public final class HdrProcessScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Element allocationElement;
    private Element floatElement;
    private Element intElement;
    private Element pixelElement;
    private float epsilon;
    private int gain;
    private int passCount;
    private int selector;
    private float whitePoint;
    private int offset;
    private float peakValue;
    private float scaleY;
    private float scaleX;
    private float contrast;
    private int threshold;
    private float bias;
    private float saturation;
    private float exposure;
    int firstMode;
    int secondMode;
    int thirdMode;

    /**
     * Finds the script by resource name at run time; getIdentifier returns 0 when no such raw
     * resource exists.
     */
    public HdrProcessScript(RenderScript renderscript) {
        this(renderscript, renderscript.getApplicationContext().getResources(),
                renderscript.getApplicationContext().getResources().getIdentifier(
                        "process_hdr", "raw", renderscript.getApplicationContext().getPackageName()));
    }

    /**
     * These assignments set only the Java mirrors; no setVar is called here, so script globals
     * keep their own initial values until a setter runs.
     */
    private HdrProcessScript(RenderScript renderscript, Resources resources, int id) {
        super(renderscript, resources, id);
        allocationElement = Element.ALLOCATION(renderscript);
        selector = 0;
        epsilon = 0.0077816225F;
        floatElement = Element.F32(renderscript);
        peakValue = 1.0F;
        scaleY = 0.0F;
        bias = 0.0F;
        saturation = 1.0F;
        passCount = 1;
        exposure = 1.0F;
        threshold = 0;
        offset = 0;
        gain = 0;
        contrast = 0.0F;
        whitePoint = 11.2F;
        intElement = Element.I32(renderscript);
        pixelElement = Element.U8_4(renderscript);
        scaleX = 1.0F;
        firstMode = 0;
        secondMode = 1;
        thirdMode = 2;
    }

    /**
     * Writes global slot 7, then records the value.
     */
    public final synchronized void setContrast(float value) {
        setVar(7, value);
        contrast = value;
    }

    public final void processImage(Allocation ain, Allocation aout) {
        // Both allocations must use 4-channel unsigned 8-bit pixels or the launch is refused.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // Every dimension, face and mipmap flag must agree; a 640x480 input with a 480x640 output
        // fails the X check.
        if (tin.getCount() != tout.getCount()
                || tin.getX() != tout.getX()
                || tin.getY() != tout.getY()
                || tin.getZ() != tout.getZ()
                || tin.hasFaces() != tout.hasFaces()
                || tin.hasMipmaps() != tout.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        } else {
            // The null field packer and launch options run kernel slot 1 over the whole
            // allocation.
            forEach(1, ain, aout, null, null);
        }
    }

    public final synchronized void setGain(int value) {
        setVar(4, value);
        gain = value;
    }

    /**
     * Writes 255, the top of an 8-bit channel, to slot 17 and its mirror.
     */
    public final synchronized void resetPeak() {
        setVar(17, 255F);
        peakValue = 255F;
    }

    public final synchronized void setOffset(int value) {
        setVar(5, value);
        offset = value;
    }

    /**
     * Binds an allocation to global slot 0, apart from the ain passed to processImage.
     */
    public final synchronized void setInputAllocation(Allocation allocation) {
        setVar(0, allocation);
        inputAllocation = allocation;
    }

    public final synchronized void setSelector(int value) {
        setVar(2, value);
        selector = value;
    }

    public final synchronized void setOutputAllocation(Allocation allocation)
    {
        setVar(1, allocation);
        outputAllocation = allocation;
    }

    public final synchronized void setScaleX(float value)
    {
        setVar(10, value);
        scaleX = value;
    }

    public final synchronized void setThreshold(int value)
    {
        setVar(3, value);
        threshold = value;
    }

    /**
     * Writes global slot 16; the mirror starts at 1.
     */
    public final synchronized void setPassCount(int value)
    {
        setVar(16, value);
        passCount = value;
    }

    public final synchronized void setScaleY(float value)
    {
        setVar(11, value);
        scaleY = value;
    }

    public final synchronized void setExposure(float value)
    {
        setVar(6, value);
        exposure = value;
    }

}
