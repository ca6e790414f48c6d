/*
 * Runs a rhythm game in which fireworks rise in time with a chosen song and the player taps each
 * one near its peak to score. create builds the stage, the shared buttons and the two lists, and
 * creationMenu builds the menu and song-choice tables. Their Start, PlayBack and Record buttons
 * load the music and set the mode flags that render reads every frame to show either the menu or
 * the game. During a game, render spawns a Feu from the head of listeExplosions two seconds before
 * each stored music time and returns to the menu when the music stops. Record mode fills that list
 * from taps and enregistrerMusique saves it; chargerMusique reads it back.
 */
package com.pridalin.artipix;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ArtipixGame extends ApplicationAdapter {
	SpriteBatch batch;
	private Stage stage;
	private Skin skin;
	private OrthographicCamera camera;
	private ShapeRenderer shape;
	private Button boutonStart;
	private Button boutonClic;
	private Button startRecord;
	private Button boutonEnregistrer;
	private Button boutonRetour;
	private Button boutonPlayBack;
	/**
	 * Base name shared by the music file musiques/<choix>.mp3 and the timing file
	 * record<choix>.txt; each handler recomputes it from the checked box before using it.
	 */
	private String choix;
	private CheckBox chanson1;
	private CheckBox chanson2;
	private CheckBox chanson3;
	private CheckBox chanson4;
	private CheckBox chanson5;
	private ButtonGroup<CheckBox> buttonGroup;
	private Table menu;
	private Table chanson;
	private Label labelScore;
	/**
	 * Raised by ajouterPoints during a game; it stays nonzero until creationMenu has put it into
	 * the result label at the end of a song.
	 */
	private int score = 0;
	/**
	 * Set by Start and PlayBack, while recordEnCours is set by Record; render shows the menu only
	 * while both are false.
	 */
	private boolean jeuEnCours = false;
	private boolean recordEnCours = false;
	/**
	 * When true, fireworks explode by themselves at their peak, no points are added and the score
	 * is hidden.
	 */
	private boolean playBack = false;
	private boolean debug = false; // true = bouton Record affiché dans le menu
	/**
	 * Fireworks currently on screen; render draws each one and removes it once it is finished.
	 */
	private ArrayList<Feu> listeFeux;
	private Music music;
	/**
	 * Pending explosion times, in seconds of music position, consumed from the front, so they must
	 * be in ascending order; record mode appends them in that order as the song plays.
	 */
	private ArrayList<Float> listeExplosions;
	private Color fond;


	@Override
	public void create () {
		fond = Color.valueOf("00445e");
		camera = new OrthographicCamera(Constantes.Largeur, Constantes.Hauteur);
		camera.translate(Constantes.Largeur/2,Constantes.Hauteur/2);
		batch = new SpriteBatch();
		shape = new ShapeRenderer();
		// camera.update() is not called after the translate, so combined still describes a view
		// centred on the origin; this is why render draws the background from -Largeur/2,
		// -Hauteur/2.
		shape.setProjectionMatrix(camera.combined);
		skin = new Skin(Gdx.files.internal("skin/quantum-horizon-ui.json"));
		chanson1 = new CheckBox("Imagine Dragons - Believer",skin);
		chanson2 = new CheckBox("Pirates des Caraibes - He's a pirate",skin);
		chanson3 = new CheckBox("Dragons - Test drive",skin);
		chanson4 = new CheckBox("Ratatat - Abrasive",skin);
		chanson5 = new CheckBox("Super Mario 64 - Ending theme",skin);

		stage = new Stage();

		stage.clear();
		Gdx.input.setInputProcessor(stage);

		creationMenu();
		listeFeux = new ArrayList<Feu>();
		listeExplosions = new ArrayList<Float>();

		boutonRetour = new TextButton("Menu",skin);
		boutonRetour.setPosition(Constantes.Largeur-110,Constantes.Hauteur-40);
		boutonRetour.setColor(Color.TEAL);
		boutonRetour.addListener(new InputListener(){
			// Returning true from touchDown is what makes scene2d deliver the matching touchUp;
			// every listener here follows this pattern.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Clearing both flags lets render show the menu on the next frame; because
				// jeuEnCours is already false, the end-of-song check does not rebuild the menu.
				jeuEnCours = false;
				recordEnCours = false;
				score = 0;
				boutonClic.remove();
				boutonEnregistrer.remove();
				music.stop();
			}
		});

		// Bouton servant à l'édition du record
		boutonClic = new TextButton("Clic",skin);
		boutonClic.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Taps before 2 s are dropped because render spawns a firework 2 s ahead of its
				// time and Feu peaks after its 2000 ms delay. For example, a tap at 10.5 s spawns
				// a firework at position 8.5 s, and it peaks around 10.5 s.
				if(music.getPosition() > 2.0f && music.isPlaying()) {
					listeExplosions.add(music.getPosition());
				}
			}
		});

		boutonEnregistrer = new TextButton("Enregistrer",skin);
		boutonEnregistrer.setPosition(500,20);
		boutonEnregistrer.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				enregistrerMusique();
			}
		});
	}

	@Override
	public void render () {
		Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Fond
		shape.begin(ShapeRenderer.ShapeType.Filled);
		shape.setColor(fond);
		shape.rect(-Constantes.Largeur/2,-Constantes.Hauteur/2,Constantes.Largeur,Constantes.Hauteur);
		shape.end();

		// Textes et Sprites
		batch.begin();

		// Affiche Artipix sur le menu
		if(!jeuEnCours && !recordEnCours) {
			skin.getFont("title").draw(batch, "Artipix", Constantes.Largeur / 2 - 110, Constantes.Hauteur - 30);
			menu.setVisible(true);
			chanson.setVisible(true);
			boutonRetour.setVisible(false);
		}
		// Affiche le score sinon
		else{
			menu.setVisible(false);
			chanson.setVisible(false);
			boutonRetour.setVisible(true);
			if(!playBack)
				skin.getFont("font").draw(batch, "Score : "+score, 20, Constantes.Hauteur-20);
			// Roughly centres the song title by shifting it left one space width per character;
			// "Ratatat - Abrasive" shifts by 18 widths.
			skin.getFont("font").draw(batch, buttonGroup.getChecked().getText(), Constantes.Largeur/2-buttonGroup.getChecked().getText().length()*skin.getFont("font").getSpaceXadvance(), Constantes.Hauteur-20);

			// Ajout d'un feu au décalage près
			if(jeuEnCours) {
				// At most one firework is spawned per frame, taken from the head of the list.
				if (!listeExplosions.isEmpty() && listeExplosions.get(0) <= music.getPosition() + 2.0f) {
					listeExplosions.remove(0);
					listeFeux.add(new Feu(stage, skin, playBack));
				}
			}
		}
		// Runs once the music stops during a game: creationMenu comes before the score reset so
		// the rebuilt menu shows the final score.
		if (jeuEnCours && !music.isPlaying()) {
			creationMenu();
			score = 0;
			jeuEnCours = false;
			playBack = false;
		}
		// Outside a game, remaining fireworks are stopped through setTermine, which hides their
		// buttons and frees their texture and particle effect.
		for (int i = 0; i < listeFeux.size(); i++) {
			if (jeuEnCours) {
				listeFeux.get(i).render(batch, this);
				if (listeFeux.get(i).isTermine())
					listeFeux.remove(i);
			}
			else {
				listeFeux.get(i).setTermine(true);
			}
		}
		// The batch ends before stage.draw, so the UI, including the firework buttons, is drawn
		// over the particles.
		batch.end();

		super.render();
		stage.act();
		stage.draw();
	}

	/**
	 * Builds fresh Start and Record buttons, the menu table and the song table, then adds both
	 * tables to the stage; it is called from create and at each song end.
	 */
	private void creationMenu(){
		boutonStart = new TextButton("Start",skin);
		boutonStart.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				jeuEnCours = true;
				stage.addActor(boutonRetour);
				chargerMusique();
				playBack = false;
				if(chanson1.isChecked())
					choix = "believer";
				else if(chanson2.isChecked())
					choix = "pirate";
				else if(chanson3.isChecked())
					choix = "dragon";
				else if(chanson4.isChecked())
					choix = "ratatat";
				else if(chanson5.isChecked())
					choix = "mario";

				music = Gdx.audio.newMusic(Gdx.files.internal("musiques/" + choix + ".mp3"));
				music.play();
			}
		});

		// Bouton Record servant pour le développement
		startRecord = new TextButton("Record",skin);
		startRecord.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				recordEnCours = true;
				listeExplosions.clear();
				stage.addActor(boutonClic);
				stage.addActor(boutonEnregistrer);
				stage.addActor(boutonRetour);
				if(chanson1.isChecked())
					choix = "believer";
				else if(chanson2.isChecked())
					choix = "pirate";
				else if(chanson3.isChecked())
					choix = "dragon";
				else if(chanson4.isChecked())
					choix = "ratatat";
				else if(chanson5.isChecked())
					choix = "mario";

				music = Gdx.audio.newMusic(Gdx.files.internal("musiques/"+choix+".mp3"));
				music.play();
			}
		});

		skin.getFont("font").setColor(Color.WHITE);
		Label labelRegles = new Label("Faites exploser les feux au bon moment", skin);
		Label labelRegles2 = new Label("pour accumuler les points.", skin);
		labelScore = new Label("Votre score : "+score, skin);

		boutonStart.setColor(Color.TEAL);

		menu = new Table(skin);
		menu.pad(100);
		// The score row appears only after a finished game with a nonzero score, since score is 0
		// at startup and after Menu.
		if(score != 0) {
			menu.add(labelScore).padBottom(20);
			menu.row();
		}
		menu.add(labelRegles);
		menu.row();
		menu.add(labelRegles2).padBottom(20);
		menu.row();
		menu.add(boutonStart);
		if(debug) {
			menu.add(startRecord);
		}
		menu.row();
		menu.setColor(Color.SKY);

		menu.setBackground("window");
		menu.pack();
		menu.setPosition(Constantes.Largeur/2 - menu.getWidth()/2 + 130, 300);

		chanson = new Table(skin);
		chanson.pad(120);
		Label labelChoix = new Label("Choix de la musique", skin);

		// A minimum and maximum of 1 make the five boxes act as radio buttons, so one song is
		// always chosen; checking chanson1 resets the choice to the first song whenever the menu
		// is rebuilt.
		buttonGroup = new ButtonGroup<>(chanson1, chanson2, chanson3, chanson4, chanson5);
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.setMinCheckCount(1);
		chanson1.setChecked(true);

		boutonPlayBack = new TextButton("PlayBack", skin);
		boutonPlayBack.setColor(Color.TAN);
		boutonPlayBack.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				jeuEnCours = true;
				playBack = true;
				stage.addActor(boutonRetour);
				chargerMusique();
				if(chanson1.isChecked())
					choix = "believer";
				else if(chanson2.isChecked())
					choix = "pirate";
				else if(chanson3.isChecked())
					choix = "dragon";
				else if(chanson4.isChecked())
					choix = "ratatat";
				else if(chanson5.isChecked())
					choix = "mario";

				music = Gdx.audio.newMusic(Gdx.files.internal("musiques/"+choix+".mp3"));
				music.play();
			}
		});

		chanson.add(labelChoix).top();
		chanson.row();
		chanson.add(chanson1);
		chanson.row();
		chanson.add(chanson2);
		chanson.row();
		chanson.add(chanson3);
		chanson.row();
		chanson.add(chanson4);
		chanson.row();
		chanson.add(chanson5).padBottom(20);
		chanson.row();
		chanson.add(boutonPlayBack);
		chanson.setColor(Color.LIGHT_GRAY);
		chanson.setBackground("window");
		chanson.pack();
		chanson.setPosition(-120,-100);

		stage.addActor(chanson);
		stage.addActor(menu);
	}

	/**
	 * Called by Feu.render with 50, 30 or 10 depending on how close the tap is to the firework's
	 * peak.
	 */
	public void ajouterPoints(int points){
		score += points;
	}

	// Permet de créer un fichier avec les instants d'explosion enregistrés pour la musique choisie
	private void enregistrerMusique(){
		if(chanson1.isChecked())
			choix = "believer";
		else if(chanson2.isChecked())
			choix = "pirate";
		else if(chanson3.isChecked())
			choix = "dragon";
		else if(chanson4.isChecked())
			choix = "ratatat";
		else if(chanson5.isChecked())
			choix = "mario";

		// The relative path is resolved against the working directory, and FileWriter overwrites
		// any earlier recording.
		String chemin = "record"+choix+".txt";
		File fichier = new File(chemin);
		try {
			fichier.createNewFile();
			final FileWriter writer = new FileWriter(fichier);
			try
			{
				// Each time is followed by '#', so [3.25, 4.5] is written as "3.25#4.5#".
				for(int i=0; i<listeExplosions.size(); i++)
					writer.write(listeExplosions.get(i)+"#");
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e) {
			// An I/O failure leaves no file or a partial one and is only reported on the console.
			System.out.println("Impossible de creer le fichier");
		}
	}

	// Permet de charger les instants d'explosion enregistrés pour la musique choisie (jeu normal et playBack)
	private void chargerMusique(){
		try{
			if(chanson1.isChecked())
				choix = "believer";
			else if(chanson2.isChecked())
				choix = "pirate";
			else if(chanson3.isChecked())
				choix = "dragon";
			else if(chanson4.isChecked())
				choix = "ratatat";
			else if(chanson5.isChecked())
				choix = "mario";

			// Cleared before the file is opened, so a missing record file leaves the list empty
			// and the song plays with no fireworks.
			listeExplosions.clear();
			InputStream flux=new FileInputStream("record"+choix+".txt");
			InputStreamReader lecture=new InputStreamReader(flux);
			BufferedReader buff=new BufferedReader(lecture);
			String ligne;
			while ((ligne=buff.readLine())!=null){
				// Takes one value per '#'; text after the last '#' is ignored, so "3.25#4.5#"
				// yields 3.25 and then 4.5.
				while (ligne.contains("#")) {
					listeExplosions.add(Float.valueOf(ligne.substring(0, ligne.indexOf("#"))));
					ligne = ligne.substring(ligne.indexOf("#") + 1);
				}
			}
			buff.close();
		}
		catch (Exception e){
			// A missing file or an unparsable number stops loading, and values read before the
			// error stay in the list.
			System.out.println(e.toString());
		}
	}
}
