/*
 * Fixed screen size in pixels for the camera, background and layout.
 */
package com.pridalin.artipix;

public class Constantes {
	public static final int Largeur = 1024;
	public static final int Hauteur = 768;
}
