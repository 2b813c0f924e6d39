/*
 * Keeps the command rectangles that the player fills with command buttons, and steps through their
 * commands during a run. startRun resets run positions and seeds a run stack with a copy of
 * rectangle 0. Each getNext reads the command at the top copy's run position and, when asked to
 * change, highlights the matching on-screen button and advances. Copies share their button list
 * with the originals, so the stack only tracks positions. lastChangedActor holds the highlighted
 * button so the next step or turnOffLastActor can clear it.
 */
package com.pelsano.game.object;

import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.CommandButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionList {

    /**
     * Button last marked run-active by getNext; it is null before any step and after
     * turnOffLastActor.
     */
    private CommandButton lastChangedActor;
    /**
     * Stack of rectangle copies for the current run, with the top at the end; it stays null until
     * startRun.
     */
    private List<CommandRectangle> runList;
    private final List<CommandRectangle> commandRectangleList;

    public ActionList() {

        this.commandRectangleList = new ArrayList<>();

    }

    public void createRect(float x, float y, Vector2D div, Vector2D dim){

        this.commandRectangleList.add(new CommandRectangle(x, y, div, dim));

    }

    public int size() {
        return this.commandRectangleList.size();
    }

    public void resetCommands() {

        for (CommandRectangle sr : this.commandRectangleList) {

            sr.resetIterator();

        }

    }

    /**
     * Stops at the first rectangle that held the button, so a button is taken out of at most one
     * rectangle.
     */
    public boolean remove(CommandButton act) {

        boolean found = false;

        for (CommandRectangle sr : this.commandRectangleList) {

            if (sr.remove(act)) {
                found = true;
                break;
            }

        }

        return found;

    }

    public CommandRectangle contains(Vector2D vec) {
        CommandRectangle ret = null;

        Iterator<CommandRectangle> it = this.commandRectangleList.iterator();

        while (it.hasNext()) {
            CommandRectangle sr = it.next();

            if (sr.contains(vec.x, vec.y)) {
                ret = sr;
                break;
            }

        }

        return ret;
    }

    public void resetRunPosition() {

        for (CommandRectangle sr : this.commandRectangleList) {

            sr.resetRunPosition();

        }

    }

    public void turnOffLastActor() {

        if (this.lastChangedActor != null) {

            this.lastChangedActor.setRunActive(false);

            this.lastChangedActor = null;

        }


    }

    /**
     * Scans down from the top of the stack and pops each copy that has no command at its run
     * position. Afterwards the top copy, if there is one, has a command to give.
     */
    private boolean hasNext() {

        boolean ret = false;

        if (this.runList != null) {

            for (int i = this.runList.size() - 1; i > -1; i--) {

                if (this.runList.get(i).getCommand(this.runList.get(i).getCurrentRunPosition()) != null) {

                    ret = true;
                    break;

                } else {

                    this.runList.remove(i);

                }

            }

        }

        return ret;

    }

    public void startRun() {
        this.resetRunPosition();
        this.lastChangedActor = null;
        this.runList = new ArrayList<>();

        this.addToList(0);

    }

    /**
     * Pushes a copy of rectangle i tagged with i, so getNext can reach the on-screen button; an
     * out-of-range i is ignored. startRun must have run first, because runList starts null.
     */
    public void addToList(int i) {

        if (i < this.commandRectangleList.size()) {

            CommandRectangle tempRect = new CommandRectangle(this.commandRectangleList.get(i));

            this.runList.add(tempRect);

            tempRect.screenActorPosition = i;

        }

    }

    public List<CommandRectangle> getCommandRectangleList() {
        return this.commandRectangleList;
    }

    public CommandRectangle getFirstRectangleAvailable() {
        CommandRectangle rec = null;

        for (int i = 0; i < this.commandRectangleList.size(); i++) {

            if (this.commandRectangleList.get(i).isAvailable()) {
                rec = this.commandRectangleList.get(i);
                break;
            }

        }

        return rec;

    }

    /**
     * Returns null once every copy is used up. The command is read before the advance, so with
     * change false the same command comes back on the next call. With change true the old
     * highlight is cleared, this button is set, and the position moves on.
     */
    public StateEnum getNext(boolean change) {
        StateEnum ret = null;

        if (!hasNext()) {

            ret = null;

        } else {

            int listPos = this.runList.size() - 1;

            CommandRectangle rect = this.runList.get(listPos);

            CommandButton actor = rect.get(rect.getCurrentRunPosition());

            if (change) {

                CommandButton cAct = this.commandRectangleList.get(rect.screenActorPosition).get(rect.getCurrentRunPosition());

                if (this.lastChangedActor != null) {

                    this.lastChangedActor.setRunActive(false);

                }

                cAct.setRunActive(true);

                this.runList.get(listPos).increaseRunPosition();

                this.lastChangedActor = cAct;

            }

            ret = actor.getCommand();

        }

        return ret;

    }

}
