package com.alsalor.ioscontrolcenter.events;

/**
 * Carries the trigger's size and color. Kept in Java so Kotlin callers can use both the
 * property form (event.size = ...) and the setter form (setSize(...)).
 */
public class ChangeColorAndSizeEvent {
    private int size;
    private int color;

    public ChangeColorAndSizeEvent() {
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
