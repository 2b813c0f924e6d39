/*
 * A grid of dim.x by dim.y cells, each the size of div, drawn at posInit, that holds command
 * buttons in order. Buttons are laid out row by row from the top-left cell. add inserts a button
 * at the index under the drop point, and reorganize then repositions every button and recounts
 * occupation. currentRunPosition is a cursor that ActionList moves over the list during a run.
 */
package com.pelsano.game.object;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Disposable;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.CommandButton;

import java.util.LinkedList;
import java.util.List;

public class CommandRectangle implements Disposable {

    private Texture texture;

    private float width;
    private float height;

    private Vector2D div;
    private Vector2D posInit;

    /**
     * Corner of the next cell to fill; it starts in the top row because y grows upward.
     */
    private Vector2D currentIterator;

    /**
     * Cells counted by the last layout pass, compared with dim.x * dim.y to tell whether the grid
     * is full.
     */
    private int currentOccupation;
    private int currentRunPosition;

    private Vector2D dim;

    private List<CommandButton> commandList;

    public int screenActorPosition;

    public CommandRectangle(float x, float y, Vector2D div, Vector2D dim) {

        // Example: div (10,10) and dim (3,2) give a 30 by 20 rectangle.
        this.height = div.y * dim.y;
        this.width = div.x * dim.x;
        this.div = new Vector2D(div);
        this.currentIterator = new Vector2D(x, this.height + y - div.y);
        this.posInit = new Vector2D(x, y);
        this.texture = new Texture("rect.png");
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.currentOccupation = 0;
        this.currentRunPosition = 0;
        this.dim = dim;
        this.commandList = new LinkedList<>();

    }

    @Override
    public void dispose() {

        this.texture.dispose();

    }

    /**
     * Run copy: only the button list is shared, not copied, so the copy sees later edits. Other
     * fields keep their defaults, so its run position starts at 0 and it has no texture.
     */
    public CommandRectangle(CommandRectangle inputRect) {

        this.commandList = inputRect.commandList;

    }

    public void draw(Batch gameBatch) {

        gameBatch.draw(this.texture, this.posInit.x, this.posInit.y, this.width, this.height);

    }

    public boolean remove(CommandButton act) {

        boolean val = false;

        if (this.commandList.remove(act)) {

            this.reorganize();
            val = true;

        }

        return val;

    }

    protected int getCurrentRunPosition() {
        return this.currentRunPosition;
    }

    protected void resetRunPosition() {
        this.currentRunPosition = 0;
    }

    protected void increaseRunPosition() {

        this.currentRunPosition += 1;

    }

    public void add(float inputX, float inputY, CommandButton act) {

        // Nulls are dropped first so the index from knowPosition counts only real buttons.
        this.removeLastNulls();

        this.commandList.add(this.knowPosition(inputX, inputY), act);

        this.reorganize();
    }

    public void removeLastNulls() {

        for (int i = 0; i < this.commandList.size(); i++) {

            if (this.commandList.get(i) == null) {

                // The next entry shifts into i, so i is checked again.
                this.commandList.remove(i--);

            }

        }

    }

    public CommandButton get(int pos) {
        return this.commandList.get(pos);
    }

    protected StateEnum getCommand(int pos) {

        return ((pos < this.commandList.size()) ? this.commandList.get(pos).getCommand() : null);

    }

    public int size() {
        return this.commandList.size();
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    public Vector2D getXy() {
        return this.posInit;
    }

    /**
     * Removes every button and starts a new empty list; copies made before this keep the old list.
     */
    public void resetIterator() {

        this.currentIterator = new Vector2D(this.posInit.x, this.posInit.y + this.height - this.div.y);

        for (CommandButton act : this.commandList) {

            act.remove();

        }

        this.currentOccupation = 0;

        this.currentRunPosition = 0;

        this.commandList = new LinkedList<>();

    }

    public boolean isAvailable() {
        return this.currentOccupation < this.dim.x * this.dim.y;
    }

    /**
     * Bounds are strict, so points on the border miss, and a full rectangle reports false.
     */
    public boolean contains(float x, float y) {
        return (x > this.posInit.x && x < this.posInit.x + this.width && y > this.posInit.y && y < this.posInit.y + this.height && this.currentOccupation < this.dim.x * this.dim.y);
    }

    public void reorganize() {

        this.currentIterator = new Vector2D(this.posInit.x, this.posInit.y + this.height - this.div.y);

        this.currentOccupation = 0;

        for (CommandButton act : this.commandList) {

            if (act != null) {
                act.setPosition(this.currentIterator.x, this.currentIterator.y);
            }

            this.increaseIterator();

        }

    }

    /**
     * Maps a point to a list index, row-major from the top. With posInit (0,0), div (10,10) and
     * dim (3,2), the point (25,5) gives column 2, row 1, index 5. That index is used only if it is
     * below the list size; otherwise, or for a negative column or row, the button is appended. The
     * cast truncates toward zero, so -0.5 becomes 0, not -1.
     */
    private int knowPosition(float inputX, float inputY) {

        int val;

        int posXScreen = (int) ((inputX - this.posInit.x) / this.div.x);

        int posYScreen = (int) ((this.posInit.y + this.height - inputY) / this.div.y);

        if (posXScreen + posYScreen * this.dim.x < this.commandList.size()) {

            val = (int) (posXScreen + posYScreen * this.dim.x);

            if (posXScreen <= -1 || posYScreen <= -1) {

                val = this.commandList.size();

            }

        } else {

            val = this.commandList.size();

        }

        return val;

    }

    /**
     * With the example grid, cells go (0,10), (10,10), (20,10); then x reaches 30, wraps to 0, and
     * y drops to 0.
     */
    private void increaseIterator() {

        this.currentIterator.x += this.div.x;

        if (this.currentIterator.x >= this.posInit.x + this.width) {

            this.currentIterator.x = this.posInit.x;

            this.currentIterator.y -= this.div.y;

        }

        this.currentOccupation += 1;

    }

}
