/*
 * Checks that a two-finger pinch on the grid changes the GridLayoutManager's span count, with the
 * screen fixed by qualifiers at 360x640 dp, xxhdpi. pinch replays a gesture through touch, which
 * builds MotionEvents with every finger at the list's horizontal centre and the fingers spread
 * vertically by the given span. pinch returns the span count once the gesture has settled. The
 * tests show that each pinch moves the count by one, and that closing the fingers adds a column.
 * They also show that the popular list keeps its own count while the last list keeps the pinched
 * one, and that the count is clamped at 6 and at 1.
 */
package com.telnenor.wallpaper;

import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A pinch on the grid changes its columns within 1 to 6, remembered per list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ColumnsTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** Two fingers on the grid, one above the other, going from one span (px) to another in 400 ms. */
    private static int pinch(MainActivity activity, float from, float to) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Every event shares this down time; each event is stamped down + at, so the whole gesture
        // lasts 440 ms.
        long down = SystemClock.uptimeMillis();
        touch(list, down, 0, MotionEvent.ACTION_DOWN, from, 1);
        // The second finger's down carries pointer index 1, shifted into the action by
        // ACTION_POINTER_INDEX_SHIFT.
        touch(list, down, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, 2);
        // Ten moves 40 ms apart interpolate the span linearly; from 1000 to 600, i = 5 gives 800
        // px.
        for (int i = 1; i <= 10; i++)
            touch(list, down, i * 40, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 2);
        // The second finger lifts at the final span, then the last finger lifts in a one-pointer
        // event.
        touch(list, down, 440, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, 2);
        touch(list, down, 440, MotionEvent.ACTION_UP, to, 1);
        Harness.settle(200);
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    private static void touch(RecyclerView list, long down, long at, int action, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = list.getWidth() / 2f;
            // Finger 0 sits span/2 above the centre and finger 1 span/2 below it, so their
            // distance equals span; a span of 600 puts them 300 px either side.
            coords[i].y = list.getHeight() / 2f + (i == 0 ? -span : span) / 2;
        }
        // The remaining arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(down, down + at, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        list.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched, since nothing holds it afterwards.
        event.recycle();
    }

    private static int open(MainActivity activity, int tab) throws Exception {
        Harness.open(activity, tab);
        return ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.list)).getLayoutManager()).getSpanCount();
    }

    @Test
    public void aPinchChangesTheColumnsAndTheNextListOfThatTypeOpensWithThem() throws Exception {
        MainActivity activity = Harness.launch();
        // The first pinch-in from 1000 to 600 px gives 4 columns.
        assertEquals(4, pinch(activity, 1000, 600));
        // The popular list opens with 3 columns, untouched by the pinch on the last list, while
        // returning to the last list brings back its 4.
        assertEquals(3, open(activity, R.id.navigation_popular));
        assertEquals(4, open(activity, R.id.navigation_last));
        assertEquals(3, pinch(activity, 600, 1000));
    }

    @Test
    public void columnsStayWithinOneToSix() throws Exception {
        MainActivity activity = Harness.launch();
        // The third pinch-in reaches 6, and the fourth leaves it at 6.
        for (int columns : new int[]{4, 5, 6, 6})
            assertEquals(columns, pinch(activity, 1000, 600));
        for (int columns : new int[]{5, 4, 3, 2, 1, 1})
            assertEquals(columns, pinch(activity, 600, 1000));
    }
}
