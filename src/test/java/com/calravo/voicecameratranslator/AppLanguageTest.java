/*
 * Robolectric tests of the picker for the interface language. The first test seeds four earlier
 * picks, opens the picker from the navigation drawer, narrows the list by search and picks
 * Spanish. It then checks that home restarts in Spanish, that the pick heads a recent list kept at
 * four, and that the picker now lists names in Spanish with the current one ticked. The second
 * test checks that the same list appears when the screen is shown as a fragment.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.navigation.NavigationView;
import com.calravo.voicecameratranslator.model.LangData;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.fragments.ChangeLanguageActivity;
import com.calravo.voicecameratranslator.ui.fragments.ChangeLanguageScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStackStarts.class)
public class AppLanguageTest {

    /**
     * Fires the drawer item directly without opening the drawer; the screen it starts is then
     * taken from Host.
     */
    private static ChangeLanguageActivity openChangeLanguage(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_change_lang, 0);
        return Host.next();
    }

    private static List<String> recentCodes() {
        List<String> codes = new ArrayList<>();
        // Reads the recent picks the app stored and keeps only their codes, in stored order.
        for (LangData pick : FastSave.getInstance().getObjectsList(MyApplication.RECENT_LANG_ITEMS, LangData.class)) {
            codes.add(pick.getmLangCode());
        }
        return codes;
    }

    @Test
    public void pickingSpanishRestartsHomeInSpanishAndHeadsTheRecentPicks() throws Exception {
        List<LangData> earlier = new ArrayList<>();
        for (String code : new String[]{"fr", "de", "it", "pt"}) {
            LangData pick = new LangData();
            pick.setmLangCode(code);
            earlier.add(pick);
        }
        // Saved before MainActivity is built, so the app finds these picks as its history.
        FastSave.getInstance().saveObjectsList(MyApplication.RECENT_LANG_ITEMS, earlier);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeLanguageActivity change = openChangeLanguage(main);
        RecyclerView languages = change.findViewById(R.id.rv_lang);
        // Only English and Spanish are offered, and the first row, English, shows the check mark
        // as the current language.
        assertEquals(List.of("English", "Spanish"), Host.texts(languages));
        assertEquals(View.VISIBLE, languages.getChildAt(0).findViewById(R.id.iv_check).getVisibility());

        ((EditText) change.findViewById(R.id.et_search)).setText("span");
        // Lets 100 ms pass before the list is read, so the filter applied after typing is shown.
        Host.pass(100);
        assertEquals(List.of("Spanish"), Host.texts(languages));
        Host.tapRow(languages, 0);
        // Picking a row closes the picker.
        assertTrue(change.isFinishing());

        MainActivity spanish = Host.next();
        assertTrue(Host.texts(spanish.findViewById(R.id.recycler)).containsAll(List.of("Voz", "Cámara", "Chat en vivo", "Frases", "Historial")));
        // es goes to the front and pt, the oldest, drops off, so five codes become four.
        assertEquals(List.of("es", "fr", "de", "it"), recentCodes());

        languages = openChangeLanguage(spanish).findViewById(R.id.rv_lang);
        // Names are now in Spanish, and Español comes first with its check mark as the current
        // language.
        assertEquals(List.of("Español", "Inglés"), Host.texts(languages));
        assertEquals(View.VISIBLE, languages.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
    }

    @Test
    public void changeLanguageScreenListsTheInterfaceLanguages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.initFragment(new ChangeLanguageScreen());
        Host.pass(100);
        assertEquals(List.of("English", "Spanish"), Host.texts(main.findViewById(R.id.rv_lang)));
    }
}
