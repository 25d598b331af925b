/*
 * Builds a UiState from JSON with a global string limit, per-key rules and initial values. The
 * test checks that writeProblems turns each broken rule into one message, and returns null when a
 * candidate map breaks none.
 */
package com.quavelia.mcphone.core.script.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class UiStateTest {
    @Test
    void writeProblemsNamesEveryBrokenRuleOrGivesNull() {
        var state = new UiState(JsonParser.parseString("""
            {"string-limit": 8, "state": {"name": "", "code": "", "on": true},
             "rules": {"name": {"max": 3}, "code": {"pattern": "[0-9]*"}}}""").getAsJsonObject());
        var candidate = new LinkedHashMap<>(state.values());
        assertNull(state.writeProblems(candidate));
        candidate.put("name", "abcd");
        candidate.put("code", "123456789");
        // "abcd" breaks name's max of 3, while the nine digits match the pattern but exceed the
        // global string-limit of 8.
        assertEquals(List.of("name: longer than 3", "code: longer than 8"), state.writeProblems(candidate));
        candidate.put("code", "12a");
        assertEquals(List.of("name: longer than 3", "code: does not match [0-9]*"), state.writeProblems(candidate));
        assertEquals(Boolean.TRUE, state.get("on"));
        // getString on a boolean value gives an empty string, not its text.
        assertEquals("", state.getString("on"));
    }
}
