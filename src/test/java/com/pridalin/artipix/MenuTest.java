/*
 * Checks the menu that create builds: after one render it shows Start, the music heading, PlayBack
 * and five song check boxes, with only Believer checked. Clicking another song moves the check to
 * it, and clicking it again leaves it checked, so one song is always selected.
 */
package com.pridalin.artipix;

import static com.pridalin.artipix.Headless.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import org.junit.jupiter.api.Test;

class MenuTest {
	private final ArtipixGame jeu = new ArtipixGame();
	/**
	 * JUnit makes a new instance for each test, so every test gets its own game and stage.
	 */
	private final Stage stage = demarrer(jeu);

	@Test
	void leMenuOffreStartEtLesCinqChansons() {
		jeu.render();
		assertNotNull(trouver(stage, "Start"));
		assertNotNull(trouver(stage, "Choix de la musique"));
		assertNotNull(trouver(stage, "PlayBack"));
		assertTrue(Headless.<CheckBox>trouver(stage, "Imagine Dragons - Believer").isChecked());
		for (String titre : new String[] {"Pirates des Caraibes - He's a pirate", "Dragons - Test drive", "Ratatat - Abrasive", "Super Mario 64 - Ending theme"})
			assertFalse(Headless.<CheckBox>trouver(stage, titre).isChecked());
	}

	@Test
	void uneSeuleChansonEstCochee() {
		CheckBox believer = trouver(stage, "Imagine Dragons - Believer");
		CheckBox ratatat = trouver(stage, "Ratatat - Abrasive");
		cliquer(ratatat);
		assertTrue(ratatat.isChecked());
		assertFalse(believer.isChecked());
		cliquer(ratatat);
		assertTrue(ratatat.isChecked());
	}
}
