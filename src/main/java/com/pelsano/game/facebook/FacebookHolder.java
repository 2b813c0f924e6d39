/*
 * Handles Facebook sign-in and photo posting for the game's screens, and keeps the signed-in
 * account in the "fbData" preferences. The constructor installs gdx-facebook, loads the stored id
 * and name into ScreenManager and loads the button atlas. createFbTextButton puts login buttons on
 * a screen. A READ sign-in there is followed by a graph request for "me" that saves the account
 * and signs out again. createPublishDialog collects a caption, and submitting calls
 * postToUserWall, which first does a PUBLISH sign-in when no session exists. processingRequest
 * blocks repeated login taps until handleResult clears it, and handleResult reports to the screen
 * last given by setScreen or either create method.
 */
package com.pelsano.game.facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.util.ScreenManager;

import de.tomgrill.gdxfacebook.core.GDXFacebook;
import de.tomgrill.gdxfacebook.core.GDXFacebookCallback;
import de.tomgrill.gdxfacebook.core.GDXFacebookError;
import de.tomgrill.gdxfacebook.core.GDXFacebookGraphRequest;
import de.tomgrill.gdxfacebook.core.GDXFacebookSystem;
import de.tomgrill.gdxfacebook.core.JsonResult;
import de.tomgrill.gdxfacebook.core.SignInMode;
import de.tomgrill.gdxfacebook.core.SignInResult;

import java.util.ArrayList;
import java.util.List;

public class FacebookHolder {
	
	/**
	 * Permissions requested by a READ sign-in; the list below is used for any other mode.
	 */
	private Array<String> permissionsRead = new Array<String>();
	private Array<String> permissionsPost = new Array<String>();
	private GDXFacebook gdxFacebook;
	/**
	 * True while a sign-in is in flight; the login button ignores taps until handleResult clears
	 * it.
	 */
	private boolean processingRequest;
	/**
	 * Created by createPublishDialog and read by postToUserWall for the caption, so that dialog
	 * must have been built before a post.
	 */
	private TextArea textfield;
	private ScreenManager screenManager;
	private Preferences prefs;
	/**
	 * Preference keys in the "fbData" file.
	 */
	private static String FB_SIGN_IN = "autosignin";
	private static String FB_NAME = "fbName";
	private static String FB_USER_ID = "fbId";
	/**
	 * Receives handleFacebookResult, so it must be set before any sign-in callback arrives.
	 */
	private FatherScreen screen;
	private Skin buttonSkin;

