/*
 * Shows a background image and a horizontal row of level-batch buttons, one per entry from
 * StringLocalHolder.getStringMainSquare(i, 0) until it returns null, and lets the player slide
 * that row by dragging. The constructor loads the textures and builds the buttons through
 * createLevelButtons, then adds a stage-wide drag listener that shifts every button by a fixed
 * step, with isInsideBounds limiting how far the row can travel. Releasing a touch inside a button
 * stores its zero-based index as the current level batch and opens the level select screen; Enter
 * or Back returns to the main screen.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.StringLocalHolder;

import java.util.ArrayList;
import java.util.List;

public class MainSelectScreen extends FatherScreen {

	private List<TextButton> textButtonList;
	
	private Texture splashScreen;
	/**
	 * Half the first button's width, computed on the first bounds check; 0 means it has not been
	 * computed yet.
	 */
	private float rectSize = 0;
	private float dragStep = 50;
	
	public MainSelectScreen(ScreenManager screenManager) {
		super(screenManager);
		// Turns the divisor 50 into a pixel step of a fiftieth of the screen width, e.g. w = 1000
		// gives 20 pixels per shift.
		dragStep = w / dragStep;
		textButtonList = new ArrayList<TextButton>();
		
        splashScreen = new Texture("backg.jpg");
		TextureAtlas buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()+"rectg.pack");

		Skin buttonSkin = new Skin(buttonsAtlas);
		addDisposable(splashScreen,buttonsAtlas);
		createLevelButtons(buttonSkin);
		
		stage.addListener(new InputListener(){

			// X of the touch-down or of the last drag point that actually moved the row, so drag
			// distance is measured from there.
			float lastX;
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				lastX = x;
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {

				float addedX;
				// Only the direction is taken from the finger; the row always moves by exactly
				// dragStep, never by the real drag distance.
				if(x > lastX){
					addedX = dragStep;
				} else {
					addedX = -dragStep;
				}
				// With a 20-pixel step, dragging from 100 to 115 does nothing, while dragging to
				// 125 moves the row by +20 and resets lastX to 125; if the bounds check refuses,
				// lastX is left unchanged.
				if(Math.abs(x - lastX) > dragStep){
					if(isInsideBounds(addedX)){
						for (int i=0;i<textButtonList.size();i++) {
							TextButton worldButton = textButtonList.get(i);
					        worldButton.setPosition(worldButton.getX() + addedX,worldButton.getY());
						}
						lastX = x;
					
					}
				}	
				
			}});
	}
	
	/**
	 * Permits a shift only if the first button stays at or left of w/2 - rectSize (the x at which
	 * a button is centred) and the last button stays at or right of it, so the row stops once the
	 * first or the last button is centred. Expects at least one button in the list.
	 */
	private boolean isInsideBounds(float addedX){
		if(rectSize == 0){
			rectSize = (textButtonList.get(0).getWidth() / 2);
		}
		return textButtonList.get(0).getX() + addedX <= (w / 2) - rectSize
				&& textButtonList.get(textButtonList.size() - 1).getX() + addedX >= (w / 2) - rectSize;
	}

	private void adjustTextStyle(TextButtonStyle textStyle, float rectHeight) {
		// Lowers the label by half the button height plus h/24 in the up, checked and pressed
		// states, so the text sits below the button image.
		textStyle.unpressedOffsetY = -rectHeight / 2 - h / 24;
		textStyle.checkedOffsetY = textStyle.unpressedOffsetY;
		textStyle.pressedOffsetY = textStyle.unpressedOffsetY;
	}
	
	private void createLevelButtons(Skin buttonSkin) {
		
		// The first button is centred horizontally at 20% of the height; each later one goes w/3
		// further right, off to the side until the row is dragged.
		Vector2 initialPosition = new Vector2(w/2, h * 0.2f);
		
		for(int i=1;StringLocalHolder.getStringMainSquare(i,0) != null;i++){
	        // Zero-based index handed to setCurrentLevelBatch, while the string lookup counts from
	        // 1.
	        final int listenerEntry = i-1;
			TextButtonStyle textStyle = new TextButtonStyle(null, null, null, generateFont(96));
			// Entries 1 and 2 use their own drawables; entry 3 and later reuse drawable 1.
			textStyle.up = buttonSkin.getDrawable("latinhas" + (i < 3 ? i : 1));
			final TextButton worldButton = new TextButton("", textStyle);
	        worldButton.setText(StringLocalHolder.getStringMainSquare(i,0));
	        // Runs after setText so the button height used for the offset includes the text.
	        adjustTextStyle(textStyle, worldButton.getHeight());
	        
	        // Only the first button raises the shared y by half its height; later buttons keep
	        // that same y.
	        if(i == 1) {
        		initialPosition.y += worldButton.getHeight() / 2; 
	        }
	        worldButton.setPosition(Math.round(initialPosition.x - worldButton.getWidth() / 2), Math.round(initialPosition.y));
	        initialPosition.x += w/3;
	        
	        worldButton.addListener(new InputListener() {
				private final int it = listenerEntry;
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                	// Acts only when the release falls inside the button's own bounds, so a touch
                	// that slides off before release selects nothing.
                	if (x > 0 && x < worldButton.getWidth() && y > 0
                			&& y < worldButton.getHeight()) {
                		screenManager.setCurrentLevelBatch(it);
                		screenManager.setLevelSelectScreen(screen);
                    }
                }
            });
	        
	        stage.addActor(worldButton);
	        textButtonList.add(worldButton);
	    }
		
		TextButtonStyle helperStyle = new TextButtonStyle(null, null, null, generateFont(64));
	    TextButton loadingButton = new TextButton("Loading...", helperStyle);
	    loadingButton.setPosition(w / 2 - loadingButton.getWidth() / 2, h / 2 - loadingButton.getHeight());
	    
	    TextButton loveButton = new TextButton("Spread the love for this app :)\nMore levels when we reach 1000 downloads", helperStyle);
	    loveButton.setPosition(w / 2 - loveButton.getWidth() / 2, 0);
	    stage.addActor(loveButton);
	}
	@Override
	public void render(float delta) {
		// Advances the asset manager's loading each frame and prints the progress while loading is
		// unfinished.
		if(!screenManager.getManager().update()){
			System.out.println("Progress: " + screenManager.getManager().getProgress());
		}
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		gameBatch.setColor(1,1,1,1);
		gameBatch.setProjectionMatrix(gameCam.combined);
		gameBatch.begin();
		gameBatch.draw(splashScreen, 0, 0, w, h);
		gameBatch.end();
		stage.draw();
		
		// Checked after drawing, so the last frame is still drawn before the switch to the main
		// screen.
		if (Gdx.input.isKeyJustPressed(Keys.ENTER) || 
        		Gdx.input.isKeyJustPressed(Keys.BACK)) {
			screenManager.setMainScreen(screen);
			return;
        }
	}
	@Override
	public void handleFacebookResult(boolean successful) {
		
	}
}
