package com.pelsano.game.object;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.ScreenManager;

/**
 * <p>Clase abstracta que posee todos los atributos requeridos de un objeto 3D
 * con rotación.</p>
 */
public abstract class TextureObject {

    /**
     * Rotation step used by changeAngle: 80 steps make a full turn of 2π.
     */
    private static final double PI_DIVS = Math.PI / 40;
    /*Objeto a mover junto con este, si existe*/
    private TextureObject aboveObject;
    /*Posición inicial del objeto*/
    private final Vector2D initialPosition;
    /*Nivel de mundo inicial del objeto*/
    private final int initialWorldLevel;
    /*Última posición*/
    private Vector2D oldPosition;
    /*Textura del objeto*/
    protected TextureRegion texture;
    /*Posición en el plano Z (paredes)*/
    protected int worldLevel, worldLevelOffset;
    /*Posición relativa*/
    protected Vector2D relPos, absPos;
    /*Angulo relativo a la posicion principal*/
    protected double angle;
    /*Es sólido?*/
    private final boolean isSolid;
    /*Se dibujará volteado horizontalmente?*/
    private boolean flipped;
    /*Dirección en que se va a mover!*/
    private StateEnum lastDirection;
    /*Se necesita el elevador para avanzar?*/
    private boolean needsElevator;
    /*Lleva el conteo cuando este objeto está en movimiento*/
    private int movSize;
    /*Vector direccional que guía el movimiento*/
    private Vector2D moveVec;
    /*Nivel de mundo antiguo*/
    private int oldWorldLevel;

    /**
     * Se construye el objeto inicializando sus propiedades.
     * @param texture textura usada
     * @param position Vector2D con la posición inicial del objeto
     * @param isSolid define si el objeto es o no sólido
     * @param worldLevel nivel inicial del mundo
     */
    public TextureObject(TextureRegion texture, Vector2D position, boolean isSolid, int worldLevel) {
        // relPos is still null when setPosition runs below, so calculateAngle returns 0 and the
        // starting angle is always 0. getAddedVector is called here before any subclass
        // constructor body has run.
        this.texture = texture;
        this.isSolid = isSolid;
        this.worldLevel = worldLevel;
        this.worldLevelOffset = 0;
        this.flipped = false;
        this.movSize = 0;
        this.initialPosition = position;
        this.initialWorldLevel = worldLevel;
        this.setPosition(position, true);
    }

    /**
     * Verifica si el objeto puede seguir avanzando delante según la posición
     * dada y define el último movimiento. También verifica si un objeto
     * superior también podrá moverse.
     * @param stance posición del juego
     * @param movSize tamaño del movimiento
     * @param ind mayor que 0 si el movimiento lo propaga un objeto inferior;
     * 2 si ese objeto necesita el elevador
     * @return true si fue posible moverse adelante
     */
    protected boolean canMoveForward(StateEnum stance, int movSize, int ind) {
        /*La posición de cuadrado dependerá de la facing actual*/
        Vector2D destRelPos = nextSquarePosition(stance);
        boolean retVal = false;
        /*Si en el siguiente cuadrado delante todavía se puede optar a avanzar*/
        if (GameWorld.isForwardAllowed(destRelPos, worldLevel)) {
            // A move started by this object needs something pushable two levels under the
            // destination. A move passed on from the object below (ind > 0) skips this check.
            if (ind > 0 ? true : GameWorld.getPushAvailable(destRelPos, worldLevel - 2)) {
                // Without support one level under the destination, the object must drop one level
                // after sliding. For a move passed on from below, the object only follows what the
                // lower object needs (ind == 2).
                this.needsElevator = ind > 0 ? ind == 2 : !GameWorld.getPushAvailable(destRelPos, worldLevel - 1);
                /*Primero se revisa si hay algún elemento superior*/
                this.aboveObject = GameWorld.getObject(this.relPos, this.worldLevel + 1);
                /*Si no existe, o si es estrella y también puede moverse*/
                if (this.aboveObject == null || (this.aboveObject instanceof Star
                        && this.aboveObject.canMoveForward(stance, movSize, this.needsElevator ? 2 : 1))) {
                    // lastDirection must be set before calculateMovement, which reads it to decide
                    // when to update GameWorld.
                    retVal = true;
                    GameWorld.addToResetSet(this);
                    this.lastDirection = this.compensateWorld(stance);
                    this.calculateMovement(destRelPos, movSize, 0);
                }
            }
        }
        return retVal;
    }

