/*
 * Builds a CardGridViewSP inside a plain activity, with an adapter of bare views tagged by
 * position. It drives the grid with keys, mouse-wheel and touch events, drawing frames so the
 * grid's scrolls and selector moves can run. The fields are shared state: the adapter reads count,
 * and the adapter and listeners write converted, clicks and calls for the tests to check. Either
 * show or lay must run before any input, since they attach the adapter and give the grid its
 * window and size.
 */
package com.selnolia.cnc;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.selnolia.cnc.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.*;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: a caller's CardGridViewSP lays out a CardBaseAdapter and moves its selection by D-pad and touch. */
@RunWith(RobolectricTestRunner.class)
public class CardGridViewTest {
    private Activity host;
    private CardGridViewSP grid;
    /**
     * count is read on every getCount, so changing it and notifying the adapter changes the data.
     * converted counts reused views, and clicks counts clicks and long clicks alike.
     */
    private int count, converted, clicks;
    /**
     * Selection changes in order, "+p" when p is selected and "-p" when it is left.
     */
    private final List<String> calls = new ArrayList<>();

    /** 400x300: columns (400 - 20 - 40) / 3 = 113 px wide, rows 100 px high 140 px apart, items 80x60. */
    private void show(int items) {
        // Set before lay, because the adapter reads it during the first layout.
        count = items;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Three columns, rows 100 px high 40 px apart, side borders 10 px with 20 px gaps, top
        // border 30 px, and a 1.5 scale for the selected item.
        grid = new CardGridViewSP(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numColumns, "3").addAttribute(R.attr.rowHeight, "100px")
                .addAttribute(R.attr.horizontalBorder, "10px").addAttribute(R.attr.horizontalSpace, "20px")
                .addAttribute(R.attr.verticalBorder, "30px").addAttribute(R.attr.verticalSpace, "40px")
                .addAttribute(R.attr.itemScaleRatio, "1.5").build());
        lay();
    }

    private void lay() {
        // Each view is at least 80x60 and tagged with its position, which is how item() finds it.
        grid.setAdapter(new CardBaseAdapter() {
            public int getCount() { return count; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convert, ViewGroup parent) {
                View v = convert != null ? convert : new View(parent.getContext());
                // Counts only views handed back for reuse.
                converted += convert != null ? 1 : 0;
                v.setMinimumWidth(80);
                v.setMinimumHeight(60);
                v.setTag(p);
                return v;
            }
        });
        grid.setOnItemChangeListener(new CardAdapterView.OnItemChangeListener() {
            public void onItemSelected(CardAdapterView parent, View view, int p) { calls.add("+" + p); }
            public void onItemDisSelected(CardAdapterView parent, View view, int p) { calls.add("-" + p); }
        });
        grid.setOnClickListener(v -> clicks++);
        FrameLayout root = new FrameLayout(host);
        // A fixed 400x300 size, which the positions asserted in each test rely on.
        root.addView(grid, new FrameLayout.LayoutParams(400, 300));
        host.setContentView(root);
        // One frame lays out and draws the grid before any input.
        frame(0);
    }

    /** Lets time pass and draws the window: the grid scrolls and moves its selector as it draws. */
    private void frame(long millis) {
        // Moves the looper clock first, so timed animations advance. Drawing into a window-sized
        // bitmap runs the grid's draw-time work, and the last idle runs what that drawing posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = host.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean key(int code) {
        // Reports only whether the down event was handled; that is what tells an edge that lets
        // focus leave from a move.
        boolean handled = host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return handled;
    }

    private void touch(int action, long time, int x, int y) {
        // Every event shares down time 0; only the event time moves, which sets the speeds the
        // fling checks use.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private View item(int position) {
        return grid.findViewWithTag(position);
    }

    private void assertSelected(int position) {
        // An item is in the selected state exactly when the grid has focus.
        assertEquals(position, grid.getSelectedView().getTag());
        assertEquals(grid.isFocused(), grid.getSelectedView().isSelected());
    }

    @Test
    public void itemsFollowTheAttributesAndTheDpadMovesSelectionSelectorAndScroll() {
        show(10);
        // Cells are 113 px wide starting at 10 px with 20 px gaps, so cell 1 starts at 143. An 80
        // px item is centred with (113 - 80) / 2 = 16: lefts 26 and 159. Rows start at 30 and 170,
        // and the 60 px item sits 20 px down: tops 50 and 190.
        assertEquals(Arrays.asList(26, 50, 159, 190), Arrays.asList(item(0).getLeft(), item(0).getTop(),
                item(1).getLeft(), item(3).getTop()));
        ColorDrawable selector = new ColorDrawable();
        // The selector gets its own 100x80 size.
        grid.setSelector(selector, 100, 80);
        grid.requestFocus();
        frame(300);
        assertSelected(0);
        // The focused selected item is scaled to the 1.5 ratio.
        assertEquals(1.5f, item(0).getScaleX(), 0f);

        calls.clear();
        assertTrue(key(KEYCODE_DPAD_RIGHT));
        // Twelve 16 ms frames give the selector's move time to finish.
        for (int i = 0; i < 12; i++) frame(16);
        assertSelected(1);
        assertEquals(Arrays.asList("-0", "+1"), calls);
        assertEquals(1f, item(0).getScaleX(), 0f);
        // Centred on cell 1, which runs from 143 to 256 and from 30 to 130: 100 wide from 149 and
        // 80 tall from 40.
        assertEquals(new Rect(149, 40, 249, 120), selector.getBounds());

        // Item 4 is in the second row, so the grid scrolls one row pitch, 100 + 40 = 140.
        assertTrue(key(KEYCODE_DPAD_DOWN));
        frame(300);
        assertEquals(140, grid.getScrollY());
        assertSelected(4);
        calls.clear();
        assertTrue(key(KEYCODE_DPAD_UP));
        frame(300);
        assertEquals(0, grid.getScrollY());
        assertSelected(1);
        assertEquals(Arrays.asList("-4", "+1"), calls);
        // A caller's selection is the grid's at once, and the D-pad goes on from it.
        grid.setSelection(5);
        assertSelected(5);
        assertTrue(key(KEYCODE_DPAD_LEFT));
        assertSelected(4);
    }

    /** A mouse wheel turned towards the user. */
    private boolean wheelDown() {
        // One mouse pointer with a vertical scroll of -1, sent as a scroll event from a mouse
        // source.
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        return grid.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0));
    }

    @Test
    public void aGridMadeInCodeTakesTheDefaultsAndTheWheelWaitsForItsAdapter() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new CardGridViewSP(host);
        // With no adapter set the wheel is still reported as handled.
        assertTrue(wheelDown()); // nothing to move yet
        count = 8;
        lay();
        // 5 columns of (400 - 60 - 80) / 5 = 52 px, rows 200 px high: an 80x60 item at (30 + 26, 30 + 100).
        assertEquals(Arrays.asList(16, 100), Arrays.asList(item(0).getLeft(), item(0).getTop()));
        grid.requestFocus();
        // One wheel step moves one row down: with five columns, from 0 to 5.
        assertTrue(wheelDown());
        frame(300);
        assertSelected(5);
    }

    @Test
    public void theSelectionStopsAtTheEdgesWaitsForScrollsAndFollowsDataChanges() {
        show(10);
        ColorDrawable plain = new ColorDrawable();
        // A selector without a size takes the cell's 113x100.
        grid.setSelector(plain); // no size of its own: the cell's
        assertEquals(new Rect(0, 0, 113, 100), plain.getBounds());
        grid.requestFocus();
        // At the top-left item, left and up are not handled, so focus may leave the grid.
        assertFalse(key(KEYCODE_DPAD_LEFT));
        assertFalse(key(KEYCODE_DPAD_UP));
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_RIGHT);
        // Right at the end of the first row is not handled either.
        assertFalse(key(KEYCODE_DPAD_RIGHT));
        assertSelected(2);
        key(KEYCODE_DPAD_DOWN);
        assertTrue(key(KEYCODE_DPAD_LEFT)); // swallowed while the scroll runs
        // The swallowed left is dropped, not queued: after the scroll the selection is 5, not 4.
        frame(300);
        assertSelected(5);
        key(KEYCODE_DPAD_DOWN);
        frame(300);
        key(KEYCODE_DPAD_DOWN);
        frame(300);
        // The last row holds only item 9, so down from 8 lands on 9. The grid has scrolled two row
        // pitches, 2 * 140 = 280.
        assertSelected(9); // the short last row
        assertEquals(280, grid.getScrollY());
        // At the last item, right and down both go unhandled.
        assertFalse(key(KEYCODE_DPAD_RIGHT));
        assertFalse(key(KEYCODE_DPAD_DOWN));
        // The data shrinks: the selection is clamped, the scroll pulled back, views rebound.
        calls.clear();
        converted = 0;
        count = 2;
        // Ten items shrink to two.
        grid.getAdapter().notifyDataSetChanged();
        frame(300);
        assertEquals(0, grid.getScrollY());
        assertEquals(2, grid.getChildCount());
        assertSelected(1);
        // Item 9 is left and the selection is clamped to the last remaining item, 1.
        assertEquals(Arrays.asList("-9", "+1"), calls);
        // Both remaining views are rebuilt from reused views, not new ones.
        assertEquals(2, converted);
    }

    @Test
    public void touchSelectsClicksAndScrollsWithinTheContent() {
        show(10);
        // (330, 220) falls in item 5: the third column's item spans x 292 to 372, and the second
        // row's spans y 190 to 250.
        touch(ACTION_DOWN, 0, 330, 220);
        touch(ACTION_MOVE, 25, 330, 221); // a finger's jitter is no drag
        touch(ACTION_UP, 50, 330, 220);
        assertSelected(5);
        // The tap lands in the gap between rows and leaves the selection as it was.
        touch(ACTION_DOWN, 100, 130, 150); // between rows
        touch(ACTION_UP, 150, 130, 150);
        assertSelected(5);
        assertEquals(1, clicks);
        // A drag follows the finger up to the content's end: 60 + 4 * 140 - 40 - 300 = 280.
        touch(ACTION_DOWN, 200, 200, 280);
        // Moving the finger up 150 px scrolls the content 150 px.
        touch(ACTION_MOVE, 250, 200, 130);
        assertEquals(150, grid.getScrollY());
        // A drag far past the end stops at the 280 px limit.
        touch(ACTION_MOVE, 300, 200, -500);
        touch(ACTION_UP, 350, 200, -500);
        frame(300);
        assertEquals(280, grid.getScrollY());
        // A drag is not counted as a click.
        assertEquals(1, clicks);
        assertSelected(7); // 5 left the view: the middle of the centre row
        // A fling down at 2 px/ms runs 400 px, stopped at the top.
        touch(ACTION_DOWN, 400, 200, 100);
        touch(ACTION_MOVE, 450, 200, 150);
        // Each move covers 50 then 100 px in 50 ms steps.
        touch(ACTION_UP, 500, 200, 250);
        frame(300);
        assertEquals(0, grid.getScrollY());
        // The fling stops at the top, and the selection moves to item 1.
        assertSelected(1);
        // Hours after boot the times keep their milliseconds: 10 px in 10 ms fling 100 px on.
        touch(ACTION_DOWN, 100_000_000, 200, 250);
        touch(ACTION_MOVE, 100_000_050, 200, 200);
        touch(ACTION_UP, 100_000_060, 200, 190);
        frame(300);
        assertEquals(150, grid.getScrollY());
        // A parent taking the gesture cancels it: no long click.
        grid.setOnLongClickListener(v -> {
            clicks++;
            return true;
        });
        touch(ACTION_DOWN, 100_001_000, 200, 70);
        // Down then cancel, with a 600 ms frame after it, longer than a long-press wait; the count
        // staying at 1 shows no long click ran.
        touch(MotionEvent.ACTION_CANCEL, 100_001_050, 200, 70);
        frame(600);
        assertEquals(1, clicks);
    }
}
