package com.pridalin.artipix.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pridalin.artipix.ArtipixGame;
import com.pridalin.artipix.Constantes;

// Lance le jeu dans une fenêtre, depuis le dossier assets/
public class DesktopLauncher {
	public static void main (String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Artipix");
		config.setWindowedMode(Constantes.Largeur, Constantes.Hauteur);
		// Feu avance d'un pas à chaque image : 60 images par seconde
		config.setForegroundFPS(60);
		// The Lwjgl3Application constructor runs the game loop and returns only once the window is
		// closed.
		new Lwjgl3Application(new ArtipixGame(), config);
	}
}
