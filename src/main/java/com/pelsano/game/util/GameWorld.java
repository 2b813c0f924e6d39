/*
 * Holds the 5x5 grid layers of a level and files every square, moving character, special square
 * and star in the MapPosition cell for its position and layer. It also drives rotation, movement
 * animation, scoring and drawing. Layers stack by list index, so the cells above and below a cell
 * are the same [y][x] in the next and previous layers. The layer list, reset set and facing are
 * static, so constructing a new GameWorld replaces them for every caller of the static lookups. A
 * rotation steps animIterator by 2 through 0 to 38, and past 18 the next facing is used.
 */
package com.pelsano.game.util;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.object.MapPosition;
import com.pelsano.game.object.MovingChar;
import com.pelsano.game.object.SpecialSquare;
import com.pelsano.game.object.Square;
import com.pelsano.game.object.Star;
import com.pelsano.game.object.TextureObject;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GameWorld {

  private static final int LEVEL_X = 5;
  private static final int LEVEL_Y = 5;

  private final List<MovingChar> charList;
  private final List<Star> starList;
  /**
   * One grid per layer, index 0 lowest; static so the static query methods can reach it.
   */
  private static List<MapPosition[][]> mapWorld;
  /**
   * Objects to be put back at their initial position and layer on the next
   * resetAllPlayersPosition, then emptied.
   */
  private static Set<TextureObject> resetSet;

  private final SquareManager squareManager;
  private final SpriteBatch gameBatch;
  private TextureRegion squareTexture;
  private final TextureAtlas squareAtlas;
  /**
   * Passed to MovingChar.moveCarAnim as its reset flag; it is cleared after the first character in
   * a pass and goes back to true once movement stops.
   */
  private boolean reset;
  /**
   * Rotation frame, 0 to 38 in steps of 2; above 18 drawing and finishRotation use the next
   * stance.
   */
  private int animIterator;
  private double starTimer;

  private static StateEnum currentlyFacing = StateEnum.UP;
  private static StateEnum lastFacing = StateEnum.UP;

  public GameWorld(SpriteBatch batch) {
    gameBatch = batch;
    mapWorld = new ArrayList<>();
    charList = new ArrayList<>();
    starList = new ArrayList<>();
    resetSet = new HashSet<>();
    squareManager = new SquareManager(this);
    squareAtlas = new TextureAtlas(ScreenManager.getDefaultPath() + "squares.pack");
    currentlyFacing = StateEnum.UP;
    lastFacing = currentlyFacing;
    reset = true;
    animIterator = 0;
    starTimer = 0;
  }

  protected int getAnimIterator() {
    return animIterator;
  }

  public void dispose() {
    squareAtlas.dispose();
    squareManager.dispose();
    for (MovingChar car : charList) {
      car.dispose();
    }
    for (Star star : starList) {
      star.dispose();
    }
  }
  
  public static void addToResetSet(TextureObject obj){
    resetSet.add(obj);
  }

  public void resetToYellow() {
    squareManager.resetToYellow();
  }

  public boolean allGreen() {
    return squareManager.allGreen();
  }

  /**
   * The texture region is loaded once, and the first layer is created on demand, so the first call
   * works on an empty world; squares always go into the topmost layer at [y][x].
   */
  public Square addToWorld(Vector2D pos) {
    if (squareTexture == null) {
      squareTexture = new TextureRegion(squareAtlas.findRegion("1x10000"));
    }
    if (mapWorld.size() == 0) {
      mapWorld.add(createWorld(new Vector2D(LEVEL_X, LEVEL_Y)));
    }
    Square addedTO = squareManager.createSquare(pos, mapWorld.size() - 1);
    mapWorld.get(mapWorld.size() - 1)[(int) pos.y][(int) pos.x].add(addedTO);
    return addedTO;
  }

  public void increaseLevel() {
    mapWorld.add(createWorld(new Vector2D(LEVEL_X, LEVEL_Y)));
  }

  private void changeSquare(Vector2D inputPos, int worldLevel) {
    mapWorld.get(worldLevel)[(int) inputPos.y][(int) inputPos.x].changeSquare();

  }

  /**
   * True when an in-bounds cell has a solid object on the layer below and none on currentLevel,
   * that is, something to stand on with room above it; currentLevel must be at least 1.
   */
  public boolean getAvailable(Vector2D vec, int currentLevel) {
    if (isInsideBounds(vec)) {
      return mapWorld.get(currentLevel - 1)[(int) vec.y][(int) vec.x].hasSolidObject()
          && !mapWorld.get(currentLevel)[(int) vec.y][(int) vec.x].hasSolidObject();
    } else {
      return false;
    }
  }

  private static boolean isInsideBounds(Vector2D vec) {
    return vec.x >= 0 && vec.y >= 0 && vec.x < LEVEL_X && vec.y < LEVEL_Y;
  }

  /**
   * A negative level counts as available for any in-bounds cell; otherwise the target layer must
   * already hold a solid object there.
   */
  public static boolean getPushAvailable(Vector2D vec, int currentLevel) {
    if (isInsideBounds(vec)) {
      if (currentLevel < 0) {
        return true;
      } else {
        return mapWorld.get(currentLevel)[(int) vec.y][(int) vec.x].hasSolidObject();
      }
    } else {
      return false;
    }
  }

  /**
   * At level 0 only the emptiness test applies; higher up, a star on the layer below also blocks
   * the move, and in every case the cell on currentLevel must be empty.
   */
  public static boolean isForwardAllowed(Vector2D vec, int currentLevel) {
    if (isInsideBounds(vec)) {
      return (currentLevel - 1 <= -1 || !mapWorld.get(currentLevel - 1)[(int) vec.y][(int) vec.x].hasStar())
              && mapWorld.get(currentLevel)[(int) vec.y][(int) vec.x].getObjectSet().size() == 0;
    } else {
      return false;
    }
  }

  /**
   * Returns 1 for a step up (this layer solid, next layer free), -1 for a step down (two layers
   * below solid, one below free), and 0 otherwise. For example, at level 2 with layer 0 solid and
   * layer 1 empty, the result is -1. Only negative coordinates are screened, so callers must keep
   * x and y below 5.
   */
  public int getOcupied(Vector2D vec, int currentLevel) {
    if (vec.x < 0 || vec.y < 0) {
      return 0;
    }
    if (currentLevel + 1 < mapWorld.size()
        && mapWorld.get(currentLevel)[(int) vec.y][(int) vec.x].hasSolidObject()
        && !mapWorld.get(currentLevel + 1)[(int) vec.y][(int) vec.x].hasSolidObject()) {
      return 1;
    } else if (currentLevel - 2 > -1
        && mapWorld.get(currentLevel - 2)[(int) vec.y][(int) vec.x].hasSolidObject()
        && !mapWorld.get(currentLevel - 1)[(int) vec.y][(int) vec.x].hasSolidObject()) {
      return -1;
    } else {
      return 0;
    }
  }

  /**
   * Sized [dim.x][dim.y] while callers index [y][x], so LEVEL_X and LEVEL_Y must stay equal; every
   * cell is filled, so lookups never meet a null cell.
   */
  private MapPosition[][] createWorld(Vector2D dim) {
    MapPosition[][] mapPositionMatrix;
    mapPositionMatrix = new MapPosition[(int) dim.x][(int) dim.y];

    for (int y = 0; y < mapPositionMatrix.length; y++) {
      for (int x = 0; x < mapPositionMatrix[y].length; x++) {
        mapPositionMatrix[y][x] = new MapPosition();
      }
    }

    return mapPositionMatrix;
  }

  /**
   * Stamps the layer and reapplies the object's position before registering it by kind; any other
   * kind of object is only placed in the grid.
   */
  private void addPlayerToWorld(TextureObject ss, int level) {
    ss.setWorldLevel(level);
    ss.setPosition(ss.getPosition(), true);
    if (ss instanceof MovingChar) {
      MovingChar car = (MovingChar) ss;
      car.setWorld(this);
      charList.add(car);
    } 
    else if (ss instanceof SpecialSquare) {
      squareManager.add((SpecialSquare) ss);
    } 
    else if (ss instanceof Star) {
      starList.add((Star) ss);
    }
    mapWorld.get(level)[(int) ss.getPosition().y][(int) ss.getPosition().x].add(ss);
  }

  /**
   * Targets the topmost layer, so at least one layer must exist, created by addToWorld or
   * increaseLevel.
   */
  public void addPlayerToWorld(TextureObject ss) {
    addPlayerToWorld(ss, mapWorld.size() - 1);
  }

  public void addBotToWorld(MovingChar ss, int worldLevel) {
    addPlayerToWorld(ss, worldLevel);
  }

  public void addStarToWorld(Vector2D position, int worldLevel, TextureAtlas[] textureAtlas) {
    addPlayerToWorld(new Star(position, worldLevel, textureAtlas), worldLevel);
  }

  /**
   * If the rotation passed frame 18, the facing advances one stance; either way, the frame returns
   * to 0 and lastFacing catches up. Stars settle only when affectStars is set.
   */
  public void finishRotation(boolean affectStars) {
    if (animIterator > 18) {
      currentlyFacing = StateEnum.getNextStance(currentlyFacing);
    }
    animIterator = 0;
    lastFacing = currentlyFacing;
    squareManager.finishRotation();
    for (MovingChar car : charList) {
      car.finishRotation();
    }

    if (affectStars) {
      for (Star star : starList) {
        star.finishRotation();
      }
    }
  }

  public void changePerspective(boolean rotateRight) {
    // For example, from 36 a right turn gives 38, and the next one gives 40, which wraps to 0 with
    // the next stance; going left below 0 moves back one stance and restarts at 38.
    animIterator += rotateRight ? 2 : -2;
    if (animIterator < 0) {
      currentlyFacing = StateEnum.getPreviousStance(currentlyFacing);
      animIterator = 38;
    } 
    else if (animIterator > 38) {
      currentlyFacing = StateEnum.getNextStance(currentlyFacing);
      animIterator = 0;
    }
    squareManager.rotate(rotateRight);
    for (MovingChar car : charList) {
      // Characters and stars receive 38 minus the frame.
      car.rotate(38 - animIterator, rotateRight);
      // reset is cleared only when at least one character exists.
      reset = false;
    }
    for (Star star : starList) {
      star.rotate(38 - animIterator, rotateRight);
    }
  }

  public int getScore() {
    int count = 0;
    for (Star star : starList) {
      if (star.isActivated()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Time accumulates until it exceeds 0.05 seconds; then every star spins once and the timer
   * restarts at zero, dropping the surplus.
   */
  public void rotateIdlingStars(double dt) {
    starTimer += dt;
    if (starTimer > .05) {
      starTimer = 0;
      for (int i = 0; i < starList.size(); i++) {
        starList.get(i).idleRotate();
      }
    }
  }

  /**
   * Each iteration overwrites keepMoving, so only the last character's result is returned, and
   * false with no characters.
   */
  public boolean moveCarAnim(StateEnum requestedState, StateEnum nextState) {
    boolean keepMoving = false;
    for (MovingChar car : charList) {
      keepMoving = car.moveCarAnim(requestedState, reset, requestedState.equals(nextState));
      reset = false;
    }
    if(!keepMoving){
      reset = true;
    }
    return keepMoving;
  }

  /**
   * Flips the square one layer beneath each character, so every character must be on layer 1 or
   * above.
   */
  public void changeStateSquare() {
    for (MovingChar car : charList) {
      changeSquare(car.getPosition(), car.getWorldLevel() - 1);
    }
  }
  
  /**
   * Moves the object from its current layer down by its offset at the same cell, then resets its
   * position; null is ignored.
   */
  public void resetSquareBelow(TextureObject squareBelow){
    if(squareBelow != null){
      changePlayerPosAndLevel(squareBelow, squareBelow.getPosition(), -squareBelow.getOffset());
      squareBelow.resetPosition();
    }
  }

  public void resetAllPlayersPosition(boolean affectStars) {
    for (MovingChar car : charList) {
      car.resetPosition();
    }

    // Stars are deactivated first, so only objects moved back below can reactivate them.
    for (Star star : starList) {
      star.setActivated(false);
    }
    
    finishRotation(affectStars);
    
    // For each queued object, the current cell is recorded before the initial layer and position
    // are restored, so changeObjectPos can remove it from where it really was.
    for(TextureObject object: resetSet){
      Vector2D actualPosition = object.getPosition();
      int actualWorldLevel = object.getWorldLevel();
      object.setWorldLevel(object.getInitialWorldLevel());
      object.setPosition(object.getInitialPosition(), true);
      
      changeObjectPos(object, actualPosition, actualWorldLevel);
      
      object.setPosition(object.getPosition(), true);
    }
    // Clearing means each queued object is restored only once.
    resetSet.clear();
  }

  public static TextureObject getFromPosition(TextureObject ss, int level) {
    return getFromPosition(ss.getPosition(), level);
  }

  /**
   * Returns whichever object the cell's set yields first, or null for an empty cell.
   */
  public static TextureObject getFromPosition(Vector2D vec, int level) {
    Set<TextureObject> textureObjectList = mapWorld.get(level)[(int) vec.y][(int) vec.x].getObjectSet();
    return textureObjectList.size() > 0 ? textureObjectList.iterator().next() : null;
  }

  /**
   * Returns a star in the cell, or null when there is none or the level is past the top layer;
   * negative levels are not screened.
   */
  public static TextureObject getObject(Vector2D vec, int level) {
    if (level < mapWorld.size()) {
      Set<TextureObject> textureObjectList = mapWorld.get(level)[(int) vec.y][(int) vec.x].getObjectSet();
      for (TextureObject to : textureObjectList) {
        if (to instanceof Star) {
          return to;
        }

      }
      return null;
    } 
    else {
      return null;
    }
  }

  /**
   * Call after the object's position and level are updated: it leaves oldPos on oldLevel and is
   * added at its current cell, and a non-star landing on a star marks that star active.
   */
  public static void changeObjectPos(TextureObject ss, Vector2D oldPos, int oldLevel) {
    int currentLevel = ss.getWorldLevel();

    mapWorld.get(oldLevel)[(int) oldPos.y][(int) oldPos.x].remove(ss);

    if (!(ss instanceof Star)) {
      Iterator<TextureObject> iterator = mapWorld.get(currentLevel)[(int) ss.getPosition().y][(int) ss.getPosition().x].getObjectSet().iterator();
      TextureObject to;
      while (iterator.hasNext()) {
        to = iterator.next();
        if (to instanceof Star) {
          ((Star) to).setActivated(true);
          mapWorld.get(currentLevel)[(int) ss.getPosition().y][(int) ss.getPosition().x].add(ss);
          return;
        }
      }
    }

    mapWorld.get(currentLevel)[(int) ss.getPosition().y][(int) ss.getPosition().x].add(ss);
  }

  /**
   * Removes the object from oldPos on its recorded layer and adds it at its current position on
   * that layer plus change; the object's own level is left untouched.
   */
  public void changePlayerPosAndLevel(TextureObject ss, Vector2D oldPos, int change) {
    int i = ss.getWorldLevel();
    mapWorld.get(i)[(int) oldPos.y][(int) oldPos.x].remove(ss);
    mapWorld.get(i + change)[(int) ss.getPosition().y][(int) ss.getPosition().x].add(ss);
  }

  /**
   * Draws the cell through every layer from index 0 up, so higher layers paint over lower ones;
   * the first argument picks the outer array index.
   */
  private void singleDraw(int x, int y) {
    for (int i = 0; i < mapWorld.size(); i++) {
      MapPosition[][] positionGrid = mapWorld.get(i);
      Set<TextureObject> objectList = positionGrid[x][y].getObjectSet();
      for (TextureObject object : objectList) {
        object.draw(gameBatch);
      }
    }
  }

  /**
   * Uses the same frame-18 threshold as finishRotation, and each facing visits cells in its own
   * order, which decides which sprites are painted over which.
   */
  public void drawWorld() {
    int x, y;
    StateEnum drawDirection;
    if (animIterator > 18) {
      drawDirection = StateEnum.getNextStance(currentlyFacing);
    } 
    else {
      drawDirection = currentlyFacing;
    }

    switch (drawDirection) {
      case UP:
        for (y = 0; y < LEVEL_Y; y++) {
          for (x = LEVEL_X - 1; x > -1; x--) {
            singleDraw(x, y);
          }
        }
        break;

      case RIGHT:
        for (x = LEVEL_X - 1; x > -1; x--) {
          for (y = LEVEL_Y - 1; y > -1; y--) {
            singleDraw(x, y);
          }
        }
        break;

      case LEFT:
        for (x = 0; x < LEVEL_X; x++) {
          for (y = 0; y < LEVEL_Y; y++) {
            singleDraw(x, y);
          }
        }
        break;

      case DOWN:
        for (y = LEVEL_Y - 1; y > -1; y--) {
          for (x = 0; x < LEVEL_X; x++) {
            singleDraw(x, y);
          }
        }
        break;

      default:
    }



  }

  public static StateEnum getCurrentlyFacing() {
    return currentlyFacing;
  }

  public static StateEnum getLastFacing() {
    return lastFacing;
  }
}
