/*
 * Runs libGDX without a window so tests can drive the real game, with mocked application, input
 * and audio services, files read through HeadlessFiles, and a GL mock. demarrer must run first: it
 * installs these services, calls create and returns the Stage the game registered for input.
 * trouver and cliquer then search that stage for visible text actors and simulate a press and
 * release on them.
 */
package com.pridalin.artipix;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.nio.IntBuffer;
import org.mockito.ArgumentCaptor;

// libGDX sans fenêtre pour les tests : les vrais fichiers de assets/, un GL et un son simulés
class Headless {
	static Stage demarrer(ArtipixGame jeu) {
		GdxNativesLoader.load();
		Gdx.app = mock(Application.class);
		Gdx.files = new HeadlessFiles();
		Gdx.graphics = new MockGraphics();
		Gdx.input = mock(Input.class);
		Gdx.audio = mock(Audio.class);
		// Shader compile and link status queries get 1 written into their result buffer, so
		// shaders read as built; every other int-returning GL call returns 1, which also makes
		// each generated handle nonzero.
		Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
			String nom = invocation.getMethod().getName();
			if ((nom.equals("glGetShaderiv") || nom.equals("glGetProgramiv"))
				&& ((int)invocation.getArgument(1) == GL20.GL_COMPILE_STATUS || (int)invocation.getArgument(1) == GL20.GL_LINK_STATUS))
				((IntBuffer)invocation.getArgument(2)).put(0, 1);
			return invocation.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(invocation);
		});
		// create runs only once every Gdx service is set; verify then demands exactly one
		// setInputProcessor call and captures its argument.
		jeu.create();
		ArgumentCaptor<InputProcessor> stage = ArgumentCaptor.forClass(InputProcessor.class);
		verify(Gdx.input).setInputProcessor(stage.capture());
		// The cast throws if the registered input processor is not a Stage.
		return (Stage)stage.getValue();
	}

	// L'acteur visible de la scène qui porte ce texte (bouton ou label)
	static <T extends Actor> T trouver(Stage stage, String texte) {
		return trouver(stage.getRoot(), texte);
	}

	/**
	 * Depth-first search in child order that returns the first match, or null when none; an
	 * invisible actor is skipped together with its whole subtree, because the visibility check
	 * comes before the recursion.
	 */
	private static <T extends Actor> T trouver(Group groupe, String texte) {
		for (Actor acteur : groupe.getChildren()) {
			if (!acteur.isVisible())
				continue;
			if (acteur instanceof TextButton && ((TextButton)acteur).getText().toString().equals(texte)
				|| acteur instanceof Label && ((Label)acteur).getText().toString().equals(texte))
				return (T)acteur;
			if (acteur instanceof Group) {
				T trouve = trouver((Group)acteur, texte);
				if (trouve != null)
					return trouve;
			}
		}
		return null;
	}

	static void cliquer(Stage stage, String texte) {
		cliquer(trouver(stage, texte));
	}

	static void cliquer(Actor acteur) {
		// Point (1, 1) in the actor's own coordinates, just inside its bottom-left corner, turned
		// into stage coordinates for the events.
		Vector2 point = acteur.localToStageCoordinates(new Vector2(1, 1));
		// touchDown then touchUp, in that order, both fired straight at the actor; with no
		// matching text, cliquer(stage, texte) gets null and throws here.
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(acteur.getStage());
			event.setStageX(point.x);
			event.setStageY(point.y);
			acteur.fire(event);
		}
	}
}
