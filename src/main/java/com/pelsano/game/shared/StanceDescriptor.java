/*
 * Pairs a StateEnum stance with a Vector2D position; LevelStage lists these as moving characters,
 * and there are no setters.
 */
package com.pelsano.game.shared;

public class StanceDescriptor {
    private StateEnum stance;
    private Vector2D position;

    public StanceDescriptor() {
    }

    public StanceDescriptor(StateEnum stance, Vector2D position) {
        this.stance = stance;
        this.position = position;
    }

    public StateEnum getStance() {
        return stance;
    }

    public Vector2D getPosition() {
        return position;
    }
}
