package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;

import java.util.LinkedHashMap;
import java.util.Map;

/** The apps on the phone, by id, in registration order. */
public final class PhoneScreenRegistry {
    private static final Map<String, IPhoneApp> APPS = new LinkedHashMap<>();

    private PhoneScreenRegistry() {}

    /** Registers an app (registering an id again replaces its app). */
    public static void register(String id, IPhoneApp app) {
        APPS.put(id, app);
    }

    /** The registered app, or null. */
    public static IPhoneApp homeApp(String id) {
        return APPS.get(id);
    }
}
