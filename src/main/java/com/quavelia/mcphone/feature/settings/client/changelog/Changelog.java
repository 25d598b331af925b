package com.quavelia.mcphone.feature.settings.client.changelog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundled changelog: releases in file order, each with its sections per language code.
 * Shape: [{"version":"1.0.0","date":"2026-01-01","sections":{"en_us":[{"title":"…","entries":["…"]}]}}]
 */
public final class Changelog {
    private Changelog() {
    }

    public record Section(String title, List<String> entries) {}

    public record Release(String version, String date, Map<String, List<Section>> languages) {
        /** The player's language, else en_us, else the first language given; never null. */
        public List<Section> sections(String languageCode) {
            List<Section> sections = languages.get(languageCode);
            if (sections == null) sections = languages.get("en_us");
            if (sections == null && !languages.isEmpty()) sections = languages.values().iterator().next();
            return sections == null ? List.of() : sections;
        }
    }

    /** Throws on malformed input (gson's exceptions, or a release without a version). */
    public static List<Release> read(Reader reader) {
        List<Release> releases = new ArrayList<>();
        for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
            JsonObject release = element.getAsJsonObject();
            Map<String, List<Section>> languages = new LinkedHashMap<>();
            JsonObject sections = release.has("sections") ? release.getAsJsonObject("sections") : new JsonObject();
            for (Map.Entry<String, JsonElement> language : sections.entrySet()) {
                List<Section> list = new ArrayList<>();
                for (JsonElement section : language.getValue().getAsJsonArray()) {
                    JsonObject object = section.getAsJsonObject();
                    List<String> entries = new ArrayList<>();
                    for (JsonElement entry : object.getAsJsonArray("entries")) entries.add(entry.getAsString());
                    list.add(new Section(object.get("title").getAsString(), List.copyOf(entries)));
                }
                languages.put(language.getKey(), List.copyOf(list));
            }
            releases.add(new Release(release.get("version").getAsString(),
                    release.has("date") ? release.get("date").getAsString() : "",
                    Collections.unmodifiableMap(languages)));
        }
        return List.copyOf(releases);
    }

    /** The release of the running version, or null; "next" (the upcoming release) never matches. */
    public static Release current(List<Release> releases, String version) {
        if (version.equals("next")) return null;
        for (Release release : releases) if (release.version().equals(version)) return release;
        return null;
    }

    /** recorded is the version last shown there, "" when none was. */
    public static boolean shouldNotify(String current, String recorded, boolean hasEntry) {
        return hasEntry && !current.isBlank() && !current.equals(recorded);
    }
}
