/*
 * Callbacks the game core calls on its host for photo upload, input checks, user identity and auth
 * type, screen-name tracking and music playback.
 */
package com.pelsano.game.startup;

import com.badlogic.gdx.files.FileHandle;

public interface ActionResolver {

   void uploadPhoto(String filePath, String description);

   public boolean canHandleInput();

   void setUserId(String userKey, String title);

   public int getAuthType();
   public String getUserId_2();

   public void setTrackerScreenName(String screenName);
   public void playMusic(FileHandle musicFile);
}
