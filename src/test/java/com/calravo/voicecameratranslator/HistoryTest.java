/*
 * A translation, and then the language swap that translates it back, write two history rows. The
 * test then checks that HistoryActivity lists them newest first, each showing its source text and
 * direction. Deleting a row removes only that row, tapping the remaining row reopens the
 * translator with its text and languages restored, and delete-all empties the list behind a
 * confirmation dialog. The database singleton is dropped after each test.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.activity.HistoryActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Needs the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void closeDatabase() throws Exception {
        // The app's static database instance would otherwise outlive the test whose files
        // Robolectric removes.
        Host.resetDatabase();
    }

    @Test
    public void rowsReopenInTheTranslatorAndAreDeletedOneByOneOrAll() throws Exception {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        // et_input and et_output are static fields of TranslatorActivity, so the test reads and
        // writes them without a reference to the activity.
        TranslatorActivity.et_input.setText("Good morning, my friend");
        translator.findViewById(R.id.iv_convert).performClick();
        // The translation finishes off the main thread, so waitFor alternates real sleeps with
        // looper passes until output appears.
        Host.waitFor(() -> TranslatorActivity.et_output.length() > 0);
        // Swapping translates the output back. Waiting for its exact text makes sure the second
        // translation has finished before history is opened.
        translator.findViewById(R.id.img_change_lang).performClick();
        Host.waitFor(() -> TranslatorActivity.et_output.getText().toString().equals("Good morning, my fellow"));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_historylist);
        // Host.texts flattens the rows: the swap's row comes first, then the original
        // translation's row.
        assertEquals(List.of("Buenos días, mi amigo", "Spanish → English", "Good morning, my friend", "English → Spanish"),
                Host.texts(rows));

        // The delete icon of row 0 removes only the newer entry.
        Host.clickInRow(rows, 0, R.id.iv_delete_item);
        assertEquals(List.of("Good morning, my friend", "English → Spanish"), Host.texts(rows));

        // Clicking the row itself makes the history screen start the translator, and Host.next
        // builds that started activity.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TranslatorActivity reopened = Host.next();
        assertEquals("Good morning, my friend", TranslatorActivity.et_input.getText().toString());
        assertEquals("English", ((TextView) reopened.findViewById(R.id.txt_first_lang)).getText().toString());
        assertEquals("Spanish", ((TextView) reopened.findViewById(R.id.txt_second_lang)).getText().toString());

        history.findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog empties the adapter and reveals the empty-list text.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_empty).getVisibility());
    }
}
