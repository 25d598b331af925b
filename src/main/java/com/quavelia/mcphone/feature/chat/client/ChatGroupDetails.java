/*
 * Runs the details screen for one group chat. open registers a details request with
 * GroupClientCache and sends it. Each render polls the outstanding command result, then draws one
 * of four local pages from the cached GroupInfo. Invite, rename, leave and dissolve all go through
 * submit, which stores one request id; input stays blocked until pollResult sees a matching result
 * or 15 seconds pass. The owning screen learns outcomes from consumeFinished and
 * consumeProfileRequest. Click hit-tests use rectangles recorded by the previous render.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Phone-local details page for one known group conversation.
 */
public final class ChatGroupDetails {
    private final ChatGroupMemberGrid grid = new ChatGroupMemberGrid();
    private final ChatGroupInvite invite = new ChatGroupInvite();
    private final ChatGroupRename rename = new ChatGroupRename();
    private final Consumer<GroupCommand> send;
    private final Supplier<UUID> player;
    private final Runnable requestFriends;
    private UUID group;
    /**
     * Id of the single in-flight mutation command; while non-null, back, clicks, keys and scrolls
     * are swallowed and buttons render as pending.
     */
    private UUID request;
    private UUID details;
    /**
     * Member id queued by a grid tap, handed out once through consumeProfileRequest.
     */
    private UUID pendingProfile;
    /**
     * Hit areas recorded by renderDetails and nulled whenever another page is shown, so a click
     * cannot land on a stale details-page rectangle.
     */
    private ChatLayout.Rect action;
    private ChatLayout.Rect nameRow;
    private ChatLayout.Rect more;
    /**
     * Set by the first tap on the action button; a second tap sends leave or dissolve.
     */
    private boolean confirming;
    private boolean finished;
    /**
     * Whether the group had a cached summary at open; only then does its later disappearance end
     * the page.
     */
    private boolean known;
    /**
     * Time of open or of the last submit, the base for both 15-second timeouts.
     */
    private long started;
    /**
     * Time of the last details request, used to retry at most every 3 seconds while info is
     * missing.
     */
    private long lastDetails;
    /**
     * Translation key shown in place of the normal hint; empty means none.
     */
    private String status = "";
    /** Local section of the group: the list page, the long member page or a configuration page. */
    private enum Page { DETAILS, MEMBERS, INVITE, RENAME }
    /**
     * Kind of pending mutation, which decides what an OK result does.
     */
    private enum Operation { EXIT, INVITE, RENAME }

    private Page page = Page.DETAILS;
    private Operation operation;

    public ChatGroupDetails() {
        // Wires the real transport and reads the local player id, null when no player exists. When
        // the invite page opens, it asks the server for the conversation list that the page reads
        // as friends.
        this(GroupTransport::send, () -> {
            LocalPlayer current = Minecraft.getInstance().player;
            return current == null ? null : current.getUUID();
        }, () -> MCphoneNetwork.sendToServer(new RequestConversationsPacket()));
    }

    ChatGroupDetails(Consumer<GroupCommand> send, Supplier<UUID> player) {
        // Same wiring with a supplied transport and player, and a no-op friend-list refresh.
        this(send, player, () -> {});
    }

    private ChatGroupDetails(Consumer<GroupCommand> send, Supplier<UUID> player,
                             Runnable requestFriends) {
        this.send = send;
        this.player = player;
        this.requestFriends = requestFriends;
    }
    public void open(UUID group) {
        // Cancels any previous group's tracking first, since close still knows the old group and
        // request ids.
        close();
        this.group = group;
        this.finished = false;
        this.confirming = false;
        this.status = "";
        this.page = Page.DETAILS;
        // Recorded before any details arrive; render compares this against the live summary to
        // spot a removed group.
        this.known = GroupClientCache.summary(group) != null;
        refreshDetails();
        this.started = System.currentTimeMillis();
    }

    private void refreshDetails() {
        // A fresh random id per request is registered with the cache before sending, so the reply
        // can be matched to this request.
        details = UUID.randomUUID();
        GroupClientCache.requestDetails(group, details);
        send.accept(new GroupCommand.Details(details, group));
        lastDetails = System.currentTimeMillis();
    }

