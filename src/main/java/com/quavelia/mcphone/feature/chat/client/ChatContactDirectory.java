package com.quavelia.mcphone.feature.chat.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/** Splits contacts into the A–Z and # sections of the index rail, filtered by a search query. */
final class ChatContactDirectory {
    record Contact(UUID id, String name, boolean online) {}

    record Section(String letter, List<Contact> contacts) {}

    private static final Comparator<Contact> ORDER = Comparator
            .comparing((Contact c) -> c.name().toLowerCase(Locale.ROOT)).thenComparing(Contact::id);

    /** Sections in rail order (A to Z, then #), none empty; a blank query keeps every contact. */
    List<Section> sections(List<Contact> contacts, String query) {
        String needle = query.strip().toLowerCase(Locale.ROOT);
        Map<String, List<Contact>> byLetter = new TreeMap<>(
                Comparator.comparing((String letter) -> letter.equals("#")).thenComparing(letter -> letter));
        for (Contact contact : contacts) {
            if (!needle.isEmpty() && !contact.name().toLowerCase(Locale.ROOT).contains(needle)) continue;
            byLetter.computeIfAbsent(letter(contact.name()), k -> new ArrayList<>()).add(contact);
        }
        List<Section> out = new ArrayList<>();
        byLetter.forEach((letter, list) -> out.add(new Section(letter, list.stream().sorted(ORDER).toList())));
        return List.copyOf(out);
    }

    static String letter(String name) {
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
