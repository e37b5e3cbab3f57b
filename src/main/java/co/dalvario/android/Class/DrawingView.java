package co.dalvario.android.Class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import co.dalvario.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DrawingView - a view container for Draw It Fragment.
 * Main View for drawing and editing a certain drawing
 */
public class DrawingView extends View {

    // Required variables for drawing paths
    public ArrayList<Path> paths = new ArrayList<Path>();
    /**
     * Stroke color and pixel width for each finished path, keyed by the Path object. onDraw
     * unboxes both values, so every path in paths needs an entry in each map.
     */
    private Map<Path, Integer> colorMap = new HashMap<Path, Integer>();
    private Map<Path, Float> sizeBrushMap = new HashMap<Path, Float>();
    /**
     * Width in pixels for the next stroke. setBrushSize stores the converted pixel value here.
     */
    private float currentStrokeWidth = 20;

    // Path currently being drawn
    private Path drawPath;
    // Paint of the path currently being drawn
    private Paint drawPaint;
    // Canvas for drawing on
    private Canvas drawCanvas;
    // Canvas's bitmap
    private Bitmap canvasBitmap;
    // Canvas's paint
    private Paint canvasPaint;
    // Current paint color
    private int paintColor;

    // Brush stroke size
    private float brushSize;

    // Brush stroke coordinate
    float mX, mY;
    /**
     * A move of less than 5 px on both axes is ignored, and its distance carries over to the next
     * move.
     */
    final float TOUCH_TOLERANCE = 5;

    /**
     * Constructor
     * @param myContext Context
     * @param attrs AttributeSet
     */
    public DrawingView(Context myContext, AttributeSet attrs) {
        super(myContext, attrs);

        // getColor(int, Theme) exists only from API 23. Older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            paintColor = getResources().getColor(R.color.color_0, null);
        } else {
            paintColor = getResources().getColor(R.color.color_0);
        }

        // Initialize the path and its paint with the default color
        drawPath = new Path();
        // paintInit reads paintColor, so the color must be set before this call.
        drawPaint = paintInit();

        // Initialize the paint canvas default property
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Paint Initialization method
     */
    public Paint paintInit() {
        // Returns a new Paint on every call, so a stroke's paint is never shared or changed later.
        Paint drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        // brush size can be changed by the setBrushSize method
        drawPaint.setStrokeWidth(currentStrokeWidth);
        // STROKE draws the path as a line instead of a filled shape. Round joins and caps smooth
        // corners and stroke ends.
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        return drawPaint;
    }

    /**
     * Called when the size of the view changes.
     * @param w The current view's width
     * @param h The current view's height
     * @param oldw The old view's width
     * @param oldh The old view's height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // view given size
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    /**
     * Set it square
     * @param widthMeasureSpec width measurements
     * @param heightMeasureSpec height measurements
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so the height is measured from the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Forces a square, for example 720x900 becomes 720x720.
        if (width != height) {
            setMeasuredDimension(width, width);
        }
    }

    /**
     * onDraw method
     * @param canvas canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Each stored path gets its own paint with its saved color and width. Changing the brush
        // later does not restyle finished strokes.
        for (Path p : paths) {
            Paint paint = paintInit();
            paint.setColor(colorMap.get(p));
            paint.setStrokeWidth(sizeBrushMap.get(p));
            canvas.drawPath(p, paint);
        }

        // the custom drawPath
        canvas.drawPath(drawPath, drawPaint);
    }


    /**
     * Returning true on ACTION_DOWN keeps MOVE and UP coming to this view. Unmatched actions, such
     * as cancel or secondary-pointer events whose code includes the pointer index, return false
     * without redrawing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();

        // Check the event action type (down, move, or up)
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.reset();
                // A new paint picks up the current color and width for this stroke.
                drawPaint = paintInit();

                drawPath.moveTo(touchX, touchY);
                mX = touchX;
                mY = touchY;
                break;

            // movement pattern
            case MotionEvent.ACTION_MOVE:

                float dx = Math.abs(touchX - mX);
                float dy = Math.abs(touchY - mY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // This is midpoint smoothing. The last point is the control point and the
                    // curve ends halfway to the touch. For example, mX=10 and touchX=20 give
                    // control 10 and end 15.
                    drawPath.quadTo(mX, mY, (touchX + mX)/2, (touchY + mY)/2);
                    mX = touchX;
                    mY = touchY;
                }
                break;

            // action stopped
            case MotionEvent.ACTION_UP:
                // Color and width are captured here, at lift time, together with the path.
                drawCanvas.drawPath(drawPath, drawPaint);
                paths.add(drawPath);
                colorMap.put(drawPath, paintColor);
                sizeBrushMap.put(drawPath, currentStrokeWidth);
                // Use a new Path, never reset(). The stored object in paths must stay intact, and
                // ACTION_DOWN resets drawPath.
                drawPath = new Path();
                drawPaint = paintInit();
                break;

            default:
                // nothing to do
                return false;
        }

        // redraw using onDraw() method
        invalidate();
        return true;
    }

    /**
     * setColor method to use when paint.
     * @param newColor color code in string
     */
    public void setColor(String newColor) {
        // parseColor throws IllegalArgumentException on an unrecognised string. The color applies
        // to the current and later strokes only.
        paintColor = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
    }

    /**
     * setBrushSize method
     * @param newSize the size of the brush drawn stroke
     */
    public void setBrushSize(float newSize) {
        // Converts dp to pixels. For example, 10 dp at density 2.0 gives 20 px, which is the width
        // stored for later strokes.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        drawPaint.setStrokeWidth(brushSize);
        currentStrokeWidth = brushSize;
        Log.e("Stroke Size", Float.toString(currentStrokeWidth));
    }

    /**
     * Undo method to remove the last drawn path
     */
    public void undoDraw() {
        // With no paths this does nothing. Otherwise the last entry is removed from paths, and any
        // stroke in progress is dropped.
        if(paths.size() > 0) {
            Log.e("paths size ", Integer.toString(paths.size()));
            Log.e("colormap size ", Integer.toString(colorMap.size()));
            Log.e("sizebrushmap size ", Integer.toString(sizeBrushMap.size()));
            paths.remove(paths.size()-1);
            drawPath = new Path();
            drawPaint = paintInit();
            invalidate();
        }
    }


    /**
     * Clear for previous drawing.
     * This function will clear the current canvas.
     */
    public void clear() {
        // The collections are replaced with new ones, not cleared in place.
        paths = new ArrayList<>();
        colorMap = new HashMap<>();
        sizeBrushMap = new HashMap<>();
        drawPath = new Path();
        drawPaint = paintInit();
        // drawCanvas is set only in onSizeChanged, so this must run after the view has been laid
        // out.
        drawCanvas.drawPath(drawPath, drawPaint);
        invalidate();
    }
}
