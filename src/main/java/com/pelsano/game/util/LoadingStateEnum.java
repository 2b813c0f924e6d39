/*
 * Ordered loading stages, from start through stars and bot to ready.
 */
package com.pelsano.game.util;

public enum LoadingStateEnum {

	STARTED, LOAD_STARS, LOADING_STARS,
	LOAD_BOT, LOADING_BOT, FINISHING, READY
}
