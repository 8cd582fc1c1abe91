/*
 * Tests the translator screen end to end against the translation server: text, voice, shared and
 * Enter-key input, swapping languages, one-word dictionary rows surviving recreation, long text
 * split into pieces and joined, the language picker's search, the copy and share buttons, empty
 * input, and reading aloud in pieces. translate() is the common step: it sets the static input,
 * presses convert, and waits for the result. Saved translations are checked both in the database
 * and in preferences.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.activity.LanguageActivity;
import com.calravo.voicecameratranslator.local.AppDatabase;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Needs the stand-in server (stubs/server) at the address the pom gives. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @After
    public void closeDatabase() throws Exception {
        // Drops the database singleton so the next test starts with empty history.
        Host.resetDatabase();
    }

    private static void translate(TranslatorActivity translator, String text) throws InterruptedException {
        TranslatorActivity.et_input.setText(text);
        translator.findViewById(R.id.iv_convert).performClick();
        // The wait requires both a hidden progress bar and some output, so partial or earlier text
        // shown while work continues does not end it.
        Host.waitFor(() -> translator.findViewById(R.id.progressBar1).getVisibility() == View.GONE
                && TranslatorActivity.et_output.length() > 0);
    }

    @Test
    public void homeVoiceRowTranslatesEnglishToSpanishAndSwapsBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 of the home list opens the translator set to English → Spanish.
        Host.clickInRow(main.findViewById(R.id.recycler), 0, R.id.cardView);
        TranslatorActivity translator = Host.next();
        assertEquals("English", ((TextView) translator.findViewById(R.id.txt_first_lang)).getText().toString());
        assertEquals("Spanish", ((TextView) translator.findViewById(R.id.txt_second_lang)).getText().toString());

        translate(translator, "Good morning, my friend");
        assertEquals("Buenos días, mi amigo", TranslatorActivity.et_output.getText().toString());

        // The swap moves the output into the input and translates it back. The result differs from
        // the original input, so waiting for it proves a fresh translation, not a restore.
        translator.findViewById(R.id.img_change_lang).performClick();
        Host.waitFor(() -> TranslatorActivity.et_output.getText().toString().equals("Good morning, my fellow"));
        assertEquals("Buenos días, mi amigo", TranslatorActivity.et_input.getText().toString());
        assertEquals("Spanish", ((TextView) translator.findViewById(R.id.txt_first_lang)).getText().toString());
        // Each of the two translations writes one history row.
        assertEquals(2, AppDatabase.getDatabase(translator).historyDao().getAll().size());
    }

    @Test
    public void oneWordShowsDictionaryRowsAndKeepsThemOnRecreate() throws Exception {
        ActivityController<TranslatorActivity> controller = Robolectric.buildActivity(TranslatorActivity.class).setup();
        translate(controller.get(), "house");
        RecyclerView words = controller.get().findViewById(R.id.rvOutputWords);
        assertEquals(View.VISIBLE, words.getVisibility());
        // For one word, the list shows the headword, then one line per part of speech.
        assertEquals(Arrays.asList("Casa", "noun: casa, cámara", "verb: albergar"), Host.texts(words));

        // recreate destroys and rebuilds the activity, so the view has to be looked up again on
        // the new instance.
        controller.recreate();
        words = controller.get().findViewById(R.id.rvOutputWords);
        Host.pass(100);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(Arrays.asList("Casa", "noun: casa, cámara", "verb: albergar"), Host.texts(words));
        // Recreating shows the rows again but does not save the translation a second time.
        assertEquals(1, savedTranslations(controller.get()).length());
    }

    /** The translations the screen keeps under "History" in its preferences. */
    private static JSONArray savedTranslations(Context context) throws JSONException {
        // A missing key yields "[]", so an empty preference parses to an array of length 0. Mode 0
        // is MODE_PRIVATE.
        return new JSONArray(context.getSharedPreferences("mPref", 0).getString("History", "[]"));
    }

    @Test
    public void textLongerThanOnePieceIsTranslatedPieceByPieceIntoOneResult() throws Exception {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        // Fifteen copies of a 25-character sentence, trimmed, give 374 characters, which the
        // screen must translate in pieces and join.
        translate(translator, "Good morning, my friend. ".repeat(15).trim());
        String output = TranslatorActivity.et_output.getText().toString();
        // With limit -1, split keeps trailing empty parts, so the number of parts minus one counts
        // occurrences: "aXbX" split on X gives ["a","b",""], which is 3 − 1 = 2.
        assertEquals(15, output.split("Buenos días, mi amigo", -1).length - 1);
        JSONArray saved = savedTranslations(translator);
        // The whole long text is saved as a single entry whose resultText is the joined output.
        assertEquals(1, saved.length());
        assertEquals(output, saved.getJSONObject(0).getString("resultText"));
    }

    @Test
    public void languagePickerSearchesAllLanguagesAndSavesThePick() throws Exception {
        ActivityController<TranslatorActivity> controller = Robolectric.buildActivity(TranslatorActivity.class).setup();
        controller.get().findViewById(R.id.firstLangLayout).performClick();
        LanguageActivity picker = Host.next();
        RecyclerView languages = picker.findViewById(R.id.rv_lang);
        // The unfiltered picker lists 18 languages.
        assertEquals(18, languages.getAdapter().getItemCount());

        ((EditText) picker.findViewById(R.id.et_search)).setText("fre");
        Host.pass(100);
        // Searching "fre" leaves only French. Tapping it finishes the picker, and the translator
        // shows French after resuming.
        assertEquals(List.of("French"), Host.texts(languages));
        Host.tapRow(languages, 0);
        assertTrue(picker.isFinishing());
        controller.pause().resume();
        assertEquals("French", ((TextView) controller.get().findViewById(R.id.txt_first_lang)).getText().toString());
    }

    @Test
    public void spokenOrEnteredTextIsTranslatedThenCopiedAndShared() throws Exception {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        translator.findViewById(R.id.btnVoice).performClick();
        Intent recognizer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Voice input starts a recognizer for the first language.
        assertEquals("en", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The recognizer's first result becomes the input and is translated without pressing
        // convert.
        shadowOf(translator).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("Good morning, my friend"))));
        Host.waitFor(() -> TranslatorActivity.et_output.length() > 0);
        assertEquals("Buenos días, mi amigo", TranslatorActivity.et_output.getText().toString());

        translator.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) translator.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Buenos días, mi amigo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        translator.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share wraps the output in a chooser intent.
        assertEquals("Buenos días, mi amigo", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        TranslatorActivity.et_input.setText("house");
        // Enter in the input triggers a translation as well; "house" yields output beginning with
        // its headword.
        TranslatorActivity.et_input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> TranslatorActivity.et_output.getText().toString().startsWith("Casa"));
    }

    @Test
    public void emptyInputTranslatesNothing() throws Exception {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        // Convert with no input must translate nothing: the output stays empty, copy stays hidden,
        // and no history row is written.
        translator.findViewById(R.id.iv_convert).performClick();
        Host.pass(1000);
        assertEquals("", TranslatorActivity.et_output.getText().toString());
        assertEquals(View.GONE, translator.findViewById(R.id.btnCopy).getVisibility());
        assertTrue(AppDatabase.getDatabase(translator).historyDao().getAll().isEmpty());
    }

    @Test
    public void sharedTextIsTranslatedAtOnce() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), TranslatorActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "Good morning, my friend");
        // A text/plain ACTION_SEND aimed at the translator is translated as soon as the screen is
        // built.
        Robolectric.buildActivity(TranslatorActivity.class, share).setup();
        Host.waitFor(() -> TranslatorActivity.et_output.length() > 0);
        assertEquals("Buenos días, mi amigo", TranslatorActivity.et_output.getText().toString());
    }

    @Test
    public void readsTheTranslationAloudIn120CharacterPieces() throws Exception {
        List<String> spoken = new ArrayList<>();
        // DataSource keeps its URL string in a private field named "dataSource", which is read by
        // reflection.
        Field address = DataSource.class.getDeclaredField("dataSource");
        address.setAccessible(true);
        // The provider is consulted each time a data source is set. It records the URL's q
        // parameter as the spoken text and returns a MediaInfo of 10 ms duration with no
        // preparation delay, so each piece finishes quickly and the next one can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                spoken.add(Uri.parse((String) address.get(source)).getQueryParameter("q"));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        String text = "The weather is good today and we walk to the old market with our friends. "
                + "After lunch we take the train to the sea and swim until the evening comes.";
        translate(translator, text);
        // The expected spoken text is a newline followed by the output, split at character 120.
        // For example, a 200-character text is read as pieces of 120 and 80 characters.
        String read = "\n" + TranslatorActivity.et_output.getText();
        Host.waitFor(() -> spoken.contains(read.substring(120)));
        // The second piece must be spoken right after the first, with nothing in between.
        assertEquals(spoken.indexOf(read.substring(0, 120)) + 1, spoken.indexOf(read.substring(120)));
    }
}
