/*
 * Routes group cache callbacks into the client. install registers both listeners. Each message is
 * passed to the image sender and acknowledged, then may raise a toast that is merged per group.
 * Each result is passed to the image sender and the transport.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.PhoneItem;
import com.quavelia.mcphone.core.client.PhoneScreen;
import com.quavelia.mcphone.core.client.PhoneToast;
import com.quavelia.mcphone.feature.chat.group.GroupMessage;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/** Client event installation for group conversations. */
public final class ChatGroupEvents {
    private ChatGroupEvents() {
    }

    public static void install() {
        // Replies reach these handlers only after this registration.
        GroupClientCache.setMessageListener(ChatGroupEvents::onMessage);
        GroupClientCache.setResultListener(ChatGroupEvents::onResult);
    }

    public static void onMessage(GroupReply.Message reply) {
        ChatImageSender.onGroupMessage(reply);
        // Acknowledged before any early return, so every message is acknowledged even when no
        // toast is shown.
        GroupTransport.acknowledge(reply.request());
        Minecraft mc = Minecraft.getInstance();
        // Throws when the summary carries no last message.
        GroupMessage entry = reply.summary().last().orElseThrow();
        // No toast for own messages, without a carried phone, or while that group is already open
        // on the phone screen.
        if (mc.player == null || entry.message().sender().equals(mc.player.getUUID()) || !PhoneItem.isCarriedBy(mc.player)
                || (mc.screen instanceof PhoneScreen phone && phone.isViewingGroup(reply.summary().id()))) {
            return;
        }
        // Derived only from the group id, so every message of one group finds and extends the same
        // toast.
        UUID token = UUID.nameUUIDFromBytes(("mcphone:group:" + reply.summary().id())
                .getBytes(StandardCharsets.UTF_8));
        String preview = entry.senderName() + ": " + PhoneToast.preview(entry.message());
        PhoneToast old = mc.getToasts().getToast(PhoneToast.class, token);
        if (old != null) {
            old.addMessage(preview);
        } else {
            mc.getToasts().addToast(new PhoneToast(token, entry.message().sender(),
                    reply.summary().name(), preview));
        }
    }

    public static void onResult(GroupReply.Result reply) {
        ChatImageSender.onGroupResult(reply);
        GroupTransport.result(reply);
    }
}