	public FacebookHolder(ScreenManager screenManager){
		
		this.screenManager = screenManager;
		
		processingRequest = false;
		prefs = Gdx.app.getPreferences("fbData");
		
		// Must run before anything uses gdxFacebook, which it creates.
		startFbIntegration();
		
		String userId = prefs.getString(FB_USER_ID, "");
		// Passes the stored id and name, or empty strings when none were saved.
		screenManager.setUserId(userId,prefs.getString(FB_NAME,""), false);

	    TextureAtlas buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath() + "rectg.pack");
	    this.buttonSkin = new Skin(buttonsAtlas);
	}
	
	public void setScreen (FatherScreen screen){
		this.screen = screen;
	}
	
	private void startFbIntegration() {

	    permissionsRead.add("email");
	    permissionsRead.add("public_profile");
	    permissionsRead.add("user_friends");
	    permissionsRead.add("user_photos");
	    
	    permissionsPost.add("publish_actions"); 
	    
	    
	    FacebookConfig config = new FacebookConfig();
		// Startup stops with a RuntimeException if APP_ID is null or equals the placeholder text
		// tested here.
		if (config.APP_ID == null || config.APP_ID.equals("REPLACE_WITH_YOUR_APP_ID")) {
			throw new RuntimeException("You need to set APP_ID in MyFacebookConfig class");
	    }
	    
	    this.gdxFacebook = GDXFacebookSystem.install(config);	
	}
	
	public void signOut (){
		gdxFacebook.signOut();
	}
	
	private void loginWithPermissions (final SignInMode signInMode) {
		System.out.println("login started " + signInMode.name());
		// Any mode other than READ signs in with the publish permission list.
		gdxFacebook.signIn(signInMode, (signInMode == SignInMode.READ)?permissionsRead:permissionsPost, new GDXFacebookCallback<SignInResult>() {

		        @Override
		        public void onSuccess(SignInResult result) {
		            System.out.println("1st part successful");
		        	// Login was done, now perform other functions.
		            switch(signInMode){
		            // A READ sign-in has no result yet; gainMoreUserInfo calls handleResult once
		            // the profile request finishes.
		            case READ:		          
					    gainMoreUserInfo();
					    break;
		            case PUBLISH:
		            	// With a session now present, postToUserWall goes straight to the photo
		            	// upload.
		            	postToUserWall();
		            	// Reported right after the upload is started, since uploadPhoto returns no
		            	// result.
		            	handleResult(true);
		            	break;
		            default:
		            	break;
		            }
		        }

		        @Override
		        public void onCancel() {
		            System.out.println("Mal1");
		            // A cancel reports failure without the sign-out done by the two failure
		            // branches below.
		            handleResult(false);
		        }

		        @Override
		        public void onFail(Throwable t) {
		        	System.out.println("Mal2");
		        	gdxFacebook.signOut();
		        	handleResult(false);
		        }

		        @Override
		        public void onError(GDXFacebookError error) {
		        	System.out.println("Mal3"+error.getErrorMessage());
		        	gdxFacebook.signOut();
		        	handleResult(false);
		        }

		    });
		
	}
	
	private void handleResult(boolean result){
		// Clearing the flag lets the login button start another sign-in.
		processingRequest = false;
		screen.handleFacebookResult(result);
	}
	
	private void gainMoreUserInfo(){
	    GDXFacebookGraphRequest request = new GDXFacebookGraphRequest()
	    .setNode("me")
	    .useCurrentAccessToken();

	    gdxFacebook.graph(request, new GDXFacebookCallback<JsonResult>() {

	        @Override
	        public void onSuccess(JsonResult result) {
	          
	        	JsonValue root = result.getJsonValue();

	            // The "name" and "id" fields of the "me" node become the display name and user id.
	            String fbNickname = root.getString("name");
	            String fbIdForThisApp = root.getString("id");

	            // Only store the account when no user id is set yet
	            if(screenManager.getUserId().length() == 0){
	            	System.out.println("Guardou!!");
	            	screenManager.setUserId(fbIdForThisApp,fbNickname,true);
		            prefs.putBoolean(FB_SIGN_IN,true);
		            prefs.putString(FB_NAME, fbNickname);
		            prefs.putString(FB_USER_ID, fbIdForThisApp);
		            prefs.flush();
	            }else{
	            	System.out.println("ja tinha: " + screenManager.getUserId() + ", " + screenManager.getFbName());
	            }
	            
	            
	            // The session is dropped once the profile is read, whichever branch above ran.
	            gdxFacebook.signOut();
	            handleResult(true);  

	        }

	        @Override
	        public void onCancel() {
	        	System.out.println("Mal1");
	        	gdxFacebook.signOut();
	            handleResult(false);
	        }

	        @Override
	        public void onFail(Throwable t) {
	        	System.out.println("Mal2");
	        	gdxFacebook.signOut();
	            handleResult(false);
	        }

	        @Override
	        public void onError(GDXFacebookError error) {
	        	System.out.println("Mal3"+error.getErrorMessage());
	        	gdxFacebook.signOut();
	            handleResult(false);
	        }

	    });

	}
	
	public void overwritePrefs(String id, String userName){
		// The sign-in flag is true only for a non-empty id; overwritePrefs("", "") clears the
		// stored account and sets it to false.
		prefs.putBoolean(FB_SIGN_IN,id.length()>0);
        prefs.putString(FB_NAME, userName);
        prefs.putString(FB_USER_ID, id);
        prefs.flush();
	}
	
	
	private void postToUserWall(){
		
		
		// With no session, this starts a PUBLISH sign-in whose success calls this method again to
		// do the upload.
		if (!gdxFacebook.isSignedIn()){
			processingRequest = true;
			loginWithPermissions(SignInMode.PUBLISH);
		} else {
			
			// Posts the screenshot.png file from local storage, with the caption typed into
			// textfield.
			screenManager.getSpecificImplementation().getActionResolver().uploadPhoto(Gdx.files.getLocalStoragePath() + "screenshot.png", textfield.getText());

		}
	}
	
	public void createFbTextButton(FatherScreen inputScreen,final TextButton textButton){
		
		// Also sets the screen that handleResult reports to.
		screen = inputScreen;
		
		TextButton signInText = new TextButton("Chose a login method:",
				new TextButton.TextButtonStyle(null,null,null,screen.generateFont(64)));
		signInText.setPosition(inputScreen.getWidth()/2-signInText.getWidth()/2, inputScreen.getHeight()/2+1f*signInText.getHeight()/2);
		
		TextButton faceButton = new TextButton("Login with facebook",
				new TextButton.TextButtonStyle(buttonSkin.getDrawable("fbLogin"),null,null,screen.generateFont(64)));
		// Centred across the screen with its bottom at 42% of the screen height.
		faceButton.setPosition(inputScreen.getWidth()/2-faceButton.getWidth()/2, inputScreen.getHeight()*0.42f);
		faceButton.addListener(new InputListener()
		{
		    // Returning true makes the stage deliver the touchUp that starts the login.
		    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
		    {
		        return true;
		    }

		    public void touchUp (InputEvent event, float x, float y, int pointer, int button)
		    {
		        if(!processingRequest){
		        	// textButton may be null; if given, its label shows that login has begun.
		        	if(textButton!=null)
		        		textButton.setText("Login started!");
		        	processingRequest = true;
		        	loginWithPermissions(SignInMode.READ);
		        }
		            
		    }
		});

		TextButton closeButton = new TextButton("Or skip for now...",
				new TextButton.TextButtonStyle(null,null,null,screen.generateFont(48)));
		// Placed 1.1 login-button heights below the login button.
		closeButton.setPosition(inputScreen.getWidth()/2-closeButton.getWidth()/2, inputScreen.getHeight()*0.42f-faceButton.getHeight()*1.1f);
		closeButton.addListener(new InputListener()
		{
		    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
		    {
		    	// Acts on touchDown and returns false, so touchUp is not delivered; skipping
		    	// clears the user id and reports failure to the screen.
		    	if(!processingRequest){
			        screenManager.setUserId("", "" , false);
			        inputScreen.handleFacebookResult(false);
		    	}
		        return false;
		    }

		    public void touchUp (InputEvent event, float x, float y, int pointer, int button)
		    {

		    }
		});
		
		// The screen's own list is used, so the screen can later remove these actors; the loop
		// also adds any actors already on that list to the stage.
		List<Actor> actorRemovalList = inputScreen.getActorRemovalList();
		actorRemovalList.add(faceButton);
		actorRemovalList.add(closeButton);
		actorRemovalList.add(signInText);
		for(Actor actor: actorRemovalList){
			inputScreen.getStage().addActor(actor);
		}
	}
	
	public void createPublishDialog(FatherScreen inputScreen){
		final List<Actor> actorList = new ArrayList<Actor>();
		screen = inputScreen;
		// The caption box starts with "#SpaceBot" as default text.
		textfield = new TextArea("#SpaceBot"
				,new TextField.TextFieldStyle(inputScreen.generateFont(96),Color.WHITE, null, null, buttonSkin.getDrawable("rectInicial")));
		textfield.setTextFieldListener(new TextField.TextFieldListener() {

			@Override
			public void keyTyped(TextField textField, char key) {
				// Pressing Enter hides the on-screen keyboard instead of only adding a new line.
				if (key == '\n')
					textField.getOnscreenKeyboard().show(false);
			}
		});
		// Half the screen wide; the width is set before the positions below are computed from it.
		textfield.setWidth(inputScreen.getWidth()/2);

		TextButton titleText = new TextButton("Ask your friends for help!",
				new TextButton.TextButtonStyle(null,null,null,screen.generateFont(96)));
		titleText.setPosition(inputScreen.getWidth()/5, inputScreen.getHeight()*.8f);
		
		// Centred under the title and placed just below it.
		textfield.setPosition(titleText.getX() + titleText.getWidth()/2 - textfield.getWidth()/2, titleText.getY()-textfield.getHeight());
		
	
		
		TextButton submitButton = new TextButton("Post to facebook",
				new TextButton.TextButtonStyle(null,null,null,screen.generateFont(64)));
		// Right-aligned to the text box, 1.4 button heights below it; the cancel button is aligned
		// to its left edge.
		submitButton.setPosition(textfield.getX() + textfield.getWidth()-1.1f*submitButton.getWidth(),
				textfield.getY()-1.4f*submitButton.getHeight());
		submitButton.addListener(new InputListener()
		{
		    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
		    {
		        return true;
		    }

		    public void touchUp (InputEvent event, float x, float y, int pointer, int button)
		    {
		    	// The dialog is closed before posting; actorList is filled below, before any touch
		    	// can reach this listener.
		    	for(int i=0; i<actorList.size();i++){
		    		actorList.get(i).remove();
		    	}
		        postToUserWall();
		    }
		});
		
		TextButton cancelButton = new TextButton("Cancel",
				new TextButton.TextButtonStyle(null,null,null,screen.generateFont(64)));
		cancelButton.setPosition(textfield.getX(),
				textfield.getY()-1.4f*cancelButton.getHeight());
		cancelButton.addListener(new InputListener()
		{
		    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
		    {
		    	
		        return true;
		    }

		    public void touchUp (InputEvent event, float x, float y, int pointer, int button)
		    {
		    	// Cancel only closes the dialog, without posting.
		    	for(int i=0; i<actorList.size();i++){
		    		actorList.get(i).remove();
		    	}
		            
		    }
		});
		
		actorList.add(textfield);
		actorList.add(submitButton);
		actorList.add(cancelButton);
		actorList.add(titleText);
		
		Stage stage = inputScreen.getStage();
				
		// All four actors go onto the stage, the text box first.
		for(int i=0; i<actorList.size();i++){
			stage.addActor(actorList.get(i));
		}
	}

	private void printFriends(){
		
	    GDXFacebookGraphRequest request = new GDXFacebookGraphRequest()
	    .setNode("me/friends")
	    .useCurrentAccessToken();
	    
	    gdxFacebook.graph(request, new GDXFacebookCallback<JsonResult>() {

	        @Override
	        public void onSuccess(JsonResult result) {
	        	
	        	JsonValue root = result.getJsonValue();

	            System.out.println(root.toString());
	        }

	        @Override
	        public void onCancel() {
	        	System.out.println("mal0");
	        	gdxFacebook.signOut();
	        }
 
	        @Override
	        public void onFail(Throwable t) {
	        	System.out.println("mal1");
	        	gdxFacebook.signOut();
	        }

	        @Override
	        public void onError(GDXFacebookError error) {
	        	System.out.println("mal2"+error.getErrorMessage());
	        	gdxFacebook.signOut();
	        }

	    });

}
}