    /**
     * Cambia la posición relativa al mismo juego e indica que se realizará un
     * movimiento desde la posición principal a la posición especificada.
     * @param destRelPos nueva posición relativa, destino
     * @param movSize número de pasos del movimiento
     * @param offset niveles de mundo que se descenderá
     */
    private void calculateMovement(Vector2D destRelPos, int movSize, int offset) {
        // movSize must be positive. moveObject counts it down to 0, and it divides the step vector
        // below.
        this.movSize = movSize;
        this.oldWorldLevel = this.worldLevel;
        // The level is lowered before the destination is projected, so the target is computed at
        // the new level.
        this.worldLevel -= offset;
        /*Se divide la diferencia de cada coordenada por el total de movimientos*/
        Vector2D destAbsPosition = this.getPositionByLevel(destRelPos, this.worldLevel);
        // Per-step offset, later subtracted from absPos. Example: absPos.x 100, destination x 60,
        // movSize 10 gives 4 per step, so absPos.x reaches 60 after 10 calls.
        this.moveVec = new Vector2D((absPos.x - destAbsPosition.x) / movSize,
                (absPos.y - destAbsPosition.y) / movSize);
        /*Se obtiene la posición antigua, de la cual se partió*/
        this.oldPosition = new Vector2D(this.relPos);
        /*Indicar ya que es la nueva posición */
        this.relPos = destRelPos;
        // DOWN and RIGHT moves update the grid entry at the start of the move. UP and LEFT moves
        // update it when the move ends, in moveObject.
        if(this.lastDirection == StateEnum.DOWN || this.lastDirection == StateEnum.RIGHT){
        GameWorld.changeObjectPos(this, oldPosition, oldWorldLevel);}
    }

    /**
     * Screen position of pos at this object's current world level, rotated by its angle plus the
     * facing change, rounded to whole pixels.
     */
    protected Vector2D getPositionByLevel(Vector2D pos, int level) {
        Vector2D calcPos = ScreenManager.getRotationPosition(pos.x, pos.y, this.getWorldLevel(),
                this.calculateAngle(pos, this.getWorldLevel()) + StateEnum.getAngleChange(GameWorld.getLastFacing()));
        calcPos.x = Math.round(calcPos.x + this.getAddedVector()[0]);
        calcPos.y = Math.round(calcPos.y + this.getAddedVector()[1]);
        return calcPos;
    }

    /**
     * Lee el último movimiento e indica si todavía se requiere moverse.
     * También mueve al objeto superior.
     * @return true si se movió
     */
    protected boolean moveObject() {
        boolean retVal = false;
        // Each call advances one step while movSize is above 0. The object above is stepped in the
        // same call, so both stay aligned.
        if (this.movSize > 0) {
            /*Se propaga el movimiento a un objeto superior, si lo hay*/
            if (this.aboveObject != null) {
                this.aboveObject.moveObject();
            }
            retVal = true;
            movSize--;
            absPos.x -= moveVec.x;
            absPos.y -= moveVec.y;
            if (movSize == 0) {
                if(this.lastDirection == StateEnum.UP || this.lastDirection == StateEnum.LEFT){
                GameWorld.changeObjectPos(this, oldPosition, oldWorldLevel);}
                // needsElevator is cleared before the follow-up move, so the drop happens only
                // once. The drop is a 10-step move in place, one level down.
                if (this.needsElevator) {
                    this.needsElevator = false;
                    this.calculateMovement(this.relPos, 10, 1);
                }
            }
        }
        return retVal;
    }

    protected void increaseY(float y) {
        absPos.y += y;
    }

    /**
     * Sobreescribir el método para dibujar el objeto en renderizado.
     * @param batch es el SpriteBatch con el cual se renderizará.
     */
    public void draw(SpriteBatch batch) {
        // When flipped, drawing starts at the right edge with a negative width, so the sprite
        // mirrors in place.
        batch.draw(this.texture,
                flipped ? absPos.x + texture.getRegionWidth() : absPos.x, 
                absPos.y, 
                flipped ? -texture.getRegionWidth() : texture.getRegionWidth(), 
                texture.getRegionHeight());
    }

    /**
     * Entrega un Vector2D con la posición del cuadrado siguiente en la
     * dirección dada.
     * @param stance dirección del movimiento
     * @return Vector2D con posición delante
     */
    protected Vector2D nextSquarePosition(StateEnum stance) {
        // UP is y + 1 and DOWN is y - 1. Any other stance returns null.
        Vector2D retVector = null;
        switch (stance) {
            case RIGHT:
                retVector = new Vector2D(relPos.x + 1, relPos.y);
                break;
            case DOWN:
                retVector = new Vector2D(relPos.x, relPos.y - 1);
                break;
            case LEFT:
                retVector = new Vector2D(relPos.x - 1, relPos.y);
                break;
            case UP:
                retVector = new Vector2D(relPos.x, relPos.y + 1);
                break;
            default:
                break;
        }
        return retVector;
    }

