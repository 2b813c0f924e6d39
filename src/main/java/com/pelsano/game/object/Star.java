package com.pelsano.game.object;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.ScreenManager;

/**
 * Star class. A rotating and selectable star. Its main function is to be final
 * of level.
 * 
 */
public class Star extends TextureObject {
	/**
	 * These are static, so the last constructed star sets the offsets for all stars.
	 * getAddedVector returns a new array on each call.
	 */
	private static int addedX, addedY;

	private static int INITIAL_IT = 38;
	private boolean activated;

	private boolean isLoaded;

	private int lastIt;

	private StateEnum currentStance;

	private StateEnum initialStance;

	private TextureAtlas[] starAtlas;

	/**
	 * Star.
	 * 
	 * @param pixelPosition
	 *            Position to appear.
	 */
	public Star(Vector2D pixelPosition, int worldLevel, TextureAtlas[] starAtlas) {
		super(null, pixelPosition, false, worldLevel);
		this.starAtlas = starAtlas;

		// xxhdpi: 2D: 0, 16 3D: 56, 13 offr: 88*128 sls: 115,115
		activated = false;
		isLoaded = false;

		if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.xxhdpi) {
			addedX = 70;
			addedY = 30;
		} else if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.xhdpi) {
			addedX = 44;
			addedY = 13;
		} else if (ScreenManager.getResolution() == ScreenManager.ResolutionEnum.hdpi) {
			addedX = 24;
			addedY = 13;
		}

		currentStance = StateEnum.DOWN;
		initialStance = currentStance;

		// Frame 38 from atlas 1, which holds the loading frames.
		updateTexture(INITIAL_IT, 1);
	}

	private void updateTexture(int frame, int atlasIndex) {
		lastIt = frame;

		StateEnum se = compensateWorld(currentStance);

		String s = frame < 10 ? "000" + frame : "00" + frame;
		// The compensated stance name plus a four-digit frame, such as "DOWN0038".
		texture = new TextureRegion(starAtlas[atlasIndex].findRegion(se.name() + s));
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(SpriteBatch e) {
		// An activated star is not drawn.
		if (texture != null && !activated) {
			e.draw(texture, absPos.x, absPos.y);
		}
	}
	/**
	 * Executes the rotation. Usual rotation method already used in other objects
	 * {@link #idleRotate()}.
	 * 
	 * @param frame
	 *            Current frame
	 * @param isCW
	 *            Clockwise rotation
	 */
	public void rotate(int frame, boolean isCW) {
		// Starting a rotation ends any loading animation.
		isLoaded = true;
		changeAngle(isCW);
		updateTexture(frame, 0);
	}

	/**
	 * Sets the position for the update.
	 */
	public void finishRotation() {
		setPosition(relPos, true);
		currentStance = initialStance;
		updateTexture(INITIAL_IT, 0);
	}

	/**
	 * Constant rotation. Plays the loading animation until the star is loaded.
	 */
	public void idleRotate() {
		if (isLoaded) {

			lastIt += 2;

			// Frames 0 to 38 in steps of 2, giving 20 frames per stance. At 40 the stance advances
			// and the count restarts at 0.
			if (lastIt > INITIAL_IT) {
				currentStance = StateEnum.getNextStance(currentStance);
				lastIt = 0;
			}

			updateTexture(lastIt, 0);

		} else {
			loading();
		}
	}

	private void loading() {
		// Counts down from 38, one frame per call. On reaching 0 the star is loaded, restarts at
		// 38 and switches to atlas 0. Values below 0 also restart at 38.
		lastIt--;

		if (lastIt == 0) {
			isLoaded = true;
			lastIt = INITIAL_IT;
		} else if (lastIt < 0) {
			lastIt = INITIAL_IT;
		}

		updateTexture(lastIt, isLoaded ? 0 : 1);
	}

	@Override
	protected int[] getAddedVector() {
		// difference between 2D representation and 3D with
		// 16*16
		// 24*16
		// hdpi: 24, 13 offr : 50*64 sls: (rel) 56,56
		// xhdpi: 2D: 0, 16 3D: 38, 13 offr: 88*128 sls: (rel) 56,56
		// xxhdpi: 2D: 38, 30 3D: 70, 30 offr: 115*115 sls:56,56

		return new int[] { addedX, addedY };
	}

	/**
	 * State of the star. The star is not drawn while it is activated.
	 * @return true Activated.
	 */
	public boolean isActivated() {
		return activated;
	}

	/**
	 * Set the activated variable.
	 * @param activated Value of the variable.
	 */
	public void setActivated(boolean activated) {
		this.activated = activated;
	}

}
