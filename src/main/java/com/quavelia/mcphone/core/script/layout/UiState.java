package com.quavelia.mcphone.core.script.layout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The values a scripted UI binds to, with the rules its document declares: every string is at most
 * "string-limit" chars (4096 by default), and "rules" may give a key a "max" length and a
 * "pattern" the whole string must match.
 */
public final class UiState {
    record Rule(int max, Pattern pattern) {}

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Rule> rules = new LinkedHashMap<>();
    private final int stringLimit;

    /** Reads "state", "rules" and "string-limit" of a document. */
    public UiState(JsonObject document) {
        stringLimit = document.has("string-limit") ? document.get("string-limit").getAsInt() : 4096;
        if (document.has("state")) for (var entry : document.getAsJsonObject("state").entrySet()) {
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            values.put(entry.getKey(), value.isBoolean() ? value.getAsBoolean()
                : value.isNumber() ? value.getAsNumber() : value.getAsString());
        }
        if (document.has("rules")) for (var entry : document.getAsJsonObject("rules").entrySet()) {
            JsonObject rule = entry.getValue().getAsJsonObject();
            JsonElement pattern = rule.get("pattern");
            rules.put(entry.getKey(), new Rule(rule.has("max") ? rule.get("max").getAsInt() : Integer.MAX_VALUE,
                pattern == null ? null : Pattern.compile(pattern.getAsString())));
        }
    }

    public Object get(String key) { return values.get(key); }

    /** The value as text; "" when the key holds no string. */
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public void set(String key, Object value) { values.put(key, value); }

    public Map<String, Object> values() { return Collections.unmodifiableMap(values); }

    public int stringLimit() { return stringLimit; }

    /** What the candidate values break, or null when they keep every rule. */
    public List<String> writeProblems(Map<String, Object> candidate) {
        var problems = new ArrayList<String>();
        candidate.forEach((key, value) -> {
            if (!(value instanceof String s)) return;
            Rule rule = rules.get(key);
            if (s.length() > stringLimit) problems.add(key + ": longer than " + stringLimit);
            if (rule != null && s.length() > rule.max) problems.add(key + ": longer than " + rule.max);
            if (rule != null && rule.pattern != null && !rule.pattern.matcher(s).matches())
                problems.add(key + ": does not match " + rule.pattern);
        });
        return problems.isEmpty() ? null : problems;
    }
}
