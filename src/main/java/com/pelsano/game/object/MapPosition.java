/*
 * Holds the set of texture objects on one map cell and answers questions about them: whether any
 * is solid or a Star. changeSquare calls changeActivated on one SpecialSquare there. The set
 * ignores duplicates and has no fixed order, so when a cell has several SpecialSquares, which one
 * changes is not defined.
 */
package com.pelsano.game.object;

import java.util.HashSet;
import java.util.Set;

public class MapPosition {

    private final Set<TextureObject> objectSet;

    public MapPosition() {

        this.objectSet = new HashSet<>();

    }

    public void add(TextureObject add) {

        this.objectSet.add(add);

    }

    public void remove(TextureObject act) {

        this.objectSet.remove(act);

    }

    public boolean hasSolidObject() {

        boolean val = false;

        for (TextureObject act : this.objectSet) {

            if (act.isSolid()) {
                val = true;
                break;
            }

        }

        return val;

    }

    public boolean changeSquare() {

        boolean val = false;

        for (TextureObject act : this.objectSet) {

            if (act instanceof SpecialSquare) {

                ((SpecialSquare) act).changeActivated();

                val = true;

                break;

            }

        }

        return val;

    }

    /**
     * Returns the live set, so changes made by callers alter this cell.
     */
    public Set<TextureObject> getObjectSet() {
        return this.objectSet;
    }

    public boolean hasStar() {

        boolean val = false;

        for (TextureObject act : this.objectSet) {

            if (act instanceof Star) {
                val = true;
                break;
            }

        }

        return val;

    }

}
