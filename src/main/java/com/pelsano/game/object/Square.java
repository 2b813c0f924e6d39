package com.pelsano.game.object;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.shared.Vector2D;

/**
 * <h1>Square class.</h1>
 * The Square class is one of the extended classes of {@link TextureObject}.
 * Used for setting up a non-playable entity.
 * 
 */
public class Square extends TextureObject {

	final private static int[] addedVector = { 0, 0 };
	private Vector2D ini = null;
	/**
	 * Shared by all squares and set through setAnimIt.
	 */
	protected static int animIt = 0;

	/**
	 * Constructor.
	 * @param tr Texture Region that is drawn
	 * @param pos Position where the class is centered.
	 * @param solid True if it is solid.
	 * @param worldLevel World level
	 */
	public Square(TextureRegion tr, Vector2D pos, boolean solid, int worldLevel) {
		super(tr, pos, solid, worldLevel);
		setPosition(pos, true);
	}

	@Override
	public void dispose() {
	}

	@Override
	protected int[] getAddedVector() {
		return addedVector;
	}

	protected void updateTexture(TextureRegion rt) {
		this.texture = rt;
	}
	/**
	 * Executes a rotation and updates the texture with {@link #updateTexture(TextureRegion)}.
	 * @param st Texture Region that changes with frame.
	 * @param isCW Clockwise or counterclockwise rotation.
	 */
	public void rotate(TextureRegion st, boolean isCW) {
		changeAngle(isCW);
		updateTexture(st);
	}

	/**
	 * Set the position and redraw it to a specific region.
	 * @param st Texture Region that changes with frame
	 */
	public void finishRotation(TextureRegion st) {
		setPosition(relPos, true);
		updateTexture(st);
	}

	/**
	 * Method for moving the cube to a given height.
	 * @param toAdd New Y position, which will be restored using {@link #decreasePosition()}.
	 */
	public void setHighPosition(int toAdd) {
		// ini must be set here before decreasePosition is called, since that reads ini.y and
		// throws NullPointerException otherwise.
		ini = new Vector2D(absPos);
		absPos.y = toAdd;

	}
	/**
	 * It returns it to its initial position in case it has changed and sends false when it performs this action.
	 * @return true If it goes to its initial position by checking the Y coordinate.
	 */
	public boolean decreasePosition() {
		// Drops 50 px per call and snaps via setPosition once at or below the start. From ini.y
		// 180 and toAdd 300, the calls at 250, 200 and 150 return true, and the next call snaps
		// and returns false.
		if (absPos.y > ini.y) {
			absPos.y -= 50;
		} else {
			setPosition(getInitialPosition(), true);
			return false;
		}

		return true;
	}
	
	/**
	 * Change to the current iteration, for consulting the same value on Special Squares
	 * @param toSet Current iteration.
	 */
	public static void setAnimIt(int toSet) {
		animIt = toSet;
	}


}
