/*
 * Builds GET requests for translation and speech from the configured service address. translate
 * runs its request on the calling thread and turns every failure into an empty string. parse reads
 * the answer as a JSON array with Gson and flattens it into one string. getSpeechSource only
 * builds an address for a player to fetch.
 */
package com.calravo.voicecameratranslator.trans;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the translation and speech web service. The system property translator.service.url
 * points both at another server, such as the stand-in in stubs/server on this machine.
 */
public class LangJsonParser {
    private static String service(String publicAddress) {
        // Read on every call, so setting the property takes effect from the next request.
        return System.getProperty("translator.service.url", publicAddress);
    }

    private static String encode(String text) {
        // Form encoding turns spaces into '+' and escapes reserved characters as UTF-8.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * The translation of text, followed, when the service gives dictionary entries (for one
     * word), by "\n\n###dict" and one "part of speech: terms" line per entry. An empty string when
     * there is no translation: an error answer, a failed request or an answer without text.
     */
    public static String translate(String text, String source, String target) {
        try {
            URL url = new URL(service("https://translate.googleapis.com") + "/translate_a/single?client=gtx&sl="
                    + source + "&tl=" + target + "&dt=t&dt=bd&q=" + encode(text));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A status other than 200 returns before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream()) {
                // The body is read whole and decoded as UTF-8; malformed JSON is also caught below
                // and gives an empty string.
                return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The answer is [[[translated, original], ...], [[part of speech, [terms]], ...] or null, ...]. */
    static String parse(String json) {
        JsonArray answer = JsonParser.parseString(json).getAsJsonArray();
        StringBuilder translation = new StringBuilder();
        // Long input comes back in several segments, whose translations are joined in order with
        // no separator.
        for (JsonElement segment : answer.get(0).getAsJsonArray()) {
            translation.append(segment.getAsJsonArray().get(0).getAsString());
        }
        // Dictionary entries are appended only after a non-empty translation, and a JSON null in
        // the second element is skipped. For
        // [[["Hola","Hello"]],[["interjection",["hola","buenas"]]]], the result is
        // "Hola\n\n###dictinterjection: hola, buenas".
        if (translation.length() > 0 && answer.size() > 1 && answer.get(1).isJsonArray()) {
            String separator = "\n\n###dict";
            for (JsonElement entry : answer.get(1).getAsJsonArray()) {
                StringBuilder terms = new StringBuilder();
                for (JsonElement term : entry.getAsJsonArray().get(1).getAsJsonArray()) {
                    terms.append(terms.length() > 0 ? ", " : "").append(term.getAsString());
                }
                translation.append(separator).append(entry.getAsJsonArray().get(0).getAsString()).append(": ").append(terms);
                // Only the first entry gets the marker; each later entry goes on its own line.
                separator = "\n";
            }
        }
        return translation.toString();
    }

    /** The address of the spoken text, as audio, in the language lang. */
    public static String getSpeechSource(String lang, String text) {
        return service("https://translate.google.com") + "/translate_tts?ie=UTF-8&client=tw-ob&tl=" + lang + "&q=" + encode(text);
    }
}
