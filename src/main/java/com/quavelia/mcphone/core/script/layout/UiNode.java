package com.quavelia.mcphone.core.script.layout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a UI document: {"type": "column", "children": [...], ...attributes}. Every other
 * member is an attribute, read as text; a number attribute that is not a number fails the parse.
 */
public record UiNode(NodeType type, Map<String, String> attributes, List<UiNode> children) {
    public static UiNode parse(JsonObject json) {
        var attributes = new LinkedHashMap<String, String>();
        var children = new ArrayList<UiNode>();
        for (var member : json.entrySet()) {
            if (member.getKey().equals("children")) {
                for (JsonElement child : member.getValue().getAsJsonArray()) children.add(parse(child.getAsJsonObject()));
            } else if (!member.getKey().equals("type")) attributes.put(member.getKey(), member.getValue().getAsString());
        }
        var node = new UiNode(NodeType.of(json.get("type").getAsString()), attributes, children);
        for (String key : List.of("height", "padding", "gap", "item-height", "max-length")) node.num(key, 0);
        return node;
    }

    public String str(String key, String def) { return attributes.getOrDefault(key, def); }

    public int num(String key, int def) {
        String value = attributes.get(key);
        return value == null ? def : Integer.parseInt(value.trim());
    }
}
