package com.pelsano.game.object;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.ScreenManager;

/**
 * Special Square class. A square that can be switched between two states.
 *
 */
public class SpecialSquare extends Square {
	private boolean activated;
	private final TextureAtlas squareAtlas;

	
	/**
	 * Constructor.
	 * @param pos Represents the position in the relative position
	 */
	public SpecialSquare(Vector2D pos) {
		super(null, pos, true, 1);

		squareAtlas = new TextureAtlas(ScreenManager.getDefaultPath() + "squares.pack");
		activated = true;
		// activated starts true, so this flip leaves the square inactive with its texture loaded.
		changeActivated();
	}

	/**
	 * @return true if it is in an active state
	 */
	public boolean isActivated() {
		return activated;
	}
	
	/**
	 * Consists of changing the activation state variable, activation, and redrawing. 
	 */
	public void changeActivated() {
		activated = !activated;
		
		updateTexture(null);
	}

	@Override
	public void dispose() {
		squareAtlas.dispose();
	}

	@Override
	protected void updateTexture(TextureRegion rt) {
		String anim;

		// The name is "1x1" plus animIt padded to four digits, plus "g" when activated or "y"
		// otherwise; animIt 7 while inactive gives "1x10007y". animIt is static, so every special
		// square shows the same frame. The argument is ignored.
		anim = animIt < 10 ? "1x1000" : "1x100";
		anim += animIt;
		anim += activated ? "g" : "y";

		texture = new TextureRegion(squareAtlas.findRegion(anim));
	}
	

}
