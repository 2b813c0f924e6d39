package com.pelsano.game.shared;

/**
 * A pair of floats: a grid cell, a pixel position or a range (x start, y end). Read from
 * levelInformation.txt and sent on the wire through its public fields.
 */
public class Vector2D {

    public float x;
    public float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(Vector2D vector) {
        this(vector.x, vector.y);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Vector2D)) {
            return false;
        }
        Vector2D vector = (Vector2D) other;
        return x == vector.x && y == vector.y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
