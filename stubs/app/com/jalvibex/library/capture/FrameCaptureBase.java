/*
 * Stand-in for the unavailable third-party bug-report SDK (com.jalvibex.library.*); this is not
 * the SDK itself. Written from its callers (BugReport.java and ScreenCapture.java) and holds only
 * the members they use.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.capture.frame.FrameRowCache;
import com.jalvibex.library.capture.frame.FrameState;

import java.nio.ByteBuffer;

/**
 * Base of a frame capture. Subclasses deliver frames to {@link #frameListener}.
 */
abstract class FrameCaptureBase
{
    /** Receives each captured frame. */
    interface FrameListener
    {
        void onFrameCaptured(ByteBuffer buffer, FrameRowCache frameRows, FrameState frameState, long time);
    }

    private final CaptureContext captureContext;

    /** Nothing in the stand-in sets it. */
    protected FrameListener frameListener;

    FrameCaptureBase(CaptureContext captureContext)
    {
        this.captureContext = captureContext;
    }

    public abstract void start();

    public abstract void release();

    public abstract FrameState getFrameState();

    public abstract ByteBuffer getBuffer();

    public abstract FrameRowCache getFrameRows();

    public abstract boolean captureSingleFrame();
}