    /**
     * Cambia el valor angular de este objeto, siendo siempre un múltiplo de
     * PI/40.
     * @param rotateRight define si debe rotar hacia la derecha
     */
    protected void changeAngle(boolean rotateRight) {
        /*Se avanza en un múltiplo de PI/40, 80 posiciones en total*/
        angle = (rotateRight ? PI_DIVS : -PI_DIVS) + angle;
        // The wrap only happens past ±7, so angles between 2π and 7 are kept as they are. Example:
        // 6.98 + π/40 ≈ 7.06 becomes about 0.78.
        if (angle < -7) {
            angle += 2 * Math.PI;
        } else if (angle > 7) {
            angle -= 2 * Math.PI;
        }
        // setAbs is true, so the rotation takes effect at once, without animation.
        this.setPosition(relPos, true, angle);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    protected boolean isSolid() {
        return isSolid;
    }

    public boolean isDrawable() {
        return texture != null;
    }

    public int getWorldLevel() {
        return this.worldLevel;
    }

    public void setWorldLevel(int wL) {
        this.worldLevel = wL;
    }

    public Vector2D getPosition() {
        return this.relPos;
    }

    public void setPosition(Vector2D pos, boolean setAbs) {
        // The angle comes from the current relPos, not from pos.
        setPosition(pos, setAbs, this.calculateAngle(relPos, this.getWorldLevel()));
    }

    /**
     * Define la posición de este objeto. También si se indica cambia su
     * posición absoluta. Cuando la posición es absoluta el cambio es directo
     * sin animación. Sobreescribir en Player si es que se requieren más
     * elementos de cambio.
     * @param position el vector bidimensional de la posición
     * @param setAbs define si también se debe modificar la posición 3D.
     * @param angle angulo en el cual se ubicará el objeto
     */
    public void setPosition(Vector2D position, boolean setAbs, double angle) {
        /*Sólo nueva referencia*/
        relPos = new Vector2D(position);
        if (setAbs) {
            this.angle = angle;
            /*Cuando se indica definir la posición absoluta*/
            absPos = ScreenManager.getRotationPosition(relPos.x, relPos.y, this.getWorldLevel(), StateEnum.getAngleChange(GameWorld.getLastFacing()) + angle);
            // Both coordinates are rounded after adding the subclass offset, so absPos always
            // holds whole pixels.
            absPos.x = Math.round(absPos.x + this.getAddedVector()[0]);
            absPos.y = Math.round(absPos.y + this.getAddedVector()[1]);
        }
    }

    /**
     * Angle of position around the grid midpoint, in [0, 2π]. Returns 0 for a null position.
     */
    protected double calculateAngle(Vector2D position, int level) {
        double whichAngle = 0;
        if (position != null) {
            Vector2D initialPosition = ScreenManager.getAbsoluteCoordinates(position.x, position.y, level);
            Vector2D mid = ScreenManager.getMidVec();
            Vector2D squareDim = ScreenManager.getSquareDim();
            Vector2D centerPosition = ScreenManager.getAbsoluteCoordinates(mid.x, mid.y, level);
            /*Se compensa la posición hacia el centro*/
            double aCosCalc
                    = (initialPosition.x - centerPosition.x)
                    * 100.0 / squareDim.x;
            double aSinCalc
                    = (initialPosition.y - centerPosition.y)
                    * 100.0 / (squareDim.y * ScreenManager.getSquareCompensation());
            // The cosine and sine ratios are rounded to hundredths before acos and asin.
            double mod = Math.sqrt((Math.pow(position.x - mid.x, 2) + Math.pow(position.y - mid.y, 2)) / 2);
            /*Se obtiene el ángulo a partir del arcocoseno contenido en el 
             * último vector*/
            whichAngle = Math.acos(Math.round(aCosCalc / mod) / 100d);
            // acos only gives [0, π]. When the sine is negative, the angle is mirrored to 2π minus
            // itself. Example: π/3 becomes 5π/3.
            if (Math.asin(Math.round(aSinCalc / mod) / 100d) < 0) {
                whichAngle += 2 * (Math.PI - whichAngle);
            }
        }
        return whichAngle;
    }

    /**
     * The level and the offset move together, so resetPosition can undo exactly the accumulated
     * change.
     */
    public void changeOffset(int change) {
        this.worldLevel += change;
        this.worldLevelOffset += change;
    }

    /**
     * Returns the offset that was removed and recomputes absPos at the base level.
     */
    public int resetPosition() {
        int temp = this.worldLevelOffset;
        /*Se vuelve a poner el nivel base, anulando el offset*/
        this.worldLevel -= this.worldLevelOffset;
        this.worldLevelOffset = 0;
        this.setPosition(this.relPos, true);
        return temp;
    }

    public int getOffset() {
        return this.worldLevelOffset;
    }

    public Vector2D getInitialPosition() {
        return initialPosition;
    }

    /**
     * Es considerado poner el StateEnum del juego, para localizar correctamente
     * el stance real de este objeto.
     * @param state StateEnum con el juego actual.
     * @return devuelve el StateEnum correcto de este objeto.
     */
    protected StateEnum compensateWorld(StateEnum state) {
        // Turns a direction given relative to the screen into a world direction. An UP facing
        // leaves it unchanged, and DOWN gives the opposite direction.
        StateEnum worldState = GameWorld.getCurrentlyFacing();
        switch (worldState) {
            case RIGHT:
                state = StateEnum.getPreviousStance(state);
                break;
            case DOWN:
                state = StateEnum.getNextStance(StateEnum.getNextStance(state));
                break;
            case LEFT:
                state = StateEnum.getNextStance(state);
                break;
            default:
                ;
        }
        return state;
    }

    public int getInitialWorldLevel() {
        return this.initialWorldLevel;
    }

    public abstract void dispose();

    protected abstract int[] getAddedVector();
}
