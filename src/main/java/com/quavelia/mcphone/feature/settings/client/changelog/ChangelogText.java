package com.quavelia.mcphone.feature.settings.client.changelog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link markup of a changelog entry: [label](url). The label stays in the text and the link is kept
 * apart, since the page opens it directly: only http and https addresses with a host count, any other
 * markup stays literal text.
 */
public final class ChangelogText {
    private static final Pattern LINK = Pattern.compile("\\[([^\\[\\]]+)]\\(([^()\\s]+)\\)");

    private ChangelogText() {
    }

    public record Entry(String text, List<Link> links) {}

    public record Link(String label, String url) {}

    public static Entry parse(String text) {
        StringBuilder out = new StringBuilder();
        List<Link> links = new ArrayList<>();
        Matcher m = LINK.matcher(text);
        int end = 0;
        while (m.find()) {
            out.append(text, end, m.start());
            if (opensInBrowser(m.group(2))) {
                out.append(m.group(1));
                links.add(new Link(m.group(1), m.group(2)));
            } else {
                out.append(m.group());
            }
            end = m.end();
        }
        out.append(text, end, text.length());
        return new Entry(out.toString(), List.copyOf(links));
    }

    private static boolean opensInBrowser(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            return (scheme.equals("http") || scheme.equals("https")) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
