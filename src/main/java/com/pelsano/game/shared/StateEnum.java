/*
 * Direction stances and command values. The helpers rotate among RIGHT, DOWN, LEFT and UP and give
 * an angle for each direction, returning every other constant unchanged or with angle zero.
 */
package com.pelsano.game.shared;

public enum StateEnum {
    RIGHT,
    DOWN,
    LEFT,
    UP,
    PROCESS_1,
    RUN,
    ELEVATOR,
    MOVE,
    RESTART,
    STANDING,
    INFOT,
    RETURN,
    MARS;

    /**
     * Gives pi/2 for RIGHT, pi for DOWN, -pi/2 for LEFT and 0 for UP and all other constants; a
     * null state throws NullPointerException.
     */
    public static double getAngleChange(StateEnum state) {
        double d = 0;
        switch (state) {
            case RIGHT:
                d = Math.PI / 2;
                break;
            case DOWN:
                d = Math.PI;
                break;
            case LEFT:
                d = -Math.PI / 2;
                break;
        }
        return d;
    }

    /**
     * Cycles RIGHT, DOWN, LEFT, UP and back to RIGHT; any other constant comes back unchanged.
     */
    public static StateEnum getNextStance(StateEnum state) {
        switch (state) {
            case RIGHT:
                state = StateEnum.DOWN;
                break;
            case DOWN:
                state = StateEnum.LEFT;
                break;
            case LEFT:
                state = StateEnum.UP;
                break;
            case UP:
                state = StateEnum.RIGHT;
                break;
        }
        return state;
    }

    /**
     * Inverse of getNextStance, so getPreviousStance(getNextStance(s)) is s for each of the four
     * directions.
     */
    public static StateEnum getPreviousStance(StateEnum state) {
        switch (state) {
            case RIGHT:
                state = StateEnum.UP;
                break;
            case DOWN:
                state = StateEnum.RIGHT;
                break;
            case LEFT:
                state = StateEnum.DOWN;
                break;
            case UP:
                state = StateEnum.LEFT;
                break;
        }
        return state;
    }
}
