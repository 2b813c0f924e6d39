/*
 * Starts the game in a 1280x720 desktop window and acts as its ActionResolver, where platform
 * services come down to console prints, a stored user id and looping music. main sets production
 * or development mode from the first argument before GameMain is built, so GameMain.isProd already
 * holds its value when GameMain is constructed.
 */
package com.pelsano.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.pelsano.game.startup.ActionResolver;
import com.pelsano.game.startup.GameMain;

/**
 * Desktop start and the desktop side of ActionResolver. The argument "dev" starts the development
 * mode: level select first and the local server.
 */
public class DesktopLauncher implements ActionResolver {
	/**
	 * Empty until setUserId runs, so getUserId_2 returns "" before any sign-in.
	 */
	private String userId = "";

	public static void main(String[] args) {
		// Only an exact first argument "dev" turns production off; no arguments, or any other
		// word, leave isProd true.
		GameMain.isProd = !(args.length > 0 && args[0].equals("dev"));
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new GameMain(new DesktopLauncher()), config);
	}

	@Override
	public void uploadPhoto(String filePath, String description) {
		System.out.println("Upload photo: " + filePath + ", caption: " + description);
	}

	@Override
	public boolean canHandleInput() {
		return true;
	}

	@Override
	public void setUserId(String id, String appVersion) {
		userId = id;
	}

	@Override
	public int getAuthType() {
		// Fixed at 1 on the desktop, whatever user id is stored.
		return 1;
	}

	@Override
	public String getUserId_2() {
		return userId;
	}

	@Override
	public void setTrackerScreenName(String screenName) {
	}

	@Override
	public void playMusic(FileHandle fileHandle) {
		System.out.println("Music: " + fileHandle);
		// A new Music is opened on each call and no reference to it is kept here.
		Music music = Gdx.audio.newMusic(fileHandle);
		music.setLooping(true);
		music.play();
	}
}