    public void close() {
        // Cancellations use the ids before they are nulled below. Page and status are left as they
        // are; open resets them.
        if (request != null) {
            GroupClientCache.cancel(request);
        }
        if (group != null) {
            GroupClientCache.cancelDetails(group);
        }
        pendingProfile = null;
        details = null;
        request = null;
        group = null;
        more = null;
        nameRow = null;
        action = null;
        operation = null;
        grid.close();
        invite.close();
        rename.close();
    }

    public UUID consumeProfileRequest() {
        UUID out = pendingProfile;
        pendingProfile = null;
        return out;
    }

    /**
     * Read-and-clear so the owner acts on a finished page only once.
     */
    public boolean consumeFinished() {
        boolean out = finished;
        finished = false;
        return out;
    }

    /**
     * Returns true when the back press was consumed: swallowed while a command is pending, used to
     * leave a sub-page, or used to disarm a confirmation. False lets the caller handle it.
     */
    public boolean back() {
        if (request != null) {
            return true;
        }
        if (page != Page.DETAILS) {
            returnToDetails();
            return true;
        }
        if (!confirming) {
            return false;
        }
        confirming = false;
        return true;
    }

    private void returnToDetails() {
        page = Page.DETAILS;
        invite.close();
        rename.close();
        grid.close();
        status = "";
        confirming = false;
        more = null;
        nameRow = null;
        action = null;
    }

    private boolean owner(GroupInfo info) {
        // A null player id never equals the owner, so a missing player is treated as a non-owner.
        return info.owner().equals(player.get());
    }

    private void submit(Operation operation, GroupCommand command) {
        // The request is tracked in the cache before it is sent. Resetting started makes the
        // 15-second timeout count from this command.
        this.operation = operation;
        this.request = command.request();
        this.started = System.currentTimeMillis();
        this.status = "";
        GroupClientCache.track(request);
        send.accept(command);
    }

    private void pollResult() {
        if (request == null) {
            return;
        }
        GroupReply.Result result = GroupClientCache.consume(request);
        // A consumed result for another group is dropped, leaving this request to run into the
        // timeout branch.
        if (result != null && group.equals(result.group())) {
            if (result.status() == GroupStatus.OK) {
                if (operation == Operation.EXIT) {
                    finished = true;
                } else {
                    boolean invitation = operation == Operation.INVITE;
                    // returnToDetails clears status, so invite_sent is set only after it.
                    returnToDetails();
                    if (invitation) {
                        status = "mcphone.chat.group.invite_sent";
                    }
                }
            } else {
                // Failures keep the current page, so the user can retry after reading the status
                // key.
                status = result.status().key();
            }
            request = null;
            operation = null;
            confirming = false;
        } else if (System.currentTimeMillis() - started > 15_000L) {
            GroupClientCache.cancel(request);
            request = null;
            operation = null;
            status = "mcphone.chat.group.timeout";
            confirming = false;
        }
    }

