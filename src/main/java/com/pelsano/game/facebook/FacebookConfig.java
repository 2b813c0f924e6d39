package com.pelsano.game.facebook;

import de.tomgrill.gdxfacebook.core.GDXFacebookConfig;

public class FacebookConfig extends GDXFacebookConfig {

	/**
	 * Fields are assigned after super(), so these values replace whatever the base constructor
	 * set.
	 */
	public FacebookConfig() {
        super();
        
        /* 
         * The Facebook application id. Leaving 'REPLACE_WITH_YOUR_APP_ID' makes
         * FacebookHolder throw an exception on startup.
         */
        APP_ID = "YOUR_FACEBOOK_APP_ID";

        /*
         * PREF_FILENAME is just the name of the preference file where access tokens 
         * are saved.
         */
        PREF_FILENAME = ".fbSession";

	}
}
