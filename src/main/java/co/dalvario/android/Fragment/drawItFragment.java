/*
 * Runs the drawing screen by wiring twelve color buttons, three brush size buttons and the undo
 * and clear buttons to a DrawingView. Color taps go to paintClicked, which passes the button's tag
 * to DrawingView.setColor and moves the pressed highlight. Size, undo and clear taps all share
 * brushClicked, which branches on the view id. currPaint and the brush button images hold the
 * selection shown to the user, and the undo and clear buttons appear on any touch of the drawing
 * and are hidden again once no path remains or the drawing is cleared.
 */
package co.dalvario.android.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.dalvario.android.Class.DrawingView;
import co.dalvario.android.Class.SquareImageView;
import co.dalvario.android.R;

/**
 * drawItFragment - a fragment (drop-in replacement of an activity)
 */
public class drawItFragment extends Fragment {
    // drawView
    private DrawingView drawView;
    // currently selected paint and brush buttons
    private ImageButton currPaint, currBrush;
    // btn for colors default
    private ImageButton btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_10, btn_11;
    // btn for brush sizes
    private ImageButton brush_small, brush_medium, brush_large;
    // brush size default
    private float mediumBrush;
    /**
     * Brush sizes are read from integer resources in onCreateView and passed as dp to
     * DrawingView.setBrushSize, which converts them to pixels; for example 10 on a screen with
     * density 2.0 becomes a 20 pixel stroke.
     */
    private float smallBrush;
    private float largeBrush;
    // draw button's
    private ImageButton drawBtn;
    // undo and clear buttons
    private SquareImageView back, clear;

    /**
     * Builds the fragment with no arguments; all views and listeners are set up later in
     * onCreateView.
     */
    public static drawItFragment newInstance() {
        return new drawItFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     * @param inflater base inflater object
     * @param container entire views
     * @param savedInstanceState App's saved data or nothing
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_draw_it, container, false);