    public void render(GuiGraphics g, int left, int top, int width, int height,
                       int statusH, int navH, int mx, int my, Font font) {
        // Polling first lets a result that just arrived change this frame.
        pollResult();
        GroupTransport.directory();
        // Ends the page when a group known at open has left the summary cache, unless a command
        // such as leave is still resolving.
        if (known && GroupClientCache.summary(group) == null && request == null) {
            finished = true;
            return;
        }
        // The cache holds one current GroupInfo, which may belong to another group until details
        // for this one arrive.
        GroupInfo info = GroupClientCache.info();
        long now = System.currentTimeMillis();
        int x = left + 4;
        int w = width - 8;
        int y = top + statusH + 2;
        int bottom = top + height - navH - 3;
        String title = switch (page) {
            case DETAILS -> "mcphone.chat.group.details_count";
            case MEMBERS -> "mcphone.chat.group.members";
            case INVITE -> "mcphone.chat.group.invite_title";
            case RENAME -> "mcphone.chat.group.rename";
        };
        // The member count fills the title placeholder and is 0 while info is loading.
        ChatUi.buttonText(g, font, Component.translatable(title,
                        info == null ? 0 : info.members().size()).getString(),
                x + w / 2.0F, y + 6, 0.75F, FontPalette.title());
        y += 16;
        // Until matching info arrives, NOT_MEMBER ends the page, requests are retried every 3
        // seconds, and the message is the error key, else loading for 15 s after started, then
        // timeout.
        if (info == null || !info.id().equals(group)) {
            GroupStatus error = GroupClientCache.detailsError();
            if (error == GroupStatus.NOT_MEMBER) {
                finished = true;
                return;
            }
            if (now - lastDetails >= 3_000L) {
                refreshDetails();
            }
            String message = error == null
                    ? now - started > 15_000L ? "mcphone.chat.group.timeout" : "mcphone.chat.group.loading"
                    : error.key();
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(message).getString(), width - 8, 0.75F),
                    x, y, 0.75F, FontPalette.subtle());
            return;
        }
        // Height is clamped at zero for very short screens.
        ChatLayout.Rect area = new ChatLayout.Rect(x, y, w, Math.max(0, bottom - y));
        if (page == Page.INVITE) {
            invite.render(g, font, info, area, mx, my, status, request != null);
            return;
        }
        if (page == Page.RENAME) {
            rename.render(g, font, area, mx, my, status, request != null);
            return;
        }
        if (page == Page.MEMBERS) {
            grid.render(g, font, info.members(), area, true, mx, my);
            return;
        }
        renderDetails(g, font, info, area, mx, my);
    }
    private void renderDetails(GuiGraphics g, Font font, GroupInfo info,
                               ChatLayout.Rect area, int mx, int my) {
        int x = area.x(), y = area.y(), w = area.width(), bottom = y + area.height();
        // At most two member rows of 28 pixels, at least one.
        int gridH = Math.min(2, Math.max(1, (bottom - y - 77) / 28)) * 28;
        grid.render(g, font, info.members(), new ChatLayout.Rect(x, y, w, gridH), false, mx, my);
        y += gridH + 2;
        // Recorded so mouseClicked can open the full member page.
        more = new ChatLayout.Rect(x, y, w, 12);
        ChatUi.buttonText(g, font, Component.translatable("mcphone.chat.group.all_members").getString(),
                x + w / 2.0F, y + 6, 0.6F, more.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        y += 15;
        nameRow = new ChatLayout.Rect(x, y, w, 20);
        // Hover highlight is suppressed while a command is pending.
        ChatUi.glass(g, ChatGlass.Surface.CARD, x, y, w, 20, request == null && nameRow.contains(mx, my));
        String label = Component.translatable("mcphone.chat.group.name").getString();
        ChatUi.label(g, font, label, x + 3, y + 10, 0.6F, FontPalette.title());
        int labelW = ChatUi.width(font, label, 0.6F);
        // Leaves room for the label, the forward arrow and gaps; clamped at zero so truncation
        // gets a non-negative width.
        String value = ChatUi.truncate(font, info.name(), Math.max(0, w - labelW - 18), 0.6F);
        ChatUi.label(g, font, value, x + w - 10 - ChatUi.width(font, value, 0.6F), y + 10, 0.6F, FontPalette.subtle());
        ChatUi.forwardIcon(g, x + w - 5, y + 10, 6, FontPalette.dim());
        // Pinned 14 pixels above the bottom regardless of how tall the upper rows are.
        action = new ChatLayout.Rect(x, bottom - 14, w, 14);
        // Precedence: a status message, then the armed confirmation text for owner or member, then
        // the default leave hint.
        String hint = !status.isEmpty() ? status : confirming
                ? (owner(info) ? "mcphone.chat.group.confirm_dissolve" : "mcphone.chat.group.confirm_leave")
                : "mcphone.chat.group.leave_hint";
        // Hint text starts 22 pixels above the button but never higher than 23 below the name
        // row's top; lines that would touch the button are dropped.
        int hintY = Math.max(y + 23, action.y() - 22);
        List<FormattedCharSequence> lines = font.split(Component.translatable(hint),
                ChatLayout.unscaledWidth(w, 0.6F));
        for (FormattedCharSequence line : lines) {
            if (hintY + ChatUi.lineHeight(font, 0.6F) > action.y() - 1) {
                break;
            }
            ChatUi.text(g, font, line, x, hintY, 0.6F, FontPalette.subtle());
            hintY += ChatUi.lineHeight(font, 0.6F) + 1;
        }
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, x, action.y(), w, 14,
                request == null && action.contains(mx, my));
        // Label precedence: pending, then confirm, then dissolve for the owner or leave for
        // others.
        ChatUi.buttonText(g, font, Component.translatable(request != null ? "mcphone.chat.group.pending"
                        : confirming ? "mcphone.chat.group.confirm"
                        : owner(info) ? "mcphone.chat.group.dissolve" : "mcphone.chat.group.leave").getString(),
                x + w / 2.0F, action.y() + 7, 0.75F,
                request == null ? FontPalette.danger() : FontPalette.dim());
    }

    public boolean mouseClicked(double mx, double my, int button) {
        GroupInfo info = GroupClientCache.info();
        // Always returns true, so clicks never fall through. Non-left buttons, pending commands
        // and info for another group are ignored.
        if (button != 0 || request != null || info == null || !info.id().equals(group)) {
            return true;
        }
        if (page == Page.INVITE) {
            status = "";
            // Null means the confirm button was not pressed; an empty list means it was pressed
            // with nothing selected.
            List<UUID> members = invite.click(mx, my, button);
            if (members != null) {
                if (members.isEmpty()) {
                    status = "mcphone.chat.group.select_members";
                } else {
                    submit(Operation.INVITE, new GroupCommand.Invite(UUID.randomUUID(), group, members));
                }
            }
            return true;
        }
        if (page == Page.RENAME) {
            status = "";
            String value = rename.click(mx, my, button);
            if (value != null) {
                // Ownership is checked again at submit, not only when the rename page was opened.
                if (!owner(info)) {
                    status = GroupStatus.OWNER_REQUIRED.key();
                } else if (value.isEmpty()) {
                    status = GroupStatus.INVALID.key();
                } else {
                    submit(Operation.RENAME, new GroupCommand.Rename(UUID.randomUUID(), group, value));
                }
            }
            return true;
        }
        // A member tap queues that member's profile for the owning screen; grid taps also work on
        // the members page.
        if (grid.memberClicked(mx, my, button) != null) {
            pendingProfile = grid.memberClicked(mx, my, button);
        } else if (grid.inviteClicked(mx, my, button)) {
            // Example: a group of 128 shows the LIMIT status and stays on details.
            if (info.members().size() >= 128) {
                status = GroupStatus.LIMIT.key();
                return true;
            }
            confirming = false;
            status = "";
            grid.close();
            more = null;
            nameRow = null;
            action = null;
            page = Page.INVITE;
            invite.open();
            // Asks the server for the conversation list so the invite page shows current friends.
            requestFriends.run();
        } else if (page == Page.DETAILS && more != null && more.contains(mx, my)) {
            page = Page.MEMBERS;
            grid.close();
            more = null;
            nameRow = null;
            action = null;
        } else if (page == Page.DETAILS && nameRow != null && nameRow.contains(mx, my)) {
            if (!owner(info)) {
                status = GroupStatus.OWNER_REQUIRED.key();
            } else {
                confirming = false;
                status = "";
                page = Page.RENAME;
                rename.open(info.name());
                grid.close();
                more = null;
                nameRow = null;
                action = null;
            }
        } else if (page == Page.DETAILS && action != null && action.contains(mx, my)) {
            // First tap only arms; the dissolve or leave command is sent on the second.
            if (!confirming) {
                confirming = true;
                status = "";
            } else {
                // Owners dissolve and others leave; either way an OK result sets finished.
                submit(Operation.EXIT, owner(info)
                        ? new GroupCommand.Dissolve(UUID.randomUUID(), group)
                        : new GroupCommand.Leave(UUID.randomUUID(), group));
            }
        }
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        // A pending command swallows every key; on the details and members pages keys are not
        // consumed.
        return request != null || (page == Page.INVITE && invite.keyPressed(key, scan, modifiers))
                || (page == Page.RENAME && rename.keyPressed(key, scan, modifiers));
    }

    public boolean charTyped(char c, int modifiers) {
        return request != null || (page == Page.INVITE && invite.charTyped(c, modifiers))
                || (page == Page.RENAME && rename.charTyped(c, modifiers));
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        if (request != null) {
            return true;
        }
        // Scrolls go to the invite pane on the invite page and to the member grid on any other
        // page.
        return page == Page.INVITE ? invite.scroll(mx, my, amount) : grid.scroll(mx, my, amount);
    }
}
