package com.calravo.voicecameratranslator.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LangJsonParserTest {

    @Test
    public void joinsSegmentsAndAddsOneLinePerDictionaryEntry() {
        assertEquals("Hola. Adiós", LangJsonParser.parse("[[[\"Hola. \",\"Hello. \"],[\"Adiós\",\"Bye\"]],null,\"en\"]"));
        assertEquals("Casa\n\n###dictnoun: casa, cámara\nverb: albergar", LangJsonParser.parse(
                "[[[\"Casa\",\"house\"]],[[\"noun\",[\"casa\",\"cámara\"]],[\"verb\",[\"albergar\"]]],\"en\"]"));
        assertEquals("", LangJsonParser.parse("[[],[[\"noun\",[\"casa\"]]],\"en\"]"));
    }

    /** Needs the stand-in server, which answers an unsupported pair with an error. */
    @Test
    public void failedOrUnreachableServiceGivesNoTranslation() {
        assertEquals("", LangJsonParser.translate("house", "en", "xx"));
        String service = System.getProperty("translator.service.url");
        System.setProperty("translator.service.url", "http://localhost:1");
        try {
            assertEquals("", LangJsonParser.translate("house", "en", "es"));
        } finally {
            System.setProperty("translator.service.url", service);
        }
    }

    @Test
    public void splitsTextAtWhitespaceIntoPiecesOfAtMostMax() {
        assertTrue(Language.mLangList("  \n ", 300).isEmpty());
        assertEquals(Arrays.asList("one two", "three", "four"), Language.mLangList("one two three four", 8));
        assertEquals(Arrays.asList("abcde", "fgh", "ij"), Language.mLangList("abcdefgh ij", 5));

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; i++) text.append("word").append(i).append(' ');
        List<String> pieces = Language.mLangList(text.toString(), 300);
        for (String piece : pieces) assertTrue(piece.length() <= 300);
        assertEquals(text.toString().trim(), String.join(" ", pieces));
    }
}
