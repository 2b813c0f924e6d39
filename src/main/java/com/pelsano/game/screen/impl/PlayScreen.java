/*
 * Single-player playing screen built on BasePlayingScreen. The constructor sets activeFlags to 2
 * and calls startScreen, which clears the stage, resets any previous action list, creates a fresh
 * ActionList and GameWorld, places the info, run, return, restart and mars buttons along the top
 * and then calls createLevel. The run button's listener starts a run when the touch is released;
 * update handles input every frame and moves players only once a game world exists.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.pelsano.game.object.ActionList;
import com.pelsano.game.screen.BasePlayingScreen;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.util.CommandButton;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.LoadingStateEnum;
import com.pelsano.game.util.ScreenManager;

public class PlayScreen extends BasePlayingScreen {

	public PlayScreen(ScreenManager screenManager, int level) {
		super(screenManager,level);
		activeFlags = 2;
		startScreen();
	}

	private void startScreen() {
		// Always removes the first actor, because each removal shrinks the actor array and an
		// index loop would skip entries.
		while(stage.getActors().size > 0){
			stage.getActors().get(0).remove();
		}
		// Resets the old list's commands before it is replaced.
		if(actionList != null){
			actionList.resetCommands();
		}
		actionList = new ActionList();
		gameWorld = new GameWorld(gameBatch);
		createAllActors();
	}
	
	private void addRunListener(final CommandButton inputButton){
		inputButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	// A touch is refused (false, so no touchUp follows) unless the level is READY, not
            	// over, no stop is pending and nothing is hovering.
            	if(loadingState == LoadingStateEnum.READY && 
        			!isOver && !stopRequested && !isHovering){
        			wasButtonPressed = true;
        		} else {
        			return false;
        		}
        		// An inactive button returns true so touchUp fires and starts a run; an active one
        		// only requests a stop and returns false, so no new run starts.
        		if(!inputButton.isActive()){
        			return true;
        		}
                stopRequested = true;
                inputButton.setRunActive(false);
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	// Starting a run uses up a try, resets the colours and all player positions, then
            	// starts the action list and movement.
            	decreaseAvailableTries();
				resetToYellow();
            	gameWorld.resetAllPlayersPosition(false);
        		actionList.startRun();
        		inputButton.setRunActive(true);
        		inputButton.setIsActive(true);
        		
        		startMoving();
                
            }
        });
	}
	

	private void createAllActors(){
		
		CommandButton infoButton = new CommandButton(StateEnum.INFOT, buttonSkin);
		addInfoListener(infoButton);
		// The run button sits at the top-right edge with the info button one width to its left;
		// return and restart sit at the top-left in the same way.
		infoButton.setPosition(w - infoButton.getWidth() * 2.2f, h - infoButton.getHeight() * 1.1f);
		stage.addActor(infoButton);
		
		runButton = new CommandButton(StateEnum.RUN, buttonSkin);
		addRunListener(runButton);
		runButton.setPosition(w - runButton.getWidth() * 1.1f, h - runButton.getHeight() * 1.1f);
		stage.addActor(runButton);
		
		Button returnButton = new CommandButton(StateEnum.RETURN, buttonSkin);
		addReturnListener(returnButton);
		returnButton.setPosition(returnButton.getWidth() * 0.1f, h - returnButton.getHeight() * 1.1f);
		stage.addActor(returnButton);
		
		Button restartButton = new CommandButton(StateEnum.RESTART, buttonSkin);
		addResetListener(restartButton);
		restartButton.setPosition(restartButton.getWidth() * 1.2f, h - restartButton.getHeight() * 1.1f);
		stage.addActor(restartButton);
		
		marsButton.setPosition(w - marsButton.getWidth() * 1.5f, h - marsButton.getHeight() * 3.5f);
		stage.addActor(marsButton);
		createLevel();
	}
	
	protected void update(float dt) {
		
		handleInput();
		if(gameWorld != null){
			handleMovement(dt);
		}
	}
}
