/*
 * Holds every square of a level, keeps the special squares in a separate list, and drives their
 * shared rotation animation. A single texture frame from the resolution-specific atlas is chosen
 * by the world's animation counter and handed to all squares. The constructor reads
 * ScreenManager's static default path, so a ScreenManager must exist first.
 */
package com.pelsano.game.util;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelsano.game.object.SpecialSquare;
import com.pelsano.game.object.Square;
import com.pelsano.game.shared.Vector2D;

import java.util.ArrayList;
import java.util.List;

public class SquareManager {
	
	private final GameWorld gameWorld;
	private final List<Square> squareList;
	private final List<SpecialSquare> specialList;
	private final TextureAtlas squareAtlas;
	
	private TextureRegion currentTexture;
	
	public SquareManager(GameWorld gameWorld) {
		this.gameWorld = gameWorld;
		squareList = new ArrayList<Square>();
		specialList = new ArrayList<SpecialSquare>();
		
		squareAtlas = new TextureAtlas(ScreenManager.getDefaultPath() + "squares.pack");
		updateCurrentTexture(gameWorld.getAnimIterator());
	}
	
	public TextureRegion getTexture() { return currentTexture; }
	
	public void add(Square square) {
		if(square instanceof SpecialSquare) { 
			specialList.add((SpecialSquare) square);
		}
		squareList.add(square);
	}
	
	/**
	 * Turns off every activated special square, using changeActivated as a toggle.
	 */
	public void resetToYellow() {
		for (SpecialSquare tempSquare : specialList) {
			if(tempSquare.isActivated()) {
				tempSquare.changeActivated();
			}
		}
	}
	
	/**
	 * True when the list is empty.
	 */
	public boolean allGreen() {
		for (SpecialSquare tempSquare : specialList) {
			if(!tempSquare.isActivated()) {
				return false;
			}
		}
		
		return true;
	}
	
	public void rotate(boolean rotateRight) {
		int animIt = gameWorld.getAnimIterator();
		boolean isFlipped;
		
		// Past 20 the frames play backwards mirrored: counter 25 shows frame 15 flipped.
		if(animIt > 20) {
			isFlipped = true;
			updateCurrentTexture(40 - animIt);
		} else {
			isFlipped = false;
			updateCurrentTexture(animIt);
		}
		
		for (Square square : squareList) {
			square.rotate(currentTexture, rotateRight);
			square.setFlipped(isFlipped);
		}
	}
	
	public void finishRotation() {
		updateCurrentTexture(0);
		
		for (Square square : squareList) {
			square.finishRotation(currentTexture);
		}
	}
	
	private void updateCurrentTexture(int it) {
		// Pads the frame number to four digits: 7 gives "1x10007" and 15 gives "1x10015".
		if (it < 10) 	{ currentTexture = new TextureRegion( squareAtlas.findRegion("1x1000"+it) ); } 
		else 			{ currentTexture = new TextureRegion( squareAtlas.findRegion("1x100"+it) ); }
		// The frame index is also stored statically on Square, so it is shared by all squares.
		Square.setAnimIt(it);
	}
	
	public void dispose() {
		squareAtlas.dispose();
		
		for (Square square : squareList) { square.dispose(); }
	}
	
	public Square createSquare(Vector2D pos, int level) {
		// Added only to squareList, so the new square never counts toward allGreen or
		// resetToYellow.
		Square addedTO = new Square(currentTexture, pos, true, level);
		squareList.add(addedTO);
		
		return addedTO;
	}
}
