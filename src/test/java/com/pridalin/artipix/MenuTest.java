package com.pridalin.artipix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import org.junit.jupiter.api.Test;

class MenuTest {
	private final ArtipixGame jeu = new ArtipixGame();
	private final Stage stage = Headless.demarrer(jeu);

	@Test
	void leMenuOffreStartEtLesCinqChansons() {
		jeu.render();
		assertNotNull(Headless.trouver(stage.getRoot(), "Start"));
		assertNotNull(Headless.trouver(stage.getRoot(), "Choix de la musique"));
		assertNotNull(Headless.trouver(stage.getRoot(), "PlayBack"));
		CheckBox believer = Headless.trouver(stage.getRoot(), "Imagine Dragons - Believer");
		assertTrue(believer.isChecked());
		for (String titre : new String[] {"Pirates des Caraibes - He's a pirate", "Dragons - Test drive", "Ratatat - Abrasive", "Super Mario 64 - Ending theme"})
			assertFalse(Headless.<CheckBox>trouver(stage.getRoot(), titre).isChecked());
	}

	@Test
	void uneSeuleChansonEstCochee() {
		CheckBox believer = Headless.trouver(stage.getRoot(), "Imagine Dragons - Believer");
		CheckBox ratatat = Headless.trouver(stage.getRoot(), "Ratatat - Abrasive");
		Headless.cliquer(ratatat);
		assertTrue(ratatat.isChecked());
		assertFalse(believer.isChecked());
		Headless.cliquer(ratatat);
		assertTrue(ratatat.isChecked());
	}
}
