/*
 * Enumerates three package-private chat message actions: copy, favorite and delete.
 */
package com.quavelia.mcphone.feature.chat.client.messageaction;

enum ChatMessageAction {
    COPY,
    FAVORITE,
    DELETE
}
