/*
 * Robolectric tests of the drawing view on the main pager's second page. Strokes are fed in as
 * touch events. The tests check the stored paths, the visibility of the undo and clear buttons,
 * the colour and width kept for each path, the buttons' pressed drawables and the movement
 * threshold. Private maps and coordinates are read by reflection through Host.field.
 */
package co.dalvario.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import co.dalvario.android.Activity.MainActivity;
import co.dalvario.android.Class.DrawingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The drawing page, opened as the search's draw-it prompt opens it. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    Activity main;
    DrawingView drawing;

    @Before
    public void openDrawingPage() throws Exception {
        // Without this flag, MainActivity takes the download path instead of building the pager.
        Host.app().getSharedPreferences("firstOpen", 0).edit().putBoolean("firstOpen", false).commit();
        // The extra is a string, and MainActivity selects the drawing page only when it equals
        // "1".
        main = Host.start(new Intent(Host.app(), MainActivity.class).putExtra("EXTRA_PAGE", "1"));
        // Checks that the pager really moved to page 1 before the view is looked up.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        drawing = (DrawingView) main.findViewById(R.id.drawing);
    }

    @After
    public void reset() {
        Host.reset();
    }

    void touch(int action, float x, float y) {
        // Down time and meta state are 0; only the action and coordinates matter to the view.
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void stroke() {
        // One stroke presses at (10,10), drags 30 px on each axis to (40,40) and lifts, which adds
        // one path.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        touch(MotionEvent.ACTION_UP, 40, 40);
    }

    int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void strokesAreDrawnUndoneAndClearedWithTheirButtonsShownOnlyWhileNeeded() {
        // Undo is hidden while there is nothing to undo.
        assertEquals(View.INVISIBLE, visibility(R.id.undo_btn));
        stroke();
        stroke();
        // Each completed stroke adds one entry to the view's paths list.
        assertEquals(2, drawing.paths.size());
        assertEquals(View.VISIBLE, visibility(R.id.undo_btn));
        assertEquals(View.VISIBLE, visibility(R.id.clear_btn));
        main.findViewById(R.id.undo_btn).performClick();
        // Undo removes only the latest path, and the button stays up while a path remains.
        assertEquals(1, drawing.paths.size());
        assertEquals(View.VISIBLE, visibility(R.id.undo_btn));
        main.findViewById(R.id.undo_btn).performClick();
        assertEquals(0, drawing.paths.size());
        assertEquals(View.INVISIBLE, visibility(R.id.undo_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.clear_btn));
        // Undoing with no paths leaves the count at zero instead of failing.
        drawing.undoDraw();
        assertEquals(0, drawing.paths.size());

        stroke();
        stroke();
        // Clear drops every path at once and hides both buttons.
        main.findViewById(R.id.clear_btn).performClick();
        assertEquals(0, drawing.paths.size());
        assertEquals(View.INVISIBLE, visibility(R.id.undo_btn));
        assertEquals(View.INVISIBLE, visibility(R.id.clear_btn));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStrokeKeepsTheColourAndWidthChosenBeforeIt() throws Exception {
        // The first stroke is drawn with the defaults, before any colour or size is chosen.
        stroke();
        ImageButton colour = (ImageButton) main.findViewById(R.id.btn_5);
        colour.performClick();
        main.findViewById(R.id.size_large_btn).performClick();
        stroke();
        Path first = drawing.paths.get(0);
        Path second = drawing.paths.get(1);
        Map<Path, Integer> colours = (Map<Path, Integer>) Host.field(drawing, "colorMap");
        Map<Path, Float> widths = (Map<Path, Float>) Host.field(drawing, "sizeBrushMap");
        // Each path keeps the colour in force when it was drawn: black for the first, and the
        // chosen button's tag colour for the second.
        assertEquals(Color.parseColor("#000000"), (int) colours.get(first));
        assertEquals(Color.parseColor((String) colour.getTag()), (int) colours.get(second));
        // The large size is an integer resource in dp. It is converted to pixels with the test
        // display's density so it matches the stored width.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                main.getResources().getInteger(R.integer.large_size), main.getResources().getDisplayMetrics());
        // 20 is the default width the first path kept; the later size choice does not change it.
        assertEquals(20f, widths.get(first), 0);
        assertEquals(large, widths.get(second), 0);

        // The chosen colour and size buttons show pressed drawables, while the others keep their
        // plain ones.
        assertEquals(R.drawable.paint_pressed, shadowOf(colour.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.paint, shadowOf(((ImageButton) main.findViewById(R.id.btn_0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.large_brush_pressed,
                shadowOf(((ImageButton) main.findViewById(R.id.size_large_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.small_brush,
                shadowOf(((ImageButton) main.findViewById(R.id.size_small_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMoveUnderFivePixelsIsIgnored() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // From (10,10) to (14,14) both offsets are 4, so the move is ignored and mX stays at 10.
        touch(MotionEvent.ACTION_MOVE, 14, 14);
        assertEquals(10f, Host.field(drawing, "mX"));
        // To (15,12) the x offset reaches 5, so the move is taken and mX becomes 15.
        touch(MotionEvent.ACTION_MOVE, 15, 12);
        assertEquals(15f, Host.field(drawing, "mX"));
    }
}
