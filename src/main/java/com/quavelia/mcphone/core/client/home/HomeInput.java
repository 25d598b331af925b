package com.quavelia.mcphone.core.client.home;

/**
 * Press, drag and release of a home or folder icon. A press becomes a drag once the pointer has
 * travelled past the threshold; a press on empty space (no id) never drags but swipes, turning a
 * page each time it travels pageStep pixels sideways.
 */
public final class HomeInput {
    /** What a release meant: a click (same id, no drag) or the end of a drag of id. */
    public record Release(boolean clicked, boolean dragged, String id) {}

    /** An app dragged out of a folder, handed on to the home grid. */
    public record FolderDrag(String folderId, String appId) {}

    private final int threshold;
    private final int pageStep;
    private boolean pressed;
    private boolean dragging;
    private String id;
    private double startX;
    private double startY;
    private double swipeX;
    private double x;
    private double y;

    public HomeInput(int threshold, int pageStep) {
        this.threshold = threshold;
        this.pageStep = pageStep;
    }

    public void press(String id, double x, double y) {
        this.pressed = true;
        this.dragging = false;
        this.id = id;
        this.startX = this.swipeX = this.x = x;
        this.startY = this.y = y;
    }

    /** Moves the pointer; returns the page step a swipe makes now: +1 (leftwards), -1 or 0. */
    public int drag(double x, double y) {
        if (!pressed) return 0;
        this.x = x;
        this.y = y;
        if (id != null) {
            if (!dragging && Math.hypot(x - startX, y - startY) > threshold) dragging = true;
            return 0;
        }
        if (Math.abs(x - swipeX) < pageStep) return 0;
        int step = x < swipeX ? 1 : -1;
        swipeX = x;
        return step;
    }

    /** Ends the press; hitId is what lies under the pointer now. */
    public Release release(String hitId, double x, double y) {
        this.x = x;
        this.y = y;
        Release release = new Release(pressed && !dragging && id != null && id.equals(hitId), dragging, id);
        cancel();
        return release;
    }

    public void cancel() {
        pressed = false;
        dragging = false;
        id = null;
    }

    public boolean pressed() {
        return pressed;
    }

    public boolean dragging() {
        return dragging;
    }

    public String id() {
        return id;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }
}
