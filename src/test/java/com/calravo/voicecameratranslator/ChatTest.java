/*
 * Robolectric tests of the conversation screen. The say helper presses a speaker's microphone,
 * answers the recognition activity this starts with a sentence, and waits for the translation task
 * to finish; the tests then read the bubbles back from the recycler. They cover one bubble per
 * speaker with its translation, deleting a bubble, a long utterance kept as a single bubble, and
 * the no-ads switch sending a user without premium to the premium screen.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.model.ChatData;
import com.calravo.voicecameratranslator.ui.activities.ChatActivity;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Needs the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Presses a speaker's microphone, checks that only the recognition screen listens, answers it
     * with what was said and waits until the translation has ended.
     */
    private static void say(ChatActivity chat, int button, String language, String sentence) throws Exception {
        chat.findViewById(button).performClick();
        Intent recognizer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each microphone asks for its own speaker's language, which is checked against the
        // language passed in.
        assertEquals(language, recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ShadowSpeechRecognizer inApp = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The in-app recognizer must have received no intent, so only the recognition activity
        // listens.
        assertNull(inApp.getLastRecognizerIntent());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(sentence)));
        shadowOf(chat).receiveResult(recognizer, Activity.RESULT_OK, result);
        // translatorExecution is a private field, read by reflection; it holds the AsyncTask
        // started for the latest sentence.
        Field task = ChatActivity.class.getDeclaredField("translatorExecution");
        task.setAccessible(true);
        Host.waitFor(() -> {
            try {
                // Waits until the task has finished, not merely started, so the bubbles hold their
                // final text.
                return ((AsyncTask<?, ?, ?>) task.get(chat)).getStatus() == AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                // A reflection failure ends the wait as a failed test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void eachSpeakerGetsATranslatedBubbleAndOneCanBeDeleted() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView recycler = chat.findViewById(R.id.recycler);

        say(chat, R.id.btnVoicePartner, "en", "Good morning, my friend");
        say(chat, R.id.btnVoiceMe, "es", "Buenos días, mi amigo");
        Host.pass(100);
        // Each bubble gives two texts, what was said and then its translation: first the partner's
        // English line, then the user's Spanish line.
        assertEquals(Arrays.asList("Good morning, my friend", "Buenos días, mi amigo", "Buenos días, mi amigo", "Good morning, my fellow"),
                Host.texts(recycler));
        // The bubble type follows the speaker: item 0 is the partner's and item 1 is the user's.
        assertEquals(ChatData.ChatType.PARTNER.value, recycler.getAdapter().getItemViewType(0));
        assertEquals(ChatData.ChatType.ME.value, recycler.getAdapter().getItemViewType(1));

        Host.clickInRow(recycler, 0, R.id.delete);
        // Deleting the first bubble removes both of its texts.
        assertEquals(Arrays.asList("Buenos días, mi amigo", "Good morning, my fellow"), Host.texts(recycler));
    }

    /** The recognizer hears more than one 300-character piece. */
    @Test
    public void longSpeechBecomesOneBubbleWithTheWholeTranslation() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Fifteen copies of the 25-character sentence, trimmed, come to 374 characters, which is
        // more than one piece.
        say(chat, R.id.btnVoicePartner, "en", "Good morning, my friend. ".repeat(15).trim());
        RecyclerView recycler = chat.findViewById(R.id.recycler);
        // Although the speech spans several pieces, only one bubble is added.
        assertEquals(1, recycler.getAdapter().getItemCount());
        Host.pass(100);
        String translation = Host.texts(recycler).get(1);
        // Splitting on the sentence keeps the empty parts at the ends, so 15 translated sentences
        // give 16 parts; this shows that every piece was translated, not only the first.
        assertEquals(15, translation.split("Buenos días, mi amigo", -1).length - 1);
    }

    @Test
    public void noAdsSwitchOffersPremiumAndStaysOnWithoutIt() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Switch noAds = chat.findViewById(R.id.noAdsSwitch);
        noAds.performClick();
        // Without premium the switch stays checked, and the tap starts the premium screen.
        assertTrue(noAds.isChecked());
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
