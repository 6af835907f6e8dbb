/*
 * Plays Android's part for the app under Robolectric. The constructor clears the game singleton
 * and starts the launcher activity. step turns a command into a swipe, back key, seek-bar change
 * or tap. settle then runs due work and follows screens opened for a result, handing each finished
 * screen's result to the one below. screens holds the activity controllers with the shown one on
 * top, requests holds the intent of each screen above the first, and top() is null once all have
 * finished; show renders the top screen as text.
 */
package by.brironor.binumbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import by.brironor.binumbers.kernel.GameModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part under Robolectric, and no more: starts the app from its launcher entry as a new
 * process would, hands the top screen swipes, taps and the back key, starts the screens the app
 * asks for, hands their results back, and waits for the app's delayed work.
 */
public class Host {

    /**
     * Longer than the slowest move the settings allow (260 ms).
     */
    private static final long MOVE_WAIT_MS = 600;
    /**
     * How far each swipe travels from the window's centre, in pixels.
     */
    private static final int SWIPE_PX = 200;

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Holds one entry per screen above the bottom one: pushed when a screen is started for a
     * result, popped when it finishes.
     */
    private final Deque<Intent> requests = new ArrayDeque<>();

    public Host() throws ReflectiveOperationException {
        // A new process: the game's singleton starts afresh and reads what was saved.
        Field instance = GameModel.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settle();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * left, right, up, down: a swipe; back: the back key; id=value: drags that seek bar; any other
     * word taps the view with that id name.
     */
    public void step(String command) {
        if (command.matches("left|right|up|down")) {
            swipe(command);
        } else if (command.equals("back")) {
            top().onBackPressed();
        } else if (command.contains("=")) {
            // Limit 2 keeps everything after the first '='; a non-integer value throws
            // NumberFormatException, an IllegalArgumentException that Play prints like an unknown
            // id.
            String[] parts = command.split("=", 2);
            ((SeekBar) find(parts[0])).setProgress(Integer.parseInt(parts[1]));
        } else {
            View view = find(command);
            // A disabled or hidden view is skipped silently, as a user couldn't tap it.
            if (view.isEnabled() && view.isShown()) {
                view.performClick();
            }
        }
        // Settling here lets the next command see the screen after all follow-up work and screen
        // changes.
        settle();
    }

    /**
     * The process ends after the screens were left: each is paused, stopped and destroyed.
     */
    public void close() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    private View find(String idName) {
        // getIdentifier gives 0 for an unknown name and findViewById gives null for a view not on
        // this screen; both end in the exception below.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view with the id " + idName + " on this screen");
        }
        return view;
    }

    private void swipe(String direction) {
        View root = top().getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        // For example, up keeps x and moves y by -200 from the centre.
        float dx = direction.equals("left") ? -SWIPE_PX : direction.equals("right") ? SWIPE_PX : 0;
        float dy = direction.equals("up") ? -SWIPE_PX : direction.equals("down") ? SWIPE_PX : 0;
        // Down, move and up share one down time and are 50 ms apart, forming one 100 ms gesture.
        long time = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void start(Intent intent) {
        try {
            // The class comes from the intent's component, so only intents that name one can be
            // followed.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the activity before it is pushed.
            screens.push(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void settle() {
        try {
            // Waits MOVE_WAIT_MS of real time, then the main looper runs what falls due within one
            // more second.
            Thread.sleep(MOVE_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each pass handles one screen change and idles again, until no screen is left or the top
        // one neither finishes nor starts another.
        while (top() != null) {
            Activity top = top();
            if (top.isFinishing()) {
                // Kept so the result can be read after its controller is popped.
                ShadowActivity closed = shadowOf(top);
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    // The new top gets the result together with the intent that started the
                    // finished screen; for example, newGameButton on ResultActivity hands
                    // MainActivity its result.
                    shadowOf(top()).receiveResult(requests.pop(), closed.getResultCode(), closed.getResultIntent());
                    // As on Android, a screen that finished on the result is not resumed.
                    if (!top().isFinishing()) {
                        screens.peek().resume();
                    }
                }
            } else {
                // Only screens started for a result are opened here.
                ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
                if (started == null) {
                    return;
                }
                // The caller is paused before the new screen starts, as Android pauses the
                // activity beneath.
                screens.peek().pause();
                requests.push(started.intent);
                start(started.intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * What the top screen shows: for the game its board, score, undo counter and mode icon; for
     * another screen its texts, with the id names that a tap takes.
     */
    public String show() {
        Activity top = top();
        if (top == null) {
            return "(the app is closed)";
        }
        StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + " ==\n");
        if (top instanceof MainActivity) {
            TableLayout table = top.findViewById(R.id.table);
            for (int i = 0; i < table.getChildCount(); i++) {
                TableRow row = (TableRow) table.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    String text = ((TextView) row.getChildAt(j)).getText().toString();
                    // Seven characters per cell keep one space before a six-digit tile such as
                    // 131072; an empty cell shows '.'.
                    out.append(String.format("%7s", text.isEmpty() ? "." : text));
                }
                out.append('\n');
            }
            TextView undoButton = top.findViewById(R.id.undoButton);
            out.append("score ").append(((TextView) top.findViewById(R.id.scoreText)).getText())
                    .append(" | undo ").append(((TextView) top.findViewById(R.id.undo_count_text_view)).getText())
                    .append(undoButton.isEnabled() ? "" : " (off)")
                    .append(" | mode ").append(getResourceName(((ImageView) top.findViewById(R.id.main_type_icon)).getDrawable()))
                    .append("\nbackground ").append(getResourceName(top.findViewById(R.id.layout).getBackground()))
                    .append(" | overlay alpha ").append(Color.alpha(((ColorDrawable) top.findViewById(R.id.main_color_layout).getBackground()).getColor()));
        } else {
            describe(top.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static String getResourceName(Drawable drawable) {
        // Gives 'none' for a missing drawable or one not inflated from a resource, such as a
        // ColorDrawable made in code.
        int resId = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return resId == 0 ? "none" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
    }

    private static void describe(View view, StringBuilder out) {
        // isShown is false if the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        String idName = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // The narrowest type comes first: CompoundButton extends Button, which extends TextView,
        // so a checkbox tested later would print as a button or plain text.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        } else if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
                    .append(((CompoundButton) view).getText()).append("  (").append(idName).append(")\n");
        } else if (view instanceof Button) {
            out.append("<").append(((Button) view).getText()).append(">  (").append(idName).append(")\n");
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof SeekBar) {
            out.append(idName).append('=').append(((SeekBar) view).getProgress())
                    .append(" of ").append(((SeekBar) view).getMax()).append('\n');
        }
    }
}
