/*
 * Captures the app's visible windows into a downscaled ARGB bitmap, either as a repeating video
 * loop or as one frame on demand, and hands the pixel bytes to a frame listener. start posts
 * videoFrameTask, which runs obtainNextFrame. Each video pass that gets past the enabled check
 * posts nextFrameTask to the handler, and nextFrameTask schedules the next videoFrameTask and
 * delivers the frame, so the two tasks alternate. Window views are read by reflection from the
 * window manager and ordered by the activity tracker's activation times. The stack is cut below
 * the topmost opaque window and drawn bottom to top into the shared canvas. The bitmap, canvas,
 * buffer, frame time and view hash are shared state guarded by the core lock.
 */
package com.bugsee.library.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bugsee.library.BugseeCore;
import com.bugsee.library.Orientation;
import com.bugsee.library.throttle.Throttle;
import com.bugsee.library.data.ActivityThemeInfo;
import com.bugsee.library.data.FrameRate;
import com.bugsee.library.capture.frame.FrameRowCache;
import com.bugsee.library.capture.frame.FrameState;
import com.bugsee.library.events.window.WindowManagerAccess;
import com.bugsee.library.util.DeviceInfoProvider;
import com.bugsee.library.util.ObjectUtils;
import com.bugsee.library.util.CollectionUtils;
import com.bugsee.library.util.gui.ThemeInfoReader;
import com.bugsee.library.util.gui.ViewUtils;
import com.bugsee.library.util.RectUtils;
import com.bugsee.library.util.Size;
import com.bugsee.library.util.HandlerUtils;
import com.bugsee.library.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ScreenCapture extends FrameCaptureBase
{
    private static final String TAG = "h";
    private final Paint paint;
    private final Rect portraitRect = new Rect();
    private final Rect landscapeRect = new Rect();
    private final Rect scratchRect = new Rect();
    private final Rect cropRect = new Rect();
    /**
     * Triggered on an orientation change. While it or scrollThrottle reports active,
     * obtainNextFrame skips drawing and leaves lastFrameTime null, so that pass delivers no frame.
     */
    private final Throttle changeThrottle = new Throttle(500L, Throttle.Mode.Both);
    private final Throttle scrollThrottle = new Throttle(100L, Throttle.Mode.Both);
    /**
     * Caches theme info for both activities and themes by instance key, holding at most 10
     * entries, so repeated passes avoid re-reading theme attributes for each window.
     */
    private final LruCache<String, ActivityThemeInfo> themeInfoCache = new LruCache<String, ActivityThemeInfo>(10);
    private final Handler handler;
    /**
     * Set by start and cleared after the first attempt to draw a view's background through
     * reflection, whether or not that call succeeded.
     */
    private volatile boolean drawBackgroundPending;
    private volatile Bitmap bitmap;
    private Canvas canvas;
    private ByteBuffer bitmapBuffer;
    private FrameRowCache frameRows;
    /**
     * Time stamp of the frame now in the bitmap. Null means the last pass produced nothing
     * deliverable, so nextFrameTask skips the listener and getFrameIntervalMs uses the plain frame
     * duration.
     */
    private Long lastFrameTime;
    private Orientation lastOrientation;
    /**
     * Hash of the last view list drawn. A different value clears the canvas to black and
     * re-registers scroll listeners.
     */
    private Integer lastViewsHash;
    /**
     * Ratio of the screen's longer side in pixels to the capture buffer width. View drawing
     * divides by it to shrink screen pixels into the buffer.
     */
    private volatile float scale;
    private volatile Size screenSize;

    private final CaptureConfig config;

    private final FrameState frameState = new FrameState();

    private final Runnable videoFrameTask = new Runnable()
    {
        @Override
        public void run()
        {
            obtainNextFrame(CaptureType.Video);
        }
    };

    private final Runnable nextFrameTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (BugseeCore.getInstance().getLock())
            {
                try
                {
                    if (!config.isVideoEnabled())
                    {
                        return;
                    }

                    // The next video pass is scheduled before delivery, so the loop continues even
                    // when there is no frame or the listener throws. The delay grows with the time
                    // since lastFrameTime was stamped.
                    HandlerUtils.postDelayed(videoFrameTask, getFrameIntervalMs(lastFrameTime));

                    // Null after a skipped, throttled or failed pass, so the listener is not
                    // called.
                    if (lastFrameTime == null)
                    {
                        return;
                    }

                    // When capture is not allowed the buffer is passed on unchanged, and
                    // frameState tells the listener the frame was not captured.
                    if (frameState.isCaptureAllowed())
                    {
                        bitmapBuffer.rewind();
                        bitmap.copyPixelsToBuffer(bitmapBuffer);
                    }

                    frameListener.onFrameCaptured(bitmapBuffer, frameRows, frameState, lastFrameTime);
                }
                catch (Exception | OutOfMemoryError e)
                {
                    Logger.error(TAG, "mObtainNextFrameRunnable failed", e);
                }
            }
        }
    };

    /**
     * Each scroll in a drawn window triggers scrollThrottle, and while it reports active
     * obtainNextFrame skips drawing.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged()
        {
            // Synchronized on the throttle rather than the core lock, matching isThrottled,
            // because this callback comes from the view tree and not from the capture tasks.
            synchronized (scrollThrottle)
            {
                scrollThrottle.trigger(true);
            }
        }
    };

    ScreenCapture(@NonNull CaptureContext captureContext, Handler handler, CaptureConfig config)
    {
        super(captureContext);

        this.config = config;
        this.paint = new Paint();
        this.handler = handler;
    }

    @Override
    public void start()
    {
        // scale is recomputed only here and in captureSingleFrame, from the capture size for the
        // given type.
        updateScale(CaptureType.Video);
        drawBackgroundPending = true;
        // Starts the loop: videoFrameTask, then obtainNextFrame, then nextFrameTask, then a
        // delayed videoFrameTask.
        HandlerUtils.post(videoFrameTask);
    }

    @Override
    public void release()
    {
        // Held under the core lock so the bitmap is not recycled while a pass draws into it. The
        // next pass finds bitmap null, and updateFrameBitmap creates a new one.
        synchronized (BugseeCore.getInstance().getLock())
        {
            if (bitmap != null)
            {
                bitmap.recycle();
                bitmap = null;
            }

            // With both cleared, the next pass counts neither an orientation change nor a view
            // change. It still re-registers scroll listeners, because lastViewsHash is null.
            lastOrientation = null;
            lastViewsHash = null;
        }
    }

    @Override
    public FrameState getFrameState()
    {
        return frameState;
    }

    @Override
    public ByteBuffer getBuffer()
    {
        return bitmapBuffer;
    }

    @Override
    public FrameRowCache getFrameRows()
    {
        return frameRows;
    }

    @Override
    public boolean captureSingleFrame()
    {
        // Runs one pass synchronously under the core lock. A SingleFrame pass always clears the
        // canvas first and does not post nextFrameTask. Returns false when the pass left
        // lastFrameTime null; otherwise it copies pixels into the buffer when capture is allowed.
        synchronized (BugseeCore.getInstance().getLock())
        {
            updateScale(CaptureType.SingleFrame);
            obtainNextFrame(CaptureType.SingleFrame);

            if (lastFrameTime == null)
            {
                return false;
            }

            if (frameState.isCaptureAllowed())
            {
                bitmapBuffer.rewind();
                bitmap.copyPixelsToBuffer(bitmapBuffer);
            }

            return true;
        }
    }

    private void updateScale(CaptureType captureType)
    {
        DeviceInfoProvider deviceInfo = BugseeCore.getInstance().getDeviceInfoProvider();
        Application application = BugseeCore.getInstance().getApplication();
        Size capturedBufferSize = deviceInfo.getCaptureSize(application, captureType);
        DisplayMetrics displayMetrics = deviceInfo.getDisplayMetrics(application);
        // Example: a 1080x1920 display with a 960-wide capture buffer gives scale 1920 / 960 =
        // 2.0, so each buffer pixel covers two screen pixels along each axis.
        scale = (float) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / capturedBufferSize.getWidth();
        screenSize = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private boolean isThrottled()
    {
        boolean scrollChangeThrottled;

        synchronized (scrollThrottle)
        {
            // Test for both throttles
            scrollChangeThrottled = scrollThrottle.isActive();
        }

        // changeThrottle is read without its own lock because it is only triggered inside
        // obtainNextFrame, which holds the core lock.
        return scrollChangeThrottled || changeThrottle.isActive();
    }

    private List<View> getViewsToDraw(Activity activity)
    {
        // Prefers the full window stack from the window manager. Only when that yields null or an
        // empty list does it fall back to the current activity's decor view alone; it returns null
        // when neither is usable.
        List<View> viewsToDraw = getViewsFromWindowManager(activity);

        if (!CollectionUtils.isEmpty(viewsToDraw))
        {
            return viewsToDraw;
        }

        View decorView = getDecorViewIfUsable(activity);

        if (decorView != null)
        {
            return Collections.singletonList(decorView);
        }

        return null;
    }

    private List<View> getViewsFromWindowManager(Activity activity)
    {
        List<View> viewsToDraw = new LinkedList<>();

        try
        {
            WindowManager windowManager = (WindowManager) BugseeCore.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
            // The window manager's global instance is read through a reflected field. A null here
            // or a null view list returns null, which sends getViewsToDraw to the decor view
            // fallback.
            Object windowManagerGlobal = WindowManagerAccess.getGlobalField().get(windowManager);

            if (windowManagerGlobal == null)
            {
                return null;
            }

            List<?> viewsAll = WindowManagerAccess.getViews(windowManagerGlobal);

            if (viewsAll == null)
            {
                return null;
            }

            List<View> sortedViews = collectViews(viewsAll, activity);

            // Walks from the top window down, prepending each view so the result stays in
            // bottom-to-top drawing order. The walk stops after the first opaque window, whose
            // covered windows are left out. Example: sorted [A, dialog, B] with B an opaque base
            // window yields just [B].
            for (int i = sortedViews.size() - 1; i >= 0; i--)
            {
                View view = sortedViews.get(i);
                Context context = ViewUtils.getContext(view);
                viewsToDraw.add(0, view);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

                if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
                {
                    Activity windowActivity = (Activity) context;

                    // An excluded activity anywhere in the visible stack abandons this path. The
                    // fallback then checks the current activity separately.
                    if (isExcludedActivity(windowActivity))
                    {
                        return null;
                    }

                    ActivityThemeInfo themeInfo = getThemeInfo(windowActivity);

                    if (isOpaque(view, themeInfo))
                    {
                        break;
                    }
                }
                else if (layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION)
                {
                    // Other application windows count as possibly opaque only when their context
                    // carries a theme; otherwise the walk continues below them.
                    if (context instanceof ContextThemeWrapper)
                    {
                        Resources.Theme theme = ((ContextThemeWrapper) context).getTheme();

                        ActivityThemeInfo themeInfo = getThemeInfo(theme);

                        if (isOpaque(view, themeInfo))
                        {
                            break;
                        }
                    }
                }
            }

            return viewsToDraw;
        }
        catch (Exception e)
        {
            // On any exception, returns whatever upper part of the stack was gathered before the
            // failure.
            Logger.error(TAG, "getViewsToDrawFromWindowManager failed", e);
        }

        return viewsToDraw;
    }

    private void registerScrollListeners(List<View> viewsToDraw)
    {
        for (View view: viewsToDraw)
        {
            // Removing before adding keeps a single registration of scrollListener per observer
            // when the same views are registered again on later passes.
            view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private List<View> collectViews(List<?> viewsAll, Activity activity)
    {
        ArrayList<View> viewsToDraw = new ArrayList<>();

        if (viewsAll.size() == 0)
        {
            return viewsToDraw;
        }

        // Builds the bottom-to-top order in three steps. First, base activity windows are placed
        // by activation time, with other windows appended at order 0. Then the current activity's
        // window is moved up. Last, sub-windows are moved above their owners.
        addWindowViews(viewsAll, viewsToDraw);
        reorderActivityWindow(viewsToDraw, activity);
        sortSubWindows(viewsToDraw);

        return viewsToDraw;
    }

    private static void reorderActivityWindow(ArrayList<View> viewsToDraw, Activity activity)
    {
        // Swaps the current activity's base window with the topmost base window after it, so the
        // current activity is drawn over other activity windows. Example: [A, B, dialog, C], with
        // A current and C a base window, becomes [C, B, dialog, A]. Nothing changes if A is absent
        // or already last.
        int index = indexOfActivityWindow(viewsToDraw, activity);

        if (index < 0 || index >= viewsToDraw.size() - 1)
        {
            return;
        }

        int lastIndex = 0;

        for (int i = viewsToDraw.size() - 1; i >= index; i--)
        {
            if (isBaseApplicationWindow(viewsToDraw.get(i)))
            {
                lastIndex = i;
                break;
            }
        }

        if (lastIndex > index)
        {
            View temp = viewsToDraw.get(index);
            viewsToDraw.set(index, viewsToDraw.get(lastIndex));
            viewsToDraw.set(lastIndex, temp);
        }
    }

    private static boolean isBaseApplicationWindow(View view)
    {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

        return layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    private static void sortSubWindows(ArrayList<View> viewsToDraw)
    {
        // Each application-type window whose context wraps an activity is swapped with that
        // activity's base window when the owner sits later in the list. This puts the sub-window
        // after its owner, so it is drawn over it. Example: [dialog of A, B, A] becomes [A, B,
        // dialog].
        for (int i = 0; i < viewsToDraw.size(); i++)
        {
            View view = viewsToDraw.get(i);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

            if (layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION &&
                    view.getContext() instanceof ContextThemeWrapper)
            {
                ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) view.getContext();

                if (!(contextThemeWrapper.getBaseContext() instanceof Activity))
                {
                    continue;
                }

                Activity ownerActivity = (Activity) contextThemeWrapper.getBaseContext();

                int index = indexOfActivityWindow(viewsToDraw, ownerActivity);

                if (index > i)
                {
                    viewsToDraw.set(i, viewsToDraw.get(index));
                    viewsToDraw.set(index, view);
                }
            }
        }
    }

    private static int indexOfActivityWindow(ArrayList<View> viewsToDraw, Activity activity)
    {
        // Returns the index of the first base application window whose context is that exact
        // activity instance, or -1.
        for (int i = 0; i < viewsToDraw.size(); i++)
        {
            View view = viewsToDraw.get(i);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

            if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
            {
                Activity windowActivity = (Activity) ViewUtils.getContext(view);

                if (windowActivity == activity)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    private static void addWindowViews(List<?> viewsAll, ArrayList<View> viewsToDraw)
    {
        // orderArray runs parallel to viewsToDraw so insertSorted can compare times by index. Base
        // application windows enter only if their activity's instance key has a time in the
        // tracker's order list.
        ArrayList<Long> orderArray = new ArrayList<>();
        ArrayList<Map.Entry<String, Long>> activityOrder = BugseeCore.getInstance().getActivityTracker().getActivityOrder();

        for (int i = 0; i < viewsAll.size(); i++)
        {
            View view = (View) viewsAll.get(i);

            if (view == null || !(view.getLayoutParams() instanceof WindowManager.LayoutParams))
            {
                continue;
            }

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

            if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
            {
                Context context = ViewUtils.getContext(view);

                if (context != null && context instanceof Activity)
                {
                    Long time = findWindowOrder(activityOrder, ObjectUtils.getInstanceKey((Activity) context));

                    if (time != null)
                    {
                        insertSorted(viewsToDraw, orderArray, view, time);
                    }
                }
            }
            else
            {
                viewsToDraw.add(view);
                orderArray.add((long) 0);
            }
        }
    }

    private static void insertSorted(ArrayList<View> viewsToDraw, ArrayList<Long> orderArray, View view, Long time)
    {
        // Inserts before the first entry whose order is not smaller than time. Example: orders [3,
        // 0, 9] and time 5 advance past 3 and 0 and stop at 9, giving [3, 0, 5, 9]. An equal time
        // puts the new view before the existing one.
        int i = 0;

        while (i < viewsToDraw.size() && orderArray.get(i) < time)
        {
            i++;
        }

        viewsToDraw.add(i, view);
        orderArray.add(i, time);
    }

    private static Long findWindowOrder(ArrayList<Map.Entry<String, Long>> orderMap, String instanceKey)
    {
        // Keys match ignoring case, and the first matching entry wins. Null means the tracker has
        // no order for that activity, so its window is left out.
        for (Map.Entry<String, Long> entry: orderMap)
        {
            if (instanceKey.equalsIgnoreCase(entry.getKey()))
            {
                return entry.getValue();
            }
        }
        return null;
    }

    private ActivityThemeInfo getThemeInfo(Activity activity)
    {
        // Both overloads share themeInfoCache. A miss reads the theme once and stores the result
        // under the object's instance key.
        String instanceKey = ObjectUtils.getInstanceKey(activity);
        ActivityThemeInfo themeInfo = themeInfoCache.get(instanceKey);

        if (themeInfo == null)
        {
            themeInfo = ThemeInfoReader.fromActivity(activity);
            themeInfoCache.put(instanceKey, themeInfo);
        }

        return themeInfo;
    }

    private ActivityThemeInfo getThemeInfo(Resources.Theme theme)
    {
        String instanceKey = ObjectUtils.getInstanceKey(theme);
        ActivityThemeInfo themeInfo = themeInfoCache.get(instanceKey);

        if (themeInfo == null)
        {
            themeInfo = ThemeInfoReader.fromTheme(theme);
            themeInfoCache.put(instanceKey, themeInfo);
        }

        return themeInfo;
    }

    private void drawViews(List<View> viewsToDraw, Orientation currentOrientation)
    {
        for (int i = 0; i < viewsToDraw.size(); i++)
        {
            // An orientation change partway through would leave a mixed frame, so the pass is made
            // undeliverable by clearing lastFrameTime.
            if (Orientation.current(BugseeCore.getInstance().getApplication()) != currentOrientation)
            {
                lastFrameTime = null;
                return;
            }

            View view = viewsToDraw.get(i);

            // Only a failure on the last, topmost view discards the frame; earlier views that
            // cannot be drawn are simply skipped.
            if (!drawView(view, ViewUtils.getDecorViewWinFrame(view), currentOrientation) && (i == viewsToDraw.size() - 1))
            {
                lastFrameTime = null;
            }
        }
    }

    private boolean drawView(View view, Rect winFrame, Orientation currentOrientation)
    {
        // Views that are unmeasured, not laid out, detached or not shown are not drawn, and the
        // method reports false.
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || !ViewUtils.isLaidOutSafe(view, true) || !ViewUtils.isAttachedToWindowSafe(view) || !view.isShown())
        {
            return false;
        }

        if (!updateCropRect(view, winFrame, currentOrientation))
        {
            return false;
        }

        int saveCount = canvas.save();

        // Scaling by 1/scale shrinks screen pixels into buffer pixels. The translation is
        // multiplied by scale because it applies in the already scaled space. Example: scale 2 and
        // cropRect.left 30 translate 60 view units, which lands at buffer column 30.
        canvas.scale(1.0f / scale, 1.0f / scale);
        canvas.translate(cropRect.left * scale, cropRect.top * scale);

        int drawingCacheBackgroundColor = view.getDrawingCacheBackgroundColor();

        boolean hasColor = (drawingCacheBackgroundColor != 0);

        // A non-zero drawing cache background color is filled under the view first. The shared
        // paint's previous color is then restored for the next view.
        if (hasColor)
        {
            int oldColor = paint.getColor();
            paint.setColor(drawingCacheBackgroundColor);
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
            paint.setColor(oldColor);
        }

        // If the view was drawn through dispatchDraw alone, the full draw is skipped. Otherwise
        // view.draw renders it, and the reflected background call is attempted only while
        // drawBackgroundPending is set.
        if (!drawWithoutBackground(canvas, view))
        {
            if (drawBackgroundPending)
            {
                try
                {
                    // The background is drawn only for the first frame after start
                    Method method = ViewReflection.getDrawBackgroundMethod();
                    method.invoke(view, canvas);
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "Failed to draw view background.", e);
                }

                drawBackgroundPending = false;
            }

            view.draw(canvas);
        }

        // Restoring to saveCount undoes this view's scale and translation, so the next view starts
        // from the untransformed canvas.
        canvas.restoreToCount(saveCount);
        return true;
    }

    private boolean drawWithoutBackground(Canvas canvas, View view)
    {
        try
        {
            Field field = ViewReflection.getPrivateFlagsField();
            Integer privateFlags = (Integer) field.get(view);

            // 0x80 is the view's "skip draw" private flag
            if ((privateFlags & ~0x600000 & 0x80) == 0x80)
            {
                Method m;
                m = ViewReflection.getDispatchDrawMethod();
                // Invoking dispatchDraw directly draws only the view's children, without the
                // view's own draw step.
                m.invoke(view, canvas);

                // Returns true only on JELLY_BEAN_MR2 and later, after also drawing a non-empty
                // overlay. On older releases, with the flag unset, or on any reflection error it
                // returns false, and drawView does a full draw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    Method overlayMethod = ViewReflection.getOverlayIsEmptyMethod();

                    if (view.getOverlay() != null && !(Boolean) overlayMethod.invoke(view.getOverlay()))
                    {
                        View overlayView = (View) ViewReflection.getOverlayViewMethod().invoke(view.getOverlay());
                        overlayView.draw(canvas);
                    }

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Failed to draw view without background.", e);
        }

        return false;
    }

    private boolean updateCropRect(View view, Rect winFrame, Orientation currentOrientation)
    {
        // cropRect starts as the base rect for the orientation. In landscape that rect keeps the
        // capture inset at the top and bottom; in portrait it keeps it at the left and right.
        RectUtils.copy(currentOrientation == Orientation.Landscape ? landscapeRect : portraitRect, cropRect);

        // A view without a window frame is accepted only if it has the screen's size in either
        // rotation. It then fills the whole base rect.
        if (winFrame == null && !isSameSizeAnyRotation(view.getWidth(), screenSize.getWidth(), view.getHeight(), screenSize.getHeight()))
        {
            Logger.warn(TAG, "viewRect is null in updateFrameBitmap() method");
            return false;
        }

        // A window smaller than the screen is offset and sized by its frame divided by scale; the
        // offsets truncate and the sizes round. Example: scale 2 and a frame at (100, 400) of
        // 800x600 add 50 and 200 to left and top, then set right to left + 400 and bottom to top +
        // 300.
        if (winFrame != null && !isSameSizeAnyRotation(winFrame.width(), screenSize.getWidth(), winFrame.height(), screenSize.getHeight()))
        {
            cropRect.left += winFrame.left / scale;
            cropRect.top += winFrame.top / scale;
            cropRect.right = cropRect.left + Math.round(winFrame.width() / scale);
            cropRect.bottom = cropRect.top + Math.round(winFrame.height() / scale);
        }

        return true;
    }

    private boolean updateFrameBitmap(CaptureType captureType)
    {
        // Recreates the bitmap, canvas, base rects and row cache only when there is no bitmap or
        // the capture size for this type differs from it, and returns whether that happened. The
        // direct buffer is reallocated only when the byte count changes; e.g. 3840 row bytes times
        // 540 rows needs 2,073,600 bytes.
        DeviceInfoProvider deviceInfo = BugseeCore.getInstance().getDeviceInfoProvider();
        Application application = BugseeCore.getInstance().getApplication();
        Size capturedBufferSize = deviceInfo.getCaptureSize(application, captureType);
        int statusBarHeight = deviceInfo.getCaptureInset(application, captureType);

        if (bitmap == null ||
                bitmap.getWidth() != capturedBufferSize.getWidth() ||
                bitmap.getHeight() != capturedBufferSize.getHeight())
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(capturedBufferSize.getWidth(), capturedBufferSize.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            // landscapeRect.left and portraitRect.top are never assigned and stay 0.
            landscapeRect.right = capturedBufferSize.getWidth();
            landscapeRect.top = statusBarHeight;
            landscapeRect.bottom = capturedBufferSize.getHeight() - statusBarHeight;

            portraitRect.left = statusBarHeight;
            portraitRect.right = capturedBufferSize.getWidth() - statusBarHeight;
            portraitRect.bottom = capturedBufferSize.getHeight();

            int byteCount = bitmap.getRowBytes() * bitmap.getHeight();

            if (bitmapBuffer == null || bitmapBuffer.capacity() != byteCount)
            {
                bitmapBuffer = ByteBuffer.allocateDirect(byteCount);
            }

            frameRows = new FrameRowCache(bitmap.getRowBytes(), 4);

            return true;
        }

        return false;
    }

    private void obtainNextFrame(CaptureType captureType)
    {
        synchronized (BugseeCore.getInstance().getLock())
        {
            // A disabled video setting ends the video loop here, before the finally block that
            // would post nextFrameTask. Single-frame calls still proceed.
            if (!config.isVideoEnabled() && captureType == CaptureType.Video)
            {
                return;
            }

            try
            {
                // Cleared first, so any early return or failure below leaves the pass
                // undeliverable unless a later step stamps it.
                lastFrameTime = null;

                frameState.update(BugseeCore.getInstance());

                // When capture is not allowed nothing is drawn. The bitmap and buffer are still
                // created if missing and the pass is stamped, so the listener receives a call with
                // the unchanged buffer.
                if (!frameState.isCaptureAllowed())
                {
                    if (bitmap == null)
                    {
                        updateFrameBitmap(captureType);
                    }

                    lastFrameTime = System.currentTimeMillis();

                    return;
                }

                Activity currentActivity = BugseeCore.getInstance().getActivityTracker().getCurrentActivity();

                if (currentActivity == null)
                {
                    lastFrameTime = null;
                    return;
                }

                List<View> viewsToDraw = getViewsToDraw(currentActivity);

                // A null or empty list returns with lastFrameTime still null.
                if (CollectionUtils.isEmpty(viewsToDraw))
                {
                    return;
                }

                updateFrameBitmap(captureType);

                lastFrameTime = System.currentTimeMillis();

                Application application = BugseeCore.getInstance().getApplication();
                Orientation currentOrientation = Orientation.current(application);
                // The list's hash detects a different window set. A new set, a changed orientation
                // or a single-frame request clears the canvas to black, so pixels from earlier
                // windows do not show.
                int viewsHash = viewsToDraw.hashCode();
                boolean orientationChanged = lastOrientation != null && currentOrientation != lastOrientation;

                if (captureType == CaptureType.SingleFrame || orientationChanged || (lastViewsHash != null && lastViewsHash != viewsHash))
                {
                    canvas.drawRGB(0, 0, 0);
                }

                // Scroll listeners are attached on the first pass and whenever the window set
                // changes.
                if (lastViewsHash == null || lastViewsHash != viewsHash)
                {
                    registerScrollListeners(viewsToDraw);
                }

                lastOrientation = currentOrientation;
                lastViewsHash = viewsHash;

                // An orientation change starts the 500 ms change throttle, so this pass and later
                // ones skip drawing while it reports active.
                if (orientationChanged)
                {
                    changeThrottle.trigger(true);
                }

                // A throttled pass keeps the clearing and bookkeeping above but draws nothing and
                // delivers nothing.
                if (isThrottled())
                {
                    lastFrameTime = null;
                    return;
                }

                drawViews(viewsToDraw, currentOrientation);
            }
            catch (Exception | OutOfMemoryError e)
            {
                Logger.error(TAG, "mObtainNextFrameRunnable failed", e);
                lastFrameTime = null;
            }
            finally
            {
                // Only video passes hand off to nextFrameTask, which schedules the following pass.
                // Single frames are finished by captureSingleFrame itself.
                if ( captureType == CaptureType.Video )
                {
                    handler.post(nextFrameTask);
                }
            }
        }
    }

    private static View getDecorViewIfUsable(Activity activity)
    {
        // Returns null for an unusable activity, a missing window, an excluded activity class or a
        // null or detached decor view. Before returning the decor view, it turns off that view's
        // drawing cache if it was on.
        if (!ViewUtils.canBeUsed(activity) || activity.getWindow() == null)
        {
            return null;
        }

        if (isExcludedActivity(activity))
        {
            return null;
        }

        View decorView = activity.getWindow().getDecorView();

        if (decorView == null || !ViewUtils.isAttachedToWindowSafe(decorView))
        {
            return null;
        }

        if (decorView.isDrawingCacheEnabled())
        {
            decorView.setDrawingCacheEnabled(false);
        }

        return decorView;
    }

    private static boolean isExcludedActivity(Activity activity)
    {
        return BugseeCore.excludedActivityClasses.contains(activity.getClass());
    }

    private static boolean isOpaque(View view, ActivityThemeInfo themeInfo)
    {
        // A window counts as opaque unless it is floating, or its theme is translucent while the
        // view lacks a solid background.
        boolean translucent = themeInfo.IsWindowTranslucent;
        boolean solid = ViewUtils.hasSolidBackground(view, false);

        if (!(translucent && !solid) && !themeInfo.IsWindowFloating)
        {
            return true;
        }

        return false;
    }

    private static long getFrameIntervalMs(Long lastFrameTime)
    {
        // Waits at least one frame duration from the configured frame rate, or three times the
        // time since the last frame was stamped if that is longer. Example: 100 ms frames and 50
        // ms elapsed give max(100, 150) = 150 ms; 20 ms elapsed gives max(100, 60) = 100 ms.
        long frameDurationMs = FrameRate.getFrameDurationMs(BugseeCore.getInstance().getOptions().getFrameRate(), 100L);

        if (lastFrameTime == null)
        {
            return frameDurationMs;
        }

        return Math.max(frameDurationMs, Math.round(3.0 * (System.currentTimeMillis() - lastFrameTime)));
    }

    private static boolean isSameSizeAnyRotation(int viewWidth, int screenWidth, int viewHeight, int screenHeight)
    {
        // True when the sizes match directly or swapped, e.g. a 1920x1080 view on a 1080x1920
        // screen.
        return viewWidth == screenWidth && viewHeight == screenHeight || viewWidth == screenHeight && viewHeight == screenWidth;
    }

}
