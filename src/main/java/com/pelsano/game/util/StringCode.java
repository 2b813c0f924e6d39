/*
 * Closed set of constants: five plain names, then groups named by a level number and an index.
 */
package com.pelsano.game.util;

public enum StringCode {
	singlePlayer, multiPlayer, settings, exit, language, 
	l0_0, l0_1, l0_2, l0_3,
	l1_0, 
	l2_0, l2_1, l2_2, l2_3,
	l4_0, l4_1, l4_2, l4_3, l4_4, 
	l100_0, l100_1, l100_2, l100_3,
	l200_0, l200_1, l200_2, l200_3, l200_4,
	l300_0, l300_1, l300_2, l300_3, l300_4,
	n1_0, n2_0, n3_0, n4_0
}
