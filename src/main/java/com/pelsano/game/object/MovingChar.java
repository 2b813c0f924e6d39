package com.pelsano.game.object;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.shared.StanceDescriptor;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.ScreenManager;

/**
 * <h1>MovingChar class.</h1>
 * 
 * Includes all methods to be able to render animations and manage walking. Most of the code in this class has currently a hacked-shape. The walking is currently limited to forward movement by modifying its absolute and relative position, but on the map, for later changes.
 * It also includes variables that have not been used so far with the current functionality.
 *
 */
public class MovingChar extends TextureObject {

	/**
	 * Shared by every MovingChar. Each constructor overwrites it for the current resolution, and
	 * getAddedVector hands out this same array.
	 */
	private static int[] addedArray = new int[2];
	private static int ANIM_FULL_LENGTH = 40;
	/**
	 * This is 20 frames. The step counters run from 0 to ANIM_FULL_LENGTH in steps of 2.
	 */
	private static int ANIM_HALF_LENGTH = ANIM_FULL_LENGTH / 2;

	private boolean canWalk;
	private float decreaseFactor;
	private Vector2D destAbsPosition;
	private Vector2D incText;
	private Vector2D oldPos;
	private TextureObject squareBelow = null;

	private TextureAtlas[] textureAtlasArray;

	// texture files: walk2, idle, jump, rotate, dash

	private GameWorld gameWorld;
	private StateEnum currentStance;
	private StateEnum initialStance;
	private Vector2D initialPosition;
	private boolean resetRequested;

	private int doMov;

	private boolean wasStarted;
	private int movIterator;

	private boolean keepWalk;

	private int animIterator;
	private int moveIt;

	private int holdIterator;

	private boolean moveResult;

