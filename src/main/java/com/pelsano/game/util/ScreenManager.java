/*
 * Loads and merges level progress, holds the display-dependent layout constants, caches fonts and
 * switches between screens. The constructor picks a resolution bucket from the screen width and
 * sets the static path and tile sizes. It then either asks the server for saved games, whose reply
 * comes back through handleCall, or loads progress locally; both paths end in loadFromText.
 * Progress lives in three maps: levelMap from the bundled file, enabledMap from local preferences
 * and restMap from the server. compareMaps merges them so both sides keep the higher state and
 * move count. The static fields are written by the constructor, so it must run before the static
 * getters or SquareManager are used.
 */
package com.pelsano.game.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.pelsano.game.facebook.FacebookHolder;
import com.pelsano.game.screen.WebCallerInterface;
import com.pelsano.game.screen.impl.LevelCompletedScreen;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.MainScreen;
import com.pelsano.game.screen.impl.MainSelectScreen;
import com.pelsano.game.screen.impl.MultiPlayScreen;
import com.pelsano.game.screen.impl.MultiplayerLobbyScreen;
import com.pelsano.game.screen.impl.PlayScreen;
import com.pelsano.game.screen.impl.TutorialScreen;
import com.pelsano.game.screen.impl.TutorialScreenInitial;
import com.pelsano.game.server.WebCaller;
import com.pelsano.game.shared.GameCommandEnum;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.LevelContainer;
import com.pelsano.game.shared.MessageEnum;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.pelsano.game.startup.GameMain;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ScreenManager implements WebCallerInterface {

	private static String defaultPath;
	
	private static Vector2D squareDim;
	/**
	 * Vertical scale applied to tile height in the projection and rotation math.
	 */
	private static float squareCompensation = .62f;
	
	/**
	 * Grid centre used as the rotation pivot; stays (1,1) until setMidVec is called.
	 */
	private static Vector2D midVec = new Vector2D(1, 1);
	
	/**
	 * Pixel offsets added to every projected position; baseX is derived from baseY in the
	 * constructor.
	 */
	private static float baseX;
	private static float baseY;
	
	public static enum ResolutionEnum {
		hdpi, xhdpi, xxhdpi
	}
	
	private final GameMain gameMain;
	private final SpriteBatch batch;
	private final Preferences prefs;
	private final AssetManager manager;
	private Map<Integer, BitmapFont> fontMap;
	
	private ObjectMapper objectMapper;
	
	private static final String LEVEL_STRING = "level=";
	private static ResolutionEnum resolution;
	
	private Map<Integer, LevelContainer> levelMap;
	private Map<Integer, LevelContainer> enabledMap;
	private Map<Integer, LevelContainer> restMap;
	private HashSet<Integer> tutorialLevels;
	/**
	 * -1 until progress has been loaded (isReady is false); 0 means offline, 1 or 2 come from a
	 * server reply. Values above 0 make loadFromText and writeLevels include the server copy.
	 */
	private int onlineState = -1;
	private String fbName;
	
	public boolean wasMainClosed = false;
	
	private int currentLevelBatch;
	private FacebookHolder facebookHolder;
	
	private FreeTypeFontGenerator generator;
	public FacebookHolder getFacebookHolder() {
		return facebookHolder;
	}
	
	/**
	 * Levels that setPlayScreen sends to a tutorial screen instead of PlayScreen.
	 */
	private void initiateTutorialSet() {
		tutorialLevels = new HashSet<Integer>();
		tutorialLevels.add(0);
		tutorialLevels.add(1);
		tutorialLevels.add(2);
		tutorialLevels.add(4);
		tutorialLevels.add(100);
		tutorialLevels.add(200);
		tutorialLevels.add(300);
	}
	
	public ScreenManager(GameMain main) {
		this.gameMain = main;
		batch = new SpriteBatch();
		prefs = Gdx.app.getPreferences("levelEnabled");
		enabledMap = new HashMap<Integer, LevelContainer>();
		restMap = new HashMap<Integer, LevelContainer>();
		manager = new AssetManager();
		fontMap = new HashMap<Integer, BitmapFont>();
		objectMapper = new ObjectMapper();
		
		initiateTutorialSet();
		
		// Thresholds are strict: a width of 1280 gives xhdpi, and exactly 1500 is still xhdpi.
		if(Gdx.graphics.getWidth() > 1500) {
			resolution = ResolutionEnum.xxhdpi;
		} else if(Gdx.graphics.getWidth() > 1100) {
			resolution = ResolutionEnum.xhdpi; 
		} else {
			resolution = ResolutionEnum.hdpi;
		}
		
		switch(resolution) {
			case xxhdpi:
				defaultPath = "xxhdpi/";
				baseY = 285f;
				squareDim = new Vector2D(285f, 137f);
				break;
			case xhdpi:
				defaultPath = "xhdpi/";
				baseY = 190f;
				squareDim = new Vector2D(190f, 91f);
				break;
			case hdpi:
				defaultPath = "hdpi/";
				baseY = 143f;
				squareDim = new Vector2D(143f, 69f);
				break;
			default:
				squareDim = new Vector2D();
				break;
		}
		
		// Math.round on a float, so 285 gives 29 (28.5 rounds up), 190 gives 19 and 143 gives 14.
		baseX = Math.round(baseY/10f);
		
		facebookHolder = new FacebookHolder(this);
		
		// Runs after prefs and objectMapper exist because the offline path reads preferences and
		// parses JSON immediately.
		willAskForSaves();
		
		// The generator must be set before generateFont; the three calls prefill the cache with
		// the common sizes.
		generator = new FreeTypeFontGenerator(Gdx.files.internal("GoodDog.otf"));
		generateFont(96, Color.BLUE);
		generateFont(64, Color.BLUE);
		generateFont(128, Color.BLUE);
	}
	
	/**
	 * Scales the requested size to the resolution and caches fonts keyed only by the scaled size,
	 * so a later call with the same size but another shadowColor returns the first font.
	 */
	public BitmapFont generateFont(int fontSize, Color shadowColor) {
		if(getResolution() == ResolutionEnum.xhdpi) {
			// Compound assignment truncates back to int: 96 becomes 72 on xhdpi and 48 on hdpi.
			fontSize *= .75f;
		} else if(getResolution() == ResolutionEnum.hdpi) {
			fontSize *= .5f;
		}
		
		BitmapFont bitmapFont = fontMap.get(fontSize);
		if(bitmapFont == null) {
			// Create a FreeTypeFontParameter which packs the necessary params for generation.
	        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

	        // Set general attributes, e.g. size and border-info
	        parameter.size = fontSize;
	        parameter.color = Color.WHITE;
	        parameter.borderWidth = 2;
	        parameter.borderColor = Color.BLACK;
	        parameter.shadowColor = shadowColor;
	        parameter.shadowOffsetX = 2;
	        parameter.shadowOffsetY = 2;

	        // The font will be white with a shadow and some border.
	        bitmapFont = generator.generateFont(parameter);
	        fontMap.put(fontSize, bitmapFont);
		}
        
        return bitmapFont;
	}
	
	public SpriteBatch getBatch() {
		return this.batch;
	}
	
	public GameMain getSpecificImplementation() {
		return gameMain;
	}
	
	public AssetManager getManager() {
		return manager;
	}
	
	/**
	 * Merges two progress maps in place and reports which side changed: index 0 for mapA, index 1
	 * for mapB. Ids missing on one side are copied over with the LevelContainer copy constructor,
	 * and shared ids are reconciled by compareContainers.
	 */
	private boolean[] compareMaps(Map<Integer, LevelContainer> mapA, Map<Integer, LevelContainer> mapB) {
		boolean[] needsUpdate = new boolean[]{false, false};
		
		if(mapA.size() > 0 && mapB.size() > 0) {
			// A copy of B's keys; the ids left after the loop exist only in B and are copied into
			// A below.
			Set<Integer> keySetB = new HashSet<Integer>(mapB.keySet());
			for(Integer id : mapA.keySet()) {
				// Negative ids from A are not compared or copied to B.
				if(id > -1) {
					keySetB.remove(id);
					LevelContainer containerA = mapA.get(id);
					LevelContainer containerB = mapB.get(id);
					if(containerB == null) {
						needsUpdate[1] = true;
						LevelContainer bareListContainer = new LevelContainer(containerA);
						mapB.put(id, bareListContainer);
						continue;
					}
					if(containerA == null) {
						needsUpdate[0] = true;
						LevelContainer bareListContainer = new LevelContainer(containerB);
						mapA.put(id, bareListContainer);
						continue;
					}

					needsUpdate = compareContainers(containerA, containerB, needsUpdate);
				}
			}
			
			if(keySetB.size() > 0) {
				for(Integer id : keySetB) {
					needsUpdate[0] = true;
					LevelContainer containerB = mapB.get(id);
					LevelContainer bareListContainer = new LevelContainer(containerB);
					mapA.put(id, bareListContainer);
				}
			}
		} else if(mapA.size() == 0) {
			// Also taken when both maps are empty, which flags A as changed although nothing is
			// copied.
			needsUpdate[0] = true;
			constructMap(mapB, mapA);
		} else { // mapB.size() == 0
			needsUpdate[1] = true;
			constructMap(mapA, mapB);
		}
		
		return needsUpdate;
	}
	
	private void constructMap(Map<Integer, LevelContainer> mapA,
			Map<Integer, LevelContainer> mapB) {
		for(Integer id : mapA.keySet()) {
			mapB.put(id, new LevelContainer(mapA.get(id)));
		}
	}
	
	/**
	 * Raises each side to the higher state and the higher move count. Example: A(state 2, moves 5)
	 * and B(state 3, moves 4) give A state 3 (flag 0) and B moves 5 (flag 1).
	 */
	private boolean[] compareContainers(LevelContainer containerA, LevelContainer containerB, boolean[] needsUpdate) {
		// needsUpdate[0]: A was changed, needsUpdate[1]: B was changed
		if(containerB.getState() < containerA.getState()) {
			needsUpdate[1] = true;
			containerB.setState(containerA.getState());
		} else if(containerB.getState() > containerA.getState()) {
			needsUpdate[0] = true;
			containerA.setState(containerB.getState());
		}
		
		if(containerB.getPlayerMoves() > containerA.getPlayerMoves()) {
			needsUpdate[0] = true;
			containerA.setPlayerMoves(containerB.getPlayerMoves());
		} else if(containerA.getPlayerMoves() > containerB.getPlayerMoves()) {
			needsUpdate[1] = true;
			containerB.setPlayerMoves(containerA.getPlayerMoves());
		}
		
		return needsUpdate;
	}
	
	/**
	 * Stores enabledMap as JSON under the "level=" key; if serialisation fails, the stored value
	 * stays as it was.
	 */
	private void refreshPrefsFile() {
		try {
			prefs.putString(LEVEL_STRING, objectMapper.writeValueAsString(enabledMap));
			prefs.flush();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleCall(MessageInterface inputParameters) {
		System.out.println("Got from server: " + inputParameters);
		if(inputParameters.getType() == MessageEnum.SAVE_GAME_MESSAGE) {
			// On a parse failure or any other message type, restMap keeps its previous content. A
			// payload that fails to parse is then handled as an ERROR_MESSAGE below.
			try {
				restMap = objectMapper.readValue(inputParameters.getPayload(), new TypeReference<TreeMap<Integer, LevelContainer>>(){});
			} catch (IOException e) {
				e.printStackTrace();
				inputParameters = new MessageInterface(MessageEnum.ERROR_MESSAGE);
			}
		}
		
		// Counts any entries restMap already holds, including ones from an earlier reply. A save
		// reply with entries gives 2; a REST_OBJECT or ERROR_MESSAGE with restMap empty gives 1 -
		// 1 = 0.
		onlineState = restMap.size() > 0 ? 2 : 1;
		
		if(inputParameters.getType() == MessageEnum.REST_OBJECT ||
				inputParameters.getType() == MessageEnum.ERROR_MESSAGE) { onlineState--; }
		
		loadFromText();
	}
	
	public boolean isReady() {
		return onlineState > -1;
	}
	
	/**
	 * Rebuilds progress from the bundled file and the stored preferences, merges in the server
	 * copy when online, then saves locally and/or sends to the server depending on which sides
	 * changed.
	 */
	private void loadFromText() {
		
		boolean[] needsUpdate = {false, false};
		
		FileHandle handle = Gdx.files.internal("levelInformation.txt");
		String readFileString = handle.readString();
		String storedPrefs = prefs.getString(LEVEL_STRING);
		try {
			System.out.println("levelMap");
			levelMap = objectMapper.readValue(readFileString, new TypeReference<TreeMap<Integer, LevelContainer>>(){});
			System.out.println("enabledMap");
			// An empty stored string means nothing was saved yet, so progress starts from the
			// bundled file.
			if(storedPrefs.length() > 0) {
				enabledMap = objectMapper.readValue(storedPrefs, new TypeReference<TreeMap<Integer, LevelContainer>>(){});
			} else {
				enabledMap = objectMapper.readValue(readFileString, new TypeReference<TreeMap<Integer, LevelContainer>>(){});
			}
		} catch (Exception e) {
			System.out.println("Algo correu mal:");
			e.printStackTrace();
			try {
				// Any parse failure, of either the bundled file or the preferences, resets
				// enabledMap to the bundled file.
				enabledMap = objectMapper.readValue(readFileString, new TypeReference<TreeMap<Integer, LevelContainer>>(){});
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// Besides filling enabledMap, this also raises levelMap to the saved progress, so levelMap
		// holds the merged local state.
		needsUpdate[0] = compareMaps(enabledMap, levelMap)[0];
		
		if(onlineState > 0) {
			// merge the progress saved on the server
			needsUpdate[1] = compareMaps(restMap, levelMap)[0];
			
			boolean[] result = compareMaps(enabledMap, restMap);
			needsUpdate[0] = result[0] || needsUpdate[0];
			needsUpdate[1] = result[1] || needsUpdate[1];
		}
		
		if(needsUpdate[0]) { // client needs update
			System.out.println("Refresh prefs!!!");
			refreshPrefsFile();
		} 
		
		if(needsUpdate[1]) { // server needs update
			System.out.println("Enviar update!!!");
			try {
				// Passes a null callback to WebCaller, so this upload does not route a reply back
				// into handleCall.
				new WebCaller(null, getUserId()).sendSaveGame(getUserId(), objectMapper.writeValueAsString(restMap));
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean wasMainClosed() {
		return wasMainClosed;
	}
	
	public static Vector2D getSquareDim() {
		return squareDim;
	}

	public static float getSquareCompensation() {
		return squareCompensation;
	}
	
	public void setUserId(String id, String name, boolean overwritePrefs) {
		fbName = name;
		gameMain.getActionResolver().setUserId(id, name);
		if(overwritePrefs) {
			facebookHolder.overwritePrefs(id, name);
		}
		setTrackerScreenName("Starting...");
	}
	
	public String getUserId() {
		return gameMain.getActionResolver().getUserId_2();
	}
	
	public int getAuthType() {
		return gameMain.getActionResolver().getAuthType();
	}
	
	private void willAskForSaves() {
		// The server is only asked when a user id exists and the build is prod; otherwise loading
		// happens now while onlineState is still -1, so the server merge is skipped.
		if(getUserId().length() > 0 && gameMain.isProd()) {
			new WebCaller(this, getUserId()).askForSavedGames(new RestObject(getUserId(), GameStateEnum.REST_NOT_CONNECTED, GameCommandEnum.NOTHING, getAuthType()));
		} else {
			loadFromText();
			onlineState = 0;
		}
	}
	
	public String getFbName() {
		return fbName;
	}
	
	private void setTrackerScreenName(String name) {
		gameMain.getActionResolver().setTrackerScreenName("Level: " + name);
	}

	public int getCurrentLevelBatch() {
		return currentLevelBatch;
	}

	public void setCurrentLevelBatch(int currentLevelBatch) {
		this.currentLevelBatch = currentLevelBatch;
	}
	
	/**
	 * Records a win: unlocks the next level, marks this one with state 3 and stores the move
	 * count, then copies the changes into enabledMap and persists them. levelId must exist in
	 * levelMap.
	 */
	public void writeLevels(int levelId, int currentMoves) {
		// assumes you won
		LevelContainer nextLevel = getNextLevel(levelId+1);
		if(nextLevel != null) { 
			// Only state 1 is raised to 2, so a level already at 2 or 3 is left as is.
			if(nextLevel.getState() == 1) {
				nextLevel.setState(2);
			}
		}
		
		LevelContainer currentLevel = levelMap.get(levelId);
		currentLevel.setState(3);
		
		if(currentMoves > 0) {
			if(
				(levelId == 0 || levelId == 1)
				&& currentMoves > 0) {
				// Levels 0 and 1 always store 3 for any positive move count.
				currentMoves = 3;
			}
			
			currentLevel.setPlayerMoves(currentMoves);
		}

		// Saves and uploads only when enabledMap actually changed; the upload sends enabledMap,
		// not restMap.
		if(compareMaps(enabledMap, levelMap)[0]) {
			refreshPrefsFile();
			if(onlineState > 0) {
				try {
					new WebCaller(null, getUserId()).sendSaveGame(getUserId(), objectMapper.writeValueAsString(enabledMap));
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private LevelContainer getNextLevel(int level) {
		LevelContainer container;
		
		if(levelMap.get(level) != null) {
			container = levelMap.get(level);
		} else {
			// Falls to the first level of the next hundred block: 105 gives (1 + 1) * 100 = 200;
			// returns null if that is absent too.
			int groupLevel = (level / 100) + 1;
			groupLevel *= 100;
			container = levelMap.get(groupLevel);
		}
		
		return container;
	}
	
	/**
	 * Clears only the stored preferences; the in-memory maps keep their values until progress is
	 * loaded again.
	 */
	public void resetProgress() {
		prefs.clear();
		prefs.flush();
	}
	
	public Map<Integer, LevelContainer> getLevelMap() {
		return levelMap;
	}
	
	// Changing Screens
	public void setMainScreen(Screen screen) {
		// Each screen setter disposes the old screen, reports the screen name to the tracker, then
		// installs the new screen.
		if(screen != null) { screen.dispose(); }
		MainScreen mainScreen = new MainScreen(this);
		setTrackerScreenName(MainScreen.class.getSimpleName()); 
		gameMain.setScreen(mainScreen);
	}
	
	public void setLevelCompletedScreen(Screen screen, int level) {
		if(screen != null) { screen.dispose(); }
		setTrackerScreenName(LevelCompletedScreen.class.getSimpleName() + "," + level); 
		gameMain.setScreen(new LevelCompletedScreen(this, level));
	}
	
	public void setPlayScreen(Screen screen, int level) {
		// The tutorial route disposes the old screen without a null check, so tutorial levels need
		// a non-null screen.
		if(tutorialLevels.contains(level)) {
			setTutorialScreen(screen, level);
		} else {
			if(screen != null) { screen.dispose(); }
			setTrackerScreenName(PlayScreen.class.getSimpleName() + "," + level); 
			gameMain.setScreen(new PlayScreen(this, level));
		}
	}
	
	public void setMultiplayerPlayScreen(Screen screen, int level, WebCaller webCaller) {
		// Unlike setMainScreen, there is no null check here, so the caller must pass the current
		// screen.
		screen.dispose();
		setTrackerScreenName(MultiPlayScreen.class.getSimpleName() + "," + level); 
		gameMain.setScreen(new MultiPlayScreen(this, level, webCaller));
	}
	
	private void setTutorialScreen(Screen screen, int level) {
		screen.dispose();
		if(level == 0) {
			setTrackerScreenName(TutorialScreenInitial.class.getSimpleName() + "," + level); 
			gameMain.setScreen(new TutorialScreenInitial(this, level));
		} else {
			setTrackerScreenName(TutorialScreen.class.getSimpleName() + "," + level); 
			gameMain.setScreen(new TutorialScreen(this, level));
		}
	}
	
	public void setLevelSelectScreen(Screen screen) {
		if(screen != null) { screen.dispose(); }
		setTrackerScreenName(LevelSelectScreen.class.getSimpleName()); 
		gameMain.setScreen(new LevelSelectScreen(this));
	}
	
	public void setMainSelectScreen(Screen screen) {
		screen.dispose(); 
		setTrackerScreenName(MainSelectScreen.class.getSimpleName()); 
		
		wasMainClosed = true;
		
		gameMain.setScreen(new MainSelectScreen(this));
	}
	
	public void setMultiplayerSelectScreen(Screen screen) {
		screen.dispose(); 
		setTrackerScreenName(MultiplayerLobbyScreen.class.getSimpleName()); 
		
		wasMainClosed = true;
		
		gameMain.setScreen(new MultiplayerLobbyScreen(this));
		
	}
	
	public LevelContainer getLevelInformation(int requestedLevel) {
		return levelMap.get(requestedLevel);
	}
	
	// Getters for static values
	public static String getDefaultPath() { return defaultPath; }
	
	public static Vector2D getAbsoluteCoordinates(float x, float y, int level) {
		// Example at hdpi, (1,1) on level 1: x = 143 * 2 / 2 + 14 = 157, y = 69 * 0.62 * 2.5 + 143
		// = 249.95.
		Vector2D absCo = new Vector2D(squareDim.x * (x+y)/2, squareDim.y * squareCompensation * (2.5f - 0.5f * (x-y)));
		
		absCo.y += baseY;
		// Each level above 1 lifts the point by 0.35 of a tile height, 24.15 pixels at hdpi.
		absCo.y += squareDim.y * (level - 1) * 0.35f;
		
		absCo.x += baseX;
		
		return absCo;
	}
	
	public static Vector2D getMidVec() {
		return midVec;
	}

	public void setMidVec(Vector2D x, Vector2D y) {
		// Each argument holds a range as (x = start, y = end); x = (0,4) and y = (0,2) give a
		// pivot of (2,1). This writes a static field shared by all callers.
		midVec = new Vector2D((x.y - x.x)/2 + x.x, (y.y - y.x)/2 + y.x);
	}

	/**
	 * Places a tile on an ellipse around the projected pivot; angle is in radians, and the pivot
	 * tile itself just gets its normal projection.
	 */
	public static Vector2D getRotationPosition(float x, float y, int level, double angle) {
		Vector2D midPosition = getAbsoluteCoordinates(midVec.x, midVec.y, level);
		
		Vector2D absoluteCoordinates;
		
		if(midVec.x == x && midVec.y == y) {
			absoluteCoordinates = getAbsoluteCoordinates(x, y, level);
		} else {
			Vector2D rot = new Vector2D(squareDim.x, squareDim.y * squareCompensation);
			double mod = Math.sqrt(Math.pow(x - midVec.x, 2) + Math.pow(y - midVec.y, 2));
			// Dividing by sqrt(2)/distance scales the radius by distance/sqrt(2), so a diagonal
			// neighbour at distance sqrt(2) sits one full tile width and one compensated tile
			// height from the pivot.
			mod = Math.sqrt(2)/mod;
			absoluteCoordinates = new Vector2D();
			absoluteCoordinates.x = (float) (rot.x * Math.cos(angle) / mod + midPosition.x);
			absoluteCoordinates.y = (float) (rot.y * Math.sin(angle) / mod + midPosition.y);
		}
		
		return absoluteCoordinates;
	}
	
	public static ResolutionEnum getResolution() {
		return resolution;
	}
	
	protected static Button.ButtonStyle createButtonSkin(Skin buttonSkin, StateEnum command) {
		// The state name in lower case forms the texture names, for example "<name>_release" for
		// up and "<name>_select" for down.
		String lowerCase = command.toString().toLowerCase();
		
		Button.ButtonStyle style = new TextButton.TextButtonStyle();
		style.up = findTexture(buttonSkin, lowerCase, "_release");
		style.down = findTexture(buttonSkin, lowerCase, "_select");
		
		return style;
	}
	
	/**
	 * Returns null for a null skin; if the suffixed drawable is missing, it uses the sprite named
	 * without the suffix.
	 */
	private static Drawable findTexture(Skin skin, String name, String suffix) {
		if(skin != null) {
			try {
				// tries to find Drawable
				return skin.getDrawable(name + suffix);
			}catch(GdxRuntimeException e) {
				// could not find Drawable, trying to find Texture instead
				return new SpriteDrawable(skin.getSprite(name));
			}
		} else{
			return null;
		}
	}
}
