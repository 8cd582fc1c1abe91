/*
 * Tests the phrase book: the categories screen's default language pair, the Travel list with one
 * phrase per row in both languages, the swap that reverses the order within each row, and a
 * language picker limited to the phrase book's two languages.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.activity.LanguageActivity;
import com.calravo.voicecameratranslator.ui.activities.phrases.PhraseCategoriesActivity;
import com.calravo.voicecameratranslator.ui.activities.phrases.PhrasesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {
    /**
     * Adapter position of the Travel row; the title assertion in openTravel confirms it.
     */
    private static final int TRAVEL = 1;

    private static List<String> openTravel(PhraseCategoriesActivity categories) throws Exception {
        // Category rows are tapped through touch events, not performClick, so touch-based row
        // listeners fire.
        Host.tapRow(categories.findViewById(R.id.rv_phrase_categories), TRAVEL);
        PhrasesActivity phrases = Host.next();
        assertEquals("Travel", ((TextView) phrases.findViewById(R.id.title)).getText().toString());
        RecyclerView rows = phrases.findViewById(R.id.rv_phrases);
        // The Travel category must hold eight phrases. Only the first row's texts are returned:
        // the phrase in the first language, then in the second.
        assertEquals(8, rows.getAdapter().getItemCount());
        return Host.texts(rows.getChildAt(0));
    }

    @Test
    public void travelListsPhrasesInBothLanguagesAndSwapReversesThem() throws Exception {
        PhraseCategoriesActivity categories = Robolectric.buildActivity(PhraseCategoriesActivity.class).setup().get();
        assertEquals("English", ((TextView) categories.findViewById(R.id.txt_first_lang)).getText().toString());
        assertEquals("Hindi", ((TextView) categories.findViewById(R.id.txt_second_lang)).getText().toString());
        assertEquals(List.of("Where is the train station?", "रेलवे स्टेशन कहाँ है?"), openTravel(categories));

        // After the swap the first language is Hindi, and each row's two texts come in the reverse
        // order.
        categories.findViewById(R.id.iv_swap).performClick();
        assertEquals("Hindi", ((TextView) categories.findViewById(R.id.txt_first_lang)).getText().toString());
        assertEquals(List.of("रेलवे स्टेशन कहाँ है?", "Where is the train station?"), openTravel(categories));
    }

    @Test
    public void languagePickerOffersOnlyThePhrasebookLanguages() throws Exception {
        ActivityController<PhraseCategoriesActivity> controller = Robolectric.buildActivity(PhraseCategoriesActivity.class).setup();
        controller.get().findViewById(R.id.ll_second_lang).performClick();
        LanguageActivity picker = Host.next();
        RecyclerView languages = picker.findViewById(R.id.rv_lang);
        assertEquals(List.of("English", "Hindi"), Host.texts(languages));

        Host.tapRow(languages, 0);
        // The test cycles pause and resume before reading the label, so the picked language has to
        // appear through the screen's resume path.
        controller.pause().resume();
        assertEquals("English", ((TextView) controller.get().findViewById(R.id.txt_second_lang)).getText().toString());
    }
}
