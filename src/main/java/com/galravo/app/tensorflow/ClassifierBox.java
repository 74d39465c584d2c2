package com.galravo.app.tensorflow;

/**
 * Box of a detected card, as fractions 0..1 of the snapshot's width and height.
 */
public class ClassifierBox {
    /**
     * To get pixels, multiply by the snapshot size: leftX 0.25 on a 640-pixel-wide snapshot is 160
     * px.
     */
    private final float leftX;
    private final float leftY;
    private final float width;
    private final float height;

    public ClassifierBox(float leftX, float leftY, float width, float height) {
        this.leftX = leftX;
        this.leftY = leftY;
        this.width = width;
        this.height = height;
    }

    public float getLeftX() {
        return leftX;
    }

    public float getLeftY() {
        return leftY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