	/**
	 * Constructor
	 * @param stance The class has a direction attached, UP, LEFT, DOWN, RIGHT. It automatically updates in a cycle by rotating to the left.
	 * @param textureAtlasArray Texture atlas for "walk.pack", "idle.pack", "jump.pack", "rotate.pack", "dash.pack". It is the position at the following references: { 0, 1, 2, 3, 4 }.
	 */
	public MovingChar(StanceDescriptor stance, TextureAtlas[] textureAtlasArray) {
		// Starts with no texture and at world level 1. setStance below loads the first idle frame.
		super(null, stance.getPosition(), true, 1);
		// difference between 2D representation and 3D with
		// 16*16
		// 24*16
		// 32*20
		// hdpi: 24, 13 offr : 50*64 sls: (rel) 56,56
		// xhdpi: 2D: 0, 16 3D: 44, 13 offr: 88*128 sls: (rel) 56,56
		// xxhdpi: 2D: 38, 30 3D: 70, 30 offr: 70, 30 sls:115,115 real: cl12 //
		// ter15
		if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.xxhdpi) {
			// Pixel offsets added to every position from getPositionByLevel. For a resolution
			// outside these three the previous values stay, which are zero if no instance has set
			// them.
			addedArray[0] = 32;
			addedArray[1] = 20;
		} else if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.xhdpi) {
			addedArray[0] = 24;
			addedArray[1] = 16;
		} else if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.hdpi) {
			addedArray[0] = 24;
			addedArray[1] = 13;
		}

		this.textureAtlasArray = textureAtlasArray;
		gameWorld = null;
		currentStance = stance.getStance();
		initialStance = stance.getStance();
		this.initialPosition = new Vector2D(relPos);
		setStance(currentStance);

		resetRequested = false;
		// -1 means no elevator phase is running. 0 is raise, 1 is walk and 2 is lower.
		doMov = -1;

		wasStarted = false;
		movIterator = 0;
		keepWalk = false;
		animIterator = 0;
		moveIt = 0;
		holdIterator = 0;
		// A false value at the start of moveCarAnim skips the action, so it starts as true.
		moveResult = true;
	}

	/**
	 * Shortcut for setting the position once rotated. It ensures unused variables are reset.
	 */
	public void finishRotation() {
		setPosition(relPos, true);
		setStance(initialStance);
	}

	/**
	 * It rotates the object by trying to call the angle cycle of {@link #changeAngle(boolean)}.
	 * @param seq Number of frame.
	 * @param isCW Clockwise or counterclockwise rotation
	 */
	public void rotate(int seq, boolean isCW) {
		changeAngle(isCW);
		updateTexture(textureAtlasArray[3], seq,
				StateEnum.getPreviousStance(currentStance));
	}

	private void updateTexture(TextureAtlas bt, int frame, StateEnum st) {
		StateEnum se = compensateWorld(st);

		// Region names are the compensated stance name plus the frame padded to four digits. Frame
		// 6 of DOWN gives "DOWN0006" and frame 24 gives "DOWN0024"; frames of 100 or more get five
		// digits.
		String s = frame < 10 ? "000" : "00";
		texture = new TextureRegion(bt.findRegion(se.name() + s + frame));
	}
	/**
	 * Reset position. It should attempt to restart the object's position after death, used once again in the game.
	 * Also, until we run into compilation/serialization problems, we should return to the original world if the object has performed any movement.
	 */
	@Override
	public int resetPosition() {
		// The old position and level are captured before they change, so GameWorld can move the
		// entry from its old slot.
		Vector2D oldPos = new Vector2D(relPos);
		int oldLevel = worldLevel;

		// Drops the level shift added by changeOffset during elevator moves.
		worldLevel = worldLevel - worldLevelOffset;
		worldLevelOffset = 0;

		if (currentStance != initialStance) {
			setStance(initialStance);
		}
		if (!relPos.equals(initialPosition)) {

			setPosition(initialPosition, true);
			GameWorld.changeObjectPos(this, oldPos, oldLevel);
		}
		// The next moveCarAnim sees this flag, clears wasStarted and the animation counters, and
		// releases squareBelow.
		resetRequested = true;
		return 0;
	}

	/**
	 * TODO: To see if it has been modified or if the rotation method has been changed.
	 */
	@Override
	public void draw(SpriteBatch e) {
		if (texture != null) {
			e.draw(texture, absPos.x, absPos.y);
		}
	}

	/**
	 * Override of {@link com.pelsano.game.object.TextureObject#getPositionByLevel(Vector2D,
	 * int)}. TODO: could be checked, only if there's no last direction  doesn't initialize, although it is not highly relevant
	 */
	@Override
	protected Vector2D getPositionByLevel(Vector2D s, int i) {
		// Without a world the facing is taken as UP.
		StateEnum se = gameWorld != null ? GameWorld.getLastFacing()
				: StateEnum.UP;
		double rotationAngle = angle + StateEnum.getAngleChange(se);
		Vector2D absCord = ScreenManager
				.getRotationPosition(s.x, s.y, i, rotationAngle);

		absCord.x = absCord.x + addedArray[0];
		absCord.y = absCord.y + addedArray[1];
		return absCord;
	}

	/**
	 * 
	 * It is a constant, where the added variables that adjust to the position are I override them here.
	 */
	@Override
	protected int[] getAddedVector() {
		return addedArray;
	}

	// Fixed velocity and add frames TODO : velocidad: same time, diferent time,
	// different time with speed control , animFrames
	// toAdd TODO: Método: overlap, keepWalk, force no overlap? UNIQUE
	// walk, jump, rotate, dash
	// frames 48, 36, AnimCycle, 12
	/**
	 * Permite el movimiento acelerado.
	 * 
	 * @return true -> Está en medio de la animación
	 * @return false -> Está al final o no hay reconocimiento
	 */
	private boolean increaseMovement(boolean movHere, boolean lastStraight,
			StateEnum last, boolean keepMoving) {
		if (movHere) {
			// TODO: switch
			if (canMoveStraight(lastStraight && last == StateEnum.ELEVATOR) == 0) {
				canWalk = false;
				return false;
			}
			// se incializan las variables
			canWalk = true;
			movIterator = 0;
			// relPos has already advanced in canMoveStraight, so the destination is the new square
			// and incText is 1/40 of the distance per frame.
			angle = calculateAngle(relPos, worldLevel);
			destAbsPosition = getPositionByLevel(relPos, worldLevel);
			moveIt = 0;
			incText = new Vector2D((absPos.x - destAbsPosition.x)
					/ ANIM_FULL_LENGTH, (absPos.y - destAbsPosition.y)
					/ ANIM_FULL_LENGTH);
			// This reads keepWalk from the previous step before it is overwritten below. Either
			// way the step lasts 40 frames, so 40 × incText covers the distance. From 0 it takes
			// 10 frames to reach 20, 20 frames of holdIterator (0 to 40) and 10 frames to reach 40.
			// Continuing from 20 it takes 30 frames of holdIterator (-20 to 40), then 10.
			animIterator = keepWalk ? ANIM_HALF_LENGTH : 0;
			holdIterator = -animIterator;

			this.keepWalk = keepMoving
					&& gameWorld
							.getAvailable(nextSquarePosition(), worldLevel);
		}
		if (moveIt < 1) {// TODO: iterator
			if (animIterator == ANIM_HALF_LENGTH && holdIterator < ANIM_FULL_LENGTH) {
				holdIterator += 2;
			} else {
				animIterator += 2;
			}
			absPos.x -= incText.x; // TODO: cambio de dirección, ver altura
									// dependencia de textura
			absPos.y -= incText.y; // TODO: cambio de dirección a la izquierda
									// o
									// derecha (plantear si más adelante)
			if (keepWalk && animIterator > ANIM_HALF_LENGTH) {
				updateTexture(textureAtlasArray[0], ANIM_HALF_LENGTH,
						currentStance);
			} else {
				updateTexture(textureAtlasArray[0], animIterator, currentStance);
			}
			// moveIt becomes 1, so further calls return false until a new step sets it up again.
			if (animIterator >= ANIM_FULL_LENGTH) {
				animIterator = 0;
				holdIterator = 0;
				moveIt = moveIt + 1;
			}
			return true;
		}

		return false;
	}

	private boolean doJump() {
		animIterator += 2;

		// 40*2/5 = 16 and 40*3/4 = 30. The character rises on frames 2 to 14 and falls on 16 to
		// 28, 7 frames each, so y returns to its start. It holds on 30 to 40, resets at 42 and
		// returns false.
		if (animIterator < ANIM_FULL_LENGTH * 2 / 5) {
			absPos.y -= incText.y;
		} else if (animIterator < ANIM_FULL_LENGTH * 3 / 4) {
			absPos.y += incText.y;
		} else if (animIterator > ANIM_FULL_LENGTH) {
			animIterator = 0;
		}

		updateTexture(textureAtlasArray[2], animIterator, currentStance);

		return animIterator != 0;
	}

	private void beforeJump() {
		destAbsPosition = getPositionByLevel(relPos, worldLevel + 1);
		// 40/5 = 8, so each rising frame covers 1/8 of one level and seven frames reach 7/8.
		incText = new Vector2D(0F, (absPos.y - destAbsPosition.y)
				/ (ANIM_FULL_LENGTH / 5));
		animIterator = 0;
	}

	private void resetAnimIt() {
		animIterator = 0;
		keepWalk = false;
		holdIterator = 0;
	}

	private boolean changeStand() {
		animIterator++;
		// Idle cycle of frames 1 to 28, then 0. It returns true once every 29 calls.
		if (animIterator > 28) {
			animIterator = 0;
		}
		updateTexture(textureAtlasArray[1], animIterator, currentStance);

		return animIterator == 0;

	}

	private void increaseHeightFirstPass() {
		// Determinate next square

		squareBelow = GameWorld.getFromPosition(this, worldLevel - 1);

		// The occupancy value of the next square is used as the number of levels to rise. The
		// player and the square below are both shifted by it.
		int move = gameWorld.getOcupied(nextSquarePosition(), worldLevel);

		angle = calculateAngle(relPos, worldLevel + move);
		destAbsPosition = getPositionByLevel(relPos, worldLevel + move);

		movIterator = 0;

		gameWorld.changePlayerPosAndLevel(this, relPos, move);
		changeOffset(move);

		gameWorld.changePlayerPosAndLevel(squareBelow,
				squareBelow.getPosition(), move);
		squareBelow.changeOffset(move);

		// movIterator is 0 here, so the fixed lowering step is a tenth of the rise, rounded.
		decreaseFactor = Math.round((destAbsPosition.y - absPos.y)
				/ (10 - movIterator));
		
	}

	private boolean decreaseHeight() {
		if (movIterator < 10) {
			// Only the square below goes down; the player keeps its height.
			squareBelow.increaseY(-decreaseFactor);
			movIterator = movIterator + 1;
			return true;
		}
		return false;
	}

	/**
	 * Move any player. Intended as the main method working as an automaton.
	 * 
	 * @param movHere
	 *            True if a movement is issued at the start. If false, it's used
	 *            as a cycle generator
	 * @param lastStraight
	 *            In the input, forward and forward. This variable is for
	 *            including diagonal movement.
	 * @return true When it can keep moving
	 */
	public boolean moveCarAnim(StateEnum forward, boolean movHere,
			boolean lastStraight) {
		boolean doReturn = true;
		// Forces a fresh start after resetPosition.
		if (resetRequested) {
			movHere = true;
			resetRequested = false;
			wasStarted = false;
			gameWorld.resetSquareBelow(squareBelow);
			resetAnimIt();
		}
		// A false result kept from the previous call means the action ended while the square below
		// was still moving. The switch then falls to the default and only squareBelow.moveObject
		// runs until it finishes.
		if (!moveResult) {
			forward = StateEnum.RESTART;
		}
		switch (forward) {
		case MOVE:
			moveResult = pushStraight(movHere, StateEnum.UP, lastStraight);
			break;
		case UP:
			doMov = 1;
			moveResult = walkStraight(movHere, forward, lastStraight);
			break;
		case DOWN:
			moveResult = lightSquare();
			if (!moveResult) {
				// The world square state toggles only once the jump has ended.
				gameWorld.changeStateSquare();
			}
			break;
		case LEFT:
			moveResult = rotateLeft();
			if (moveResult) {
				return doReturn;
			}
			break;
		case RIGHT:
			moveResult = rotateRight();
			if (!moveResult) {
				// RIGHT changes the stance after the rotation frames. rotateLeft changes it before
				// them and plays the frames backwards from 40.
				currentStance = StateEnum.getNextStance(currentStance);
				setStance(currentStance);
			}
			break;
		case STANDING:
			// Returns before the end-of-action block, so idle cycling never resets doMov or
			// wasStarted.
			return changeStand();
		case ELEVATOR:
			moveResult = moveElevator(movHere);
			break;
		default:
			moveResult = false;
		}

		// The action ends only when both it and the square below are done. State is then reset for
		// the next command.
		if ((squareBelow == null || !squareBelow.moveObject()) && !moveResult) {
			doReturn = false;
			doMov = -1;
			wasStarted = false;
			moveResult = true;
		}

		return doReturn;
	}

	private boolean moveElevator(boolean elev) {
		boolean doReturn = false;

		// Según cada estado

		if (!wasStarted) {

			// Si la siguiente puede ser ocupada pasa a ser positivo
			// De lo contrario se niega el siguiente movimiento
			// Increase first

			doMov = canStartMovement() ? 0 : -1;

			if (!canStartMovement()) {
				return doReturn;
			}
			doMov = 0;
			wasStarted = true;
			increaseHeightFirstPass();
		}
		if (doMov == 0) {
			if (increaseHeight()) {
				return true;
			}
			// Forces setup of the walk step on its first frame.
			elev = true;
			doMov = doMov + 1;
		}
		if (doMov == 1) {
			if (walkStraight(elev, StateEnum.ELEVATOR, false)) {
				return true;
			}
			doMov = doMov + 1;
			// decreaseHeight counts its 10 frames from here.
			movIterator = 0;
		}
		if (doMov == 2 && decreaseHeight()) {
			doReturn = true;
		} else {
			// Also reached when lowering ends. This releases the square below and returns false.
			doMov = -1;
			gameWorld.resetSquareBelow(squareBelow);
		}

		return doReturn;
	}

	private boolean lightSquare() {
		if (!wasStarted) {
			doMov = 1;
			wasStarted = true;
			beforeJump();
		}

		return doJump();
	}

	private boolean rotateRight() {
		if (!wasStarted) {
			animIterator = 0;
			wasStarted = true;
		}
		if (animIterator < ANIM_FULL_LENGTH) {
			animIterator += 2;
			updateTexture(textureAtlasArray[3], animIterator, currentStance);
		} else {
			return false;
		}
		return true;
	}

	private boolean rotateLeft() {
		if (!wasStarted) {
			currentStance = StateEnum.getPreviousStance(currentStance);
			setStance(currentStance);
			animIterator = ANIM_FULL_LENGTH;
			wasStarted = true;
		}
		if (animIterator > 0) {
			animIterator -= 2;
			updateTexture(textureAtlasArray[3], animIterator, currentStance);
		} else {
			return false;
		}
		return true;
	}

	// Use 16*16 size for character movement

	private boolean increaseHeight() {
		if (movIterator < 10) {
			// TODO: Necesidad para el movimiento por casillas?
			float toAdd = Math.round((destAbsPosition.y - absPos.y)
					/ (10 - movIterator));

			// Each frame covers an equal share of what remains, and the tenth frame covers all of
			// it, so rounding never accumulates. For 95 px the steps are 10, 9, 10, 9, 10, 9, 10,
			// 9, 10, 9.
			absPos.y += toAdd;
			// The square below rises by the same amount so both stay together.
			squareBelow.increaseY(toAdd);
			movIterator = movIterator + 1;
			return true;
		}
		// Cleared for the next phase.
		movIterator = 0;
		return false;
	}

	private Vector2D nextSquarePosition() {
		return nextSquarePosition(currentStance);
	}

	private boolean canStartMovement() {
		// A nonzero occupancy is required to start. The same value becomes the level change in
		// increaseHeightFirstPass.
		return gameWorld.getOcupied(nextSquarePosition(), worldLevel) != 0;
	}

	private int canPushStraight(boolean lastStraight) {
		int doReturn = 0;
		// oldPos is kept for the GameWorld update made after the animation for UP and LEFT.
		oldPos = new Vector2D(relPos);
		Vector2D nextPos = nextSquarePosition();
		if (lastStraight || GameWorld.getPushAvailable(nextPos, worldLevel)) {
			squareBelow = GameWorld
					.getFromPosition(nextPos, worldLevel);
			// relPos changes only if the pushed square can move.
			if (squareBelow.canMoveForward(currentStance, ANIM_FULL_LENGTH, 0)) {
				relPos = nextPos;

				// In the compensated direction, DOWN and RIGHT update the world map at the start
				// of the step. UP and LEFT do it when the step ends, in pushStraight or
				// walkStraight.
				if (compensateWorld(currentStance) == StateEnum.DOWN
						|| compensateWorld(currentStance) == StateEnum.RIGHT) {
					GameWorld.changeObjectPos(this, oldPos, worldLevel);
				}
				doReturn = 1;
			}
		}

		return doReturn;
	}

	private boolean pushMovement(boolean movHere, boolean lastStraight,
			StateEnum last, boolean keepMoving) {
		if (movHere) {
			// TODO: switch
			if (canPushStraight(lastStraight && last == StateEnum.ELEVATOR) == 0) {
				canWalk = false;
				return false;
			}
			// se incializan las variables
			canWalk = true;
			movIterator = 0;
			angle = calculateAngle(relPos, worldLevel);
			destAbsPosition = getPositionByLevel(relPos, worldLevel);
			moveIt = 0;
			incText = new Vector2D((absPos.x - destAbsPosition.x)
					/ ANIM_FULL_LENGTH, (absPos.y - destAbsPosition.y)
					/ ANIM_FULL_LENGTH);
			animIterator = keepWalk ? ANIM_HALF_LENGTH : 0;
			holdIterator = -animIterator;

			this.keepWalk = keepMoving
					&& gameWorld
							.getAvailable(nextSquarePosition(), worldLevel);
		}
		if (moveIt < 1) {
			if (animIterator == ANIM_HALF_LENGTH && holdIterator < ANIM_FULL_LENGTH) {
				holdIterator += 2;
			} else {
				animIterator += 2;
			}
			absPos.x -= incText.x; // TODO: Dirección, ver altura dependencia de
									// textura
			absPos.y -= incText.y; // TODO: Dirección izquierda o derecha (mirar
									// más adelante)
			if (keepWalk && animIterator > ANIM_HALF_LENGTH) { // TODO: Chequear
																// animación
																// 8 y 25
				updateTexture(textureAtlasArray[4], ANIM_HALF_LENGTH,
						currentStance);
			} else {

				updateTexture(textureAtlasArray[4], animIterator, currentStance);
			}
			if (animIterator >= ANIM_FULL_LENGTH) {
				animIterator = 0;
				holdIterator = 0;
				moveIt = moveIt + 1;
			}
			return true;

		}

		return false;
	}

	private boolean pushStraight(boolean movHere, StateEnum last,
			boolean lastStraight) {
		boolean state = pushMovement(movHere, false, last, lastStraight);

		// canWalk limits the end-of-step update to steps that actually started.
		if (!state
				&& (compensateWorld(currentStance) == StateEnum.UP || compensateWorld(currentStance) == StateEnum.LEFT) // TODO:
																									// INVERSO!!!
																									// CHECK
																									// MEJOR!!
				&& canWalk) {
			GameWorld.changeObjectPos(this, oldPos, worldLevel);
		}
		return state;
	}

	private boolean walkStraight(boolean movHere, StateEnum last,
			boolean lastStraight) {
		boolean state = increaseMovement(movHere, false, last, lastStraight);

		if (!state
				&& (compensateWorld(currentStance) == StateEnum.UP || compensateWorld(currentStance) == StateEnum.LEFT) // TODO:
																									// INVERSO!!!
																									// CHECK
																									// MEJOR!!
				&& canWalk) {
			GameWorld.changeObjectPos(this, oldPos, worldLevel);
		}
		return state;
	}

	private int canMoveStraight(boolean lastStraight) {
		int doReturn = 0;
		oldPos = new Vector2D(relPos);
		Vector2D nextPos = nextSquarePosition();
		if (!lastStraight
				&& !gameWorld.getAvailable(nextPos, worldLevel))
		{
			return doReturn;
		}

		// TODO: Review why there's no x and y added
		// Upper and right-left? The .changeObject method should be checked, I
		// think it works with one direction at a time
		relPos = nextPos;

		if (compensateWorld(currentStance) == StateEnum.DOWN
				|| compensateWorld(currentStance) == StateEnum.RIGHT) {
			GameWorld.changeObjectPos(this, oldPos, worldLevel);
		}

		doReturn = 1;

		return doReturn;
	}

	private void setStance(StateEnum move) {
		this.currentStance = move;
		// Any stance change resets the texture to idle frame 0.
		updateTexture(textureAtlasArray[1], 0, this.currentStance);
	}

	/**
	 * Set the game world. Should be a custom one if it's used with the rotating
	 * world. It is mandatory to be called.
	 */
	public void setWorld(GameWorld gameWorld) {
		// Must be called before moveCarAnim, which uses gameWorld without a null check.
		this.gameWorld = gameWorld;
	}

	@Override
	public void dispose() {
	}
}
