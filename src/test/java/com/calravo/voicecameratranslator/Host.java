/*
 * Static helpers that play the device's part for every test and the launcher. start and launch
 * resolve intents through the manifest and build the matching activity with Robolectric. next pops
 * the oldest start the app requested. pass and waitFor advance the paused main looper, either by
 * simulated time or until a condition holds. The row helpers and texts drive and read
 * RecyclerViews. resetDatabase clears the app's database singleton between tests.
 */
package com.calravo.voicecameratranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.local.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, played for the tests and the launcher: starts activities as the system would,
 * lets time pass, taps rows, reads the screen.
 */
public class Host {
    /** The activity the launcher intent resolves to through the manifest, started and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        // Limiting an ACTION_MAIN/CATEGORY_LAUNCHER intent to this package resolves it to
        // whichever activity the manifest marks as the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent resolves to through the manifest. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // If nothing matches, resolveActivity returns null and the next line throws a
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The cast is unchecked, so a caller that expects the wrong activity type gets a
        // ClassCastException at its own assignment, not here.
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // The intent is handed to the controller so the activity's getIntent sees its action and
        // extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    public static <T extends Activity> T next() throws ClassNotFoundException {
        // Each call consumes one queued start, so two calls in a row build two successive
        // requested activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        return start(intent);
    }

    /** Forgets the database of the last test, whose files Robolectric has removed. */
    public static void resetDatabase() throws ReflectiveOperationException {
        // The database keeps its singleton in a private static field named "instance", which is
        // reached by reflection.
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        // The instance is closed before the field is cleared so no open handle is left behind. A
        // null instance, meaning no test touched the database, is skipped.
        if (database != null) database.close();
        instance.set(null, null);
    }

    public static void pass(long millis) {
        // idleFor moves the looper's clock forward and runs every message due in that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass on the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 s of real time. Each round sleeps 20 ms so background threads can
        // progress, then advances the looper 20 ms so the callbacks they posted run.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            pass(20);
        }
    }

    /** Clicks a view of the row shown at a position. */
    public static void clickInRow(RecyclerView recycler, int position, int viewId) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which ends
        // in a NullPointerException. The 100 ms pass runs any work the click posted.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        pass(100);
    }

    /** Taps the row at a position, as a finger would, so touch listeners see it. */
    public static void tapRow(RecyclerView recycler, int position) {
        // Measuring and laying out at a fixed 1080×1920 gives rows real bounds; without it
        // findViewByPosition can return null and rows have zero size.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.getLayoutManager().findViewByPosition(position);
        // The tap lands at the row's centre; for example, a row with top 200 and height 150 gives
        // y = 275.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, so item touch listeners see
        // it as they would a finger. The 500 ms pass then runs their delayed handling.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(500);
    }

    /** The texts shown on a view and its visible children, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view adds nothing and hides its whole subtree. Empty TextViews are
        // skipped, and a parent's own text comes before its children's texts.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero makes createBitmap
        // throw an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
