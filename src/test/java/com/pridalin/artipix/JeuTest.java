/*
 * Plays the whole game through the headless setup: each test gets a fresh game and stage, one
 * mocked music track reported as playing, and control of TimeUtils.millis while the other
 * TimeUtils methods stay real. image fixes the music position and the clock and then renders one
 * frame, so fire timing is checked frame by frame. Tests that change or delete files in assets/
 * first copy their bytes through garder, and arreter writes them back after every test.
 */
package com.pridalin.artipix;

import static com.pridalin.artipix.Headless.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class JeuTest {
	private final ArtipixGame jeu = new ArtipixGame();
	private Stage stage;
	private final Music musique = mock(Music.class);
	/**
	 * A static mock holds only on the current thread until closed, hence the close in arreter;
	 * CALLS_REAL_METHODS keeps unstubbed methods real.
	 */
	private final MockedStatic<TimeUtils> horloge = mockStatic(TimeUtils.class, CALLS_REAL_METHODS);
	private final Map<Path, byte[]> records = new HashMap<>();

	@BeforeEach
	void lancer() {
		stage = demarrer(jeu);
		// Every newMusic call returns this one mock, so play, stop and position checks apply to
		// whichever song was chosen.
		when(Gdx.audio.newMusic(any())).thenReturn(musique);
		when(musique.isPlaying()).thenReturn(true);
	}

	// Les fichiers de assets/ restent tels qu'ils étaient
	@AfterEach
	void arreter() throws Exception {
		horloge.close();
		for (Map.Entry<Path, byte[]> record : records.entrySet())
			Files.write(record.getKey(), record.getValue());
	}

	/**
	 * The path is relative to the working directory, which is assumed to be assets/.
	 */
	private Path garder(String nom) throws Exception {
		Path fichier = Path.of(nom);
		records.put(fichier, Files.readAllBytes(fichier));
		return fichier;
	}

	// Une image du jeu, la musique à cette position et l'horloge de Feu à cet instant
	private void image(float position, long millis) {
		when(musique.getPosition()).thenReturn(position);
		horloge.when(TimeUtils::millis).thenReturn(millis);
		jeu.render();
	}

	/**
	 * Takes the first visible ImageButton among the stage's top-level actors as the fire; null
	 * when there is none.
	 */
	private ImageButton feu() {
		for (Actor acteur : stage.getActors())
			if (acteur instanceof ImageButton && acteur.isVisible())
				return (ImageButton)acteur;
		return null;
	}

	// Start, un feu (recordbeliever.txt : le premier à 3.0 s, il monte 2 s avant) cliqué au pic, fin de la chanson
	private void partieA50Points() {
		cliquer(stage, "Start");
		when(musique.isPlaying()).thenReturn(true);
		// The first instant is 3.0 s and the fire rises 2 s before it, so there is none at 0.9 s
		// and one at 1.0 s, clicked at clock 0; the frame at 2000 ms lands on the peak.
		image(0.9f, 0);
		assertNull(feu());
		image(1.0f, 0);
		ImageButton feu = feu();
		cliquer(feu);
		image(3.0f, 2000);
		assertFalse(feu.isVisible());
		// Once isPlaying turns false, the next frame ends the song and shows the score.
		when(musique.isPlaying()).thenReturn(false);
		jeu.render();
	}

	@Test
	void startJoueLaChansonEtLeFeuCliqueAuPicMarque() {
		partieA50Points();
		verify(Gdx.audio).newMusic(argThat(fichier -> fichier.path().equals("musiques/believer.mp3")));
		verify(musique).play();
		assertNotNull(trouver(stage, "Votre score : 50"));
	}

	@Test
	void lePointageRepartAZeroApresLaChanson() {
		partieA50Points();
		partieA50Points();
		// Still 50 rather than 100 after two games.
		assertNotNull(trouver(stage, "Votre score : 50"));
	}

	@Test
	void menuArreteLaMusiqueEtAfficheLeMenu() {
		cliquer(stage, "Start");
		image(1.0f, 0);
		assertNull(trouver(stage, "Start"));
		cliquer(feu());
		// At 3.5 s a fire is still visible; after Menu it must have left the stage.
		image(3.5f, 2000);
		ImageButton feu = feu();
		cliquer(stage, "Menu");
		verify(musique).stop();
		image(1.1f, 100);
		assertNotNull(trouver(stage, "Start"));
		assertNull(feu.getStage());
		// Les points de la chanson arrêtée ne comptent pas dans la suivante
		partieA50Points();
		assertNotNull(trouver(stage, "Votre score : 50"));
	}

	@Test
	void playBackFaitExploserLesFeuxSansPoints() {
		cliquer(stage, "PlayBack");
		image(1.0f, 0);
		ImageButton feu = feu();
		cliquer(feu);
		// In PlayBack a clicked fire still flies at 1000 ms and bursts at 2000 ms, yet no score of
		// 50 appears afterwards.
		image(2.0f, 1000);
		assertTrue(feu.isVisible());
		image(3.0f, 2000);
		assertFalse(feu.isVisible());
		when(musique.isPlaying()).thenReturn(false);
		jeu.render();
		assertNull(trouver(stage, "Votre score : 50"));
		assertNotNull(trouver(stage, "Start"));
	}

	// Une partie de believer arrêtée tôt : il reste des instants dans la liste
	private void partieInterrompue() {
		cliquer(stage, "Start");
		image(1.0f, 0);
		cliquer(stage, "Menu");
		// One frame after Menu, so the game returns to the menu with instants left over.
		image(1.0f, 0);
	}

	@Test
	void uneChansonSansRecordSeJoueSansFeux() throws Exception {
		// The deleted file is restored by arreter; the interrupted believer game checks that its
		// leftover instants bring no fire into the pirate song, even at 20 s.
		Files.delete(garder("recordpirate.txt"));
		partieInterrompue();
		cliquer(stage, "Pirates des Caraibes - He's a pirate");
		cliquer(stage, "Start");
		image(20f, 0);
		assertNull(feu());
	}

	@Test
	void recordEnregistreLesClicsQueStartSuitEnsuite() throws Exception {
		Path fichier = garder("recordbeliever.txt");
		// debug is private, so it is set by reflection; lancer then runs demarrer again so that
		// create runs with debug on.
		java.lang.reflect.Field debug = ArtipixGame.class.getDeclaredField("debug");
		debug.setAccessible(true);
		debug.set(jeu, true);
		lancer();
		partieInterrompue();

		cliquer(stage, "Record");
		// Three clicks, but the file holds only 3.25 and 5.5, each followed by '#'; the click at
		// 1.5 s is not written.
		for (float position : new float[] {1.5f, 3.25f, 5.5f}) {
			image(position, 0);
			cliquer(stage, "Clic");
		}
		cliquer(stage, "Enregistrer");
		assertEquals("3.25#5.5#", Files.readString(fichier));

		cliquer(stage, "Menu");
		image(0, 0);
		assertNull(trouver(stage, "Clic"));
		cliquer(stage, "Start");
		// 3.25 s minus the 2 s rise gives 1.25 s: no fire at 1.2 s, one at 1.25 s.
		image(1.2f, 0);
		assertNull(feu());
		image(1.25f, 0);
		assertNotNull(feu());
	}

	// Les zones de Feu : 50 à parfait près du pic, 30 à moyen près, 10 au-delà, bords compris
	@Test
	void leClicMarqueSelonLEcartAuPic() {
		// Each pair is {render time in ms, expected points} for a fire launched and clicked at 0
		// with its peak at 2000: within 100 ms scores 50, within 600 ms scores 30, beyond that 10.
		// For example, 1899 is 101 ms early and gives 30.
		long[][] cas = {{1900, 50}, {2100, 50}, {1899, 30}, {1400, 30}, {2101, 30}, {2600, 30}, {1399, 10}, {2601, 10}};
		for (long[] c : cas) {
			// A fresh mock for each case, so verify counts only that case's points.
			ArtipixGame partie = mock(ArtipixGame.class);
			horloge.when(TimeUtils::millis).thenReturn(0L);
			Feu feu = new Feu(stage, null, false);
			cliquer(feu());
			horloge.when(TimeUtils::millis).thenReturn(c[0]);
			feu.render(mock(SpriteBatch.class), partie);
			verify(partie).ajouterPoints((int)c[1]);
			feu.setTermine(true);
		}
	}

	@Test
	void leFeuNonCliqueRetombeParLeBas() {
		ArtipixGame partie = mock(ArtipixGame.class);
		horloge.when(TimeUtils::millis).thenReturn(0L);
		Feu feu = new Feu(stage, null, false);
		ImageButton bouton = feu();
		Texture image = ((TextureRegionDrawable)bouton.getStyle().imageUp).getRegion().getTexture();
		// Unclicked at the 2000 ms peak, then at 6000 ms up to 100 frames run until the fire ends;
		// it must leave the stage, free its texture (handle back to 0 from the mocked 1) and score
		// nothing.
		horloge.when(TimeUtils::millis).thenReturn(2000L);
		feu.render(mock(SpriteBatch.class), partie);
		horloge.when(TimeUtils::millis).thenReturn(6000L);
		for (int i = 0; i < 100 && !feu.isTermine(); i++)
			feu.render(mock(SpriteBatch.class), partie);
		assertTrue(feu.isTermine());
		assertNull(bouton.getStage());
		assertEquals(0, image.getTextureObjectHandle());
		verify(partie, never()).ajouterPoints(anyInt());
	}
}
