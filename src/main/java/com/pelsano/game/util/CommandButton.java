/*
 * A scene2d button bound to one command state, whose look comes from
 * ScreenManager.createButtonSkin. It records whether it is active, whether it was dragged, and the
 * CommandRectangle it last belonged to, so forceReorganize can tidy that rectangle exactly once.
 * setRunActive shows the running look by copying the stored style and using its pressed image as
 * the resting one.
 */
package com.pelsano.game.util;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.pelsano.game.object.CommandRectangle;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;

public class CommandButton extends Button{

  private final StateEnum command;
  private boolean isActive;
  /**
   * Base style captured at construction; setRunActive always copies from it rather than from the
   * current style.
   */
  private ButtonStyle currentStyle;
  private boolean wasDragged;
  private CommandRectangle lastCommandRectangle;
  
  public CommandButton(StateEnum command, Skin skin) {
      super(ScreenManager.createButtonSkin(skin, command));
      this.command = command;
      isActive = false;
      // Without a skin, the style is cleared and currentStyle stays null, so setRunActive needs a
      // button built with a skin, since it copies currentStyle.
      if(skin == null){
        currentStyle = null;
        setStyle(null);
      }
      else{
        currentStyle = new ButtonStyle(getStyle());
      }
      wasDragged = false;
      lastCommandRectangle = null;
  }
  
  public Vector2D getCenter(){
    return new Vector2D(getX() + getWidth()/2, getY() + getHeight()/2);
  }
  
  /**
   * Drops trailing null entries, reorganizes the rectangle, then forgets it, so a second call does
   * nothing until a new rectangle is set.
   */
  public void forceReorganize(){
    if(lastCommandRectangle != null){
      lastCommandRectangle.removeLastNulls();
      lastCommandRectangle.reorganize();
      lastCommandRectangle = null;
    }
  }
  
  public CommandRectangle getLastCommandRectangle(){
    return lastCommandRectangle;
  }
  
  public void setLastCommandRectangle(CommandRectangle commandRectangle){
    this.lastCommandRectangle = commandRectangle;
  }
  
  public boolean getWasDragged(){
    return wasDragged;
  }
  
  public void setWasDragged(boolean wasDragged){
    this.wasDragged = wasDragged;
  }
  
  public void dispose(){
    currentStyle = null;
  }
  
  public boolean isActive(){
    return isActive;
  }
  
  public void setIsActive(boolean isActive){
    this.isActive = isActive;
  }
  
  public StateEnum getCommand(){
    return command;
  }
  
  public void setRunActive(boolean active) {
    // Building from the base style each time means passing false restores the normal look instead
    // of keeping an earlier swap.
    ButtonStyle newStyle = new ButtonStyle(currentStyle);
    if(active){
      newStyle.up = currentStyle.down;
    }
    setStyle(newStyle);
  }
}
