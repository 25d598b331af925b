package com.quavelia.mcphone.feature.chat.group;

/** A refused group operation; the status travels to the client as the reply's status. */
public final class GroupFault extends RuntimeException {
    private final GroupStatus status;

    public GroupFault(GroupStatus status) {
        super(status.name(), null, false, false);
        this.status = status;
    }

    public GroupStatus status() {
        return status;
    }
}
