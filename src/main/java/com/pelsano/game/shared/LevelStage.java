/*
 * One stage of a level layout: world squares, moving characters with their stances, special
 * squares and stars. Jackson builds it through the annotated constructor, which immediately
 * computes the x and y bounds of the world squares, so the bounds are fixed at construction and
 * never recalculated.
 */
package com.pelsano.game.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LevelStage {

    private final List<Vector2D> worldSquareList;
    private final List<StanceDescriptor> movingCharList;
    private final List<Vector2D> specialSquareList;
    private final List<Vector2D> starList;

    private Vector2D vecX;
    private Vector2D vecY;

    @JsonCreator
    public LevelStage(@JsonProperty("worldSquareList") List<Vector2D> worldSquareList,
                      @JsonProperty("movingCharList") List<StanceDescriptor> movingCharList,
                      @JsonProperty("specialSquareList") List<Vector2D> specialSquareList,
                      @JsonProperty("starList") List<Vector2D> starList) {
        this.worldSquareList = worldSquareList;
        this.movingCharList = movingCharList;
        this.specialSquareList = specialSquareList;
        this.starList = starList;

        // worldSquareList must be non-null here, or the loop in calculate throws
        // NullPointerException.
        calculate();
    }

    public List<Vector2D> getWorldSquareList() {
        return worldSquareList;
    }

    public List<StanceDescriptor> getMovingCharList() {
        return movingCharList;
    }

    public List<Vector2D> getSpecialSquareList() {
        return specialSquareList;
    }

    public List<Vector2D> getStarList() {
        return starList;
    }

    /** Computes the min/max x (vecX) and min/max y (vecY) over the world squares. */
    private void calculate() {
        for(Vector2D pos: worldSquareList) {
            if(vecX == null) {
                vecX = new Vector2D(pos.x, pos.x);
                vecY = new Vector2D(pos.y, pos.y);
                continue;
            }

            if(pos.x < vecX.x) {
                vecX.x = pos.x;
            } else if(pos.x > vecX.y) {
                vecX.y = pos.x;
            }

            if(pos.y < vecY.x) {
                vecY.x = pos.y;
            } else if(pos.y > vecY.y) {
                vecY.y = pos.y;
            }
        }
    }

    public Vector2D getVecX() {
        return vecX;
    }

    public Vector2D getVecY() {
        return vecY;
    }
}
