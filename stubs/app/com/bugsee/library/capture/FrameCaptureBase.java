/*
 * Stand-in for the Bugsee bug-report SDK (com.bugsee.library.*); this is not the SDK itself. The
 * served SDK's launch fails under the tests' runtime, so it cannot be used here. Written from its
 * callers (BugReport.java and ScreenCapture.java) and holds only the members they use.
 */
package com.bugsee.library.capture;

import com.bugsee.library.capture.frame.FrameRowCache;
import com.bugsee.library.capture.frame.FrameState;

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