        // Click events
        final View.OnClickListener brushClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding to a method keeps one handler for the five size, undo and clear
                // buttons.
                brushClicked(v);
            }
        };

        // Click events
        final View.OnClickListener paintClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintClicked(v);
            }
        };

        // get the brush sizes
        smallBrush = getResources().getInteger(R.integer.small_size);
        mediumBrush = getResources().getInteger(R.integer.medium_size);
        largeBrush = getResources().getInteger(R.integer.large_size);

        // 3 brush sizes
        brush_small = (ImageButton) rootView.findViewById(R.id.size_small_btn);
        brush_medium = (ImageButton) rootView.findViewById(R.id.size_medium_btn);
        brush_large = (ImageButton) rootView.findViewById(R.id.size_large_btn);

        back = (SquareImageView) rootView.findViewById(R.id.undo_btn);
        clear = (SquareImageView) rootView.findViewById(R.id.clear_btn);

        // set click events for the brush sizes
        brush_small.setOnClickListener(brushClicked);
        brush_medium.setOnClickListener(brushClicked);
        brush_large.setOnClickListener(brushClicked);

        // Undo and clear also use brushClicked, which recognizes them by the ids undo_btn and
        // clear_btn after the three size checks.
        back.setOnClickListener(brushClicked);
        clear.setOnClickListener(brushClicked);


        //set btn for colors
        btn_0 = (ImageButton) rootView.findViewById(R.id.btn_0);
        btn_1 = (ImageButton) rootView.findViewById(R.id.btn_1);
        btn_2 = (ImageButton) rootView.findViewById(R.id.btn_2);
        btn_3 = (ImageButton) rootView.findViewById(R.id.btn_3);
        btn_4 = (ImageButton) rootView.findViewById(R.id.btn_4);
        btn_5 = (ImageButton) rootView.findViewById(R.id.btn_5);
        btn_6 = (ImageButton) rootView.findViewById(R.id.btn_6);
        btn_7 = (ImageButton) rootView.findViewById(R.id.btn_7);
        btn_8 = (ImageButton) rootView.findViewById(R.id.btn_8);
        btn_9 = (ImageButton) rootView.findViewById(R.id.btn_9);
        btn_10 = (ImageButton) rootView.findViewById(R.id.btn_10);
        btn_11 = (ImageButton) rootView.findViewById(R.id.btn_11);

        // set color
        btn_0.setOnClickListener(paintClicked);
        // Every palette button shares paintClicked, and the color comes from each button's tag, so
        // a new color button needs only a tag and this listener.
        btn_1.setOnClickListener(paintClicked);
        btn_2.setOnClickListener(paintClicked);
        btn_3.setOnClickListener(paintClicked);
        btn_4.setOnClickListener(paintClicked);
        btn_5.setOnClickListener(paintClicked);
        btn_6.setOnClickListener(paintClicked);
        btn_7.setOnClickListener(paintClicked);
        btn_8.setOnClickListener(paintClicked);
        btn_9.setOnClickListener(paintClicked);
        btn_10.setOnClickListener(paintClicked);
        btn_11.setOnClickListener(paintClicked);

        // DrawView
        drawView = (DrawingView) rootView.findViewById(R.id.drawing);

        // currPaint starts as the first child of the paint_colors layout; paintClicked compares
        // taps against it by identity and resets its image when another color is chosen.
        LinearLayout paintLayout = (LinearLayout) rootView.findViewById(R.id.paint_colors);
        // get the default color
        currPaint = (ImageButton) paintLayout.getChildAt(0);
        // Drawable ids are looked up by name at runtime; they give btn_0 and brush_small their
        // pressed look to mark the starting selection.
        int paint_pressed = getResources().getIdentifier("@drawable/paint_pressed", "drawable", getActivity().getPackageName());
        int small_brush_pressed = getResources().getIdentifier("@drawable/small_brush_pressed", "drawable", getActivity().getPackageName());

        btn_0.setImageResource(paint_pressed);
        brush_small.setImageResource(small_brush_pressed);

        // Returning false lets the touch go on to DrawingView's own onTouchEvent, so drawing still
        // works; this listener only reveals undo and clear on every touch event.
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                back.setVisibility(View.VISIBLE);
                clear.setVisibility(View.VISIBLE);
                return false;
            }
        });
        return rootView;
    }



    // change the brush size after pressing the brush
    public void brushClicked(View view) {

        // Each size branch sends its resource value to setBrushSize, then shows the pressed image
        // on the chosen button and the plain image on the other two; the API 21+ branch uses the
        // getDrawable overload that takes a theme and the older branch uses the deprecated one.
        if (view.getId() == R.id.size_small_btn) {
            drawView.setBrushSize(smallBrush);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush_pressed, null));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush, null));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush, null));
            } else{
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush_pressed));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush));
            }

        } else if (view.getId() == R.id.size_medium_btn) {
            drawView.setBrushSize(mediumBrush);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush, null));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush_pressed, null));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush, null));
            } else{
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush_pressed));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush));
            }

        } else if (view.getId() == R.id.size_large_btn) {
            drawView.setBrushSize(largeBrush);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush, null));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush, null));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush_pressed, null));
            } else{
                brush_small.setImageDrawable(getResources().getDrawable(R.drawable.small_brush));
                brush_medium.setImageDrawable(getResources().getDrawable(R.drawable.medium_brush));
                brush_large.setImageDrawable(getResources().getDrawable(R.drawable.large_brush_pressed));
            }
        } else if(view.getId() == R.id.undo_btn){
            // undoDraw does nothing on an empty list, so the size is checked after it: once the
            // last path is removed, undo and clear stay hidden until the next touch shows them.
            drawView.undoDraw();
            if(drawView.paths.size() == 0){
                back.setVisibility(View.INVISIBLE);
                clear.setVisibility(View.INVISIBLE);
            }
        } else if(view.getId() == R.id.clear_btn){
            // clear empties the paths, so both buttons are hidden without a size check.
            drawView.clear();
            back.setVisibility(View.INVISIBLE);
            clear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paint Clicked and set current color of the paint tool
     * @param view view that corresponds to the color
     */
    public void paintClicked(View view) {
        // Tapping the color already selected does nothing, since that same button would otherwise
        // get the pressed image and then the plain one.
        if (view != currPaint) {
            // update color
            ImageButton imgView = (ImageButton) view;
            // The tag must be a color string that Color.parseColor accepts, such as "#FF0000"; any
            // other text makes setColor throw IllegalArgumentException.
            String color = view.getTag().toString();
            drawView.setColor(color);

            // update ui
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The new button is marked pressed before the old one is reset, and currPaint is
                // reassigned last so the reset still reaches the previous button.
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed, null));
                currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint, null));
            } else {
                // deprecated call, used on SDK < 21
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
                currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
            }
            currPaint = (ImageButton) view;
        }
    }

    public void displayButton(){
    }
}
