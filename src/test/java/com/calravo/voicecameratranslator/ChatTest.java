package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Arrays;

/** Needs the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Presses a speaker's microphone and answers the recognizer with what was said. */
    private static void say(ChatActivity chat, int button, String language, String sentence) throws Exception {
        chat.findViewById(button).performClick();
        Intent recognizer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(language, recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(sentence)));
        int bubbles = ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount();
        shadowOf(chat).receiveResult(recognizer, Activity.RESULT_OK, result);
        Host.waitFor(() -> ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount() > bubbles);
    }

    @Test
    public void eachSpeakerGetsATranslatedBubbleAndOneCanBeDeleted() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView recycler = chat.findViewById(R.id.recycler);

        say(chat, R.id.btnVoicePartner, "en", "Good morning, my friend");
        say(chat, R.id.btnVoiceMe, "es", "Buenos días, mi amigo");
        Host.pass(100);
        assertEquals(Arrays.asList("Good morning, my friend", "Buenos días, mi amigo", "Buenos días, mi amigo", "Good morning, my fellow"),
                Host.texts(recycler));
        assertEquals(ChatData.ChatType.PARTNER.value, recycler.getAdapter().getItemViewType(0));
        assertEquals(ChatData.ChatType.ME.value, recycler.getAdapter().getItemViewType(1));

        Host.clickInRow(recycler, 0, R.id.delete);
        assertEquals(Arrays.asList("Buenos días, mi amigo", "Good morning, my fellow"), Host.texts(recycler));
    }

    @Test
    public void noAdsSwitchOffersPremiumAndStaysOnWithoutIt() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        Switch noAds = chat.findViewById(R.id.noAdsSwitch);
        noAds.performClick();
        assertTrue(noAds.isChecked());
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
