package com.pridalin.artipix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

/**
 * One firework button that rises, slows, peaks at delai milliseconds, then falls. The score
 * depends on how far the click is from that peak.
 */
public class Feu {
    private int x = 300;
    private String nom = "violet";
    private long startTime;
    /**
     * Half-widths in milliseconds around delai: ±100 ms is perfect and ±600 ms is medium.
     */
    private long parfait = 100;
    private long moyen = 600;
    private float y = 0;
    private float delai = 2000; // en millisecondes
    private float dureeVol;
    private float vitesse = 1;
    private boolean explose = false;
    private boolean termine = false;
    private boolean estClique = false;
    private boolean playBack = false;
    private ParticleEffect pe;
    private ImageButton bouton;
    private Drawable couleur;
    private Texture tex;

    public Feu(Stage stage, Skin skin, boolean playBackMode) {
        startTime = TimeUtils.millis();
        playBack = playBackMode;
        Random ran = new Random();

        // If no draw matches, nom keeps "violet".
        if(ran.nextInt(8)==0)
            nom = "bleu";
        else if(ran.nextInt(8)==1)
            nom = "cyan";
        else if(ran.nextInt(8)==2)
            nom = "jaune";
        else if(ran.nextInt(8)==3)
            nom = "orange";
        else if(ran.nextInt(8)==4)
            nom = "rose";
        else if(ran.nextInt(8)==5)
            nom = "rouge";
        else if(ran.nextInt(8)==6)
            nom = "vert";
        else if(ran.nextInt(8)==7)
            nom = "violet";

        // Position abscisse aléatoire
        x = 20 + 100*ran.nextInt(10);
        // Variation de la vitesse
        vitesse = 3 + ran.nextInt(9);

        // Créée l'effet pour les particules
        pe = new ParticleEffect();
        // The .p file and its images are read from the local particules folder, relative to the
        // working directory.
        pe.load(Gdx.files.local("particules/"+nom+".p"), Gdx.files.local(""));
        // Places the first and last emitters, which are the same emitter when the effect has only
        // one.
        pe.getEmitters().first().setPosition(x,y);
        pe.getEmitters().peek().setPosition(x,y);

        // Bouton du feu
        tex = new Texture("images/"+nom+".png");
        couleur = new TextureRegionDrawable(new TextureRegion(tex));
        bouton = new ImageButton(couleur);
        bouton.setPosition(x,y);

        stage.addActor(bouton);
        
        bouton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // In playback, player clicks are ignored.
                if(!playBack)
                    estClique = true;
            }
        });
    }

    // Si le clic se fait à t = delai (à parfait près), alors c'est parfait et 50 points en plus au compteur
    // Si t est compris entre [delai - moyen, delai - parfait[ ou bien entre ]delai + parfait, delai + moyen]
    // alors ajoute 30 points
    // Si t entre 0 et delai - moyen ou delai + moyen et +l'infini, alors ajoute 10 points
    // Le feu se termine une fois l'explosion finie ou quand il sort par le bas de l'écran
    public void render(SpriteBatch batch, ArtipixGame game){
        pe.update(Gdx.graphics.getDeltaTime());
        dureeVol = TimeUtils.millis() - startTime;
        // On suit l'equation de déplacement y(t)
        // Il ralentit en montant jusqu'à delai, puis accélère en redescendant
        if (dureeVol < delai) {
            // The step is per frame and shrinks linearly to zero at delai. With vitesse 5 at 1500
            // ms, the step is 5 * 500 / 2000 = 1.25 px.
            y += vitesse * Math.abs(dureeVol - delai)/delai;
        }
        else{
            y -= vitesse * Math.abs(dureeVol - delai)/delai;
        }
        // Si le joueur (ou le Play Back) clique dans la zone parfaite
        if(dureeVol >= delai - parfait && dureeVol <= delai + parfait && !explose) {
            if(playBack)
                estClique = true;
            if(estClique) {
                explose = true;
                pe.getEmitters().first().setPosition(x, y);
                pe.getEmitters().peek().setPosition(x, y);
                pe.start();
                bouton.setVisible(false);
                if(!playBack)
                    game.ajouterPoints(50);
            }
        }
        // Si le joueur (ou le Play Back) clique dans une zone moyenne
        else if((dureeVol >= delai - moyen && dureeVol < delai - parfait || dureeVol > delai + parfait && dureeVol <= delai + moyen) && !explose) {
            if(estClique) {
                explose = true;
                pe.getEmitters().first().setPosition(x, y);
                pe.getEmitters().peek().setPosition(x, y);
                pe.start();
                bouton.setVisible(false);
                if(!playBack)
                    game.ajouterPoints(30);
            }
        }
        // En dehors des zones : explosion et 10 points
        else{
            bouton.setBackground(couleur);
            // A click before 1400 ms or after 2600 ms still explodes the firework but scores 10. A
            // firework that is never clicked scores nothing.
            if(estClique && !explose) {
                explose = true;
                pe.getEmitters().first().setPosition(x, y);
                pe.getEmitters().peek().setPosition(x, y);
                pe.start();
                bouton.setVisible(false);
                if(!playBack)
                    game.ajouterPoints(10);
            }
        }

        bouton.setPosition(x,y);

        if(explose)
            pe.draw(batch);

        // Ends once the particles finish, or when the firework has fallen below y = -50 after 2600
        // ms. Resources are disposed here, so the owner must drop the firework once isTermine is
        // true.
        if((explose && pe.isComplete()) || (dureeVol > delai+moyen && y < -50)) {
            termine = true;
            bouton.setVisible(false);
            pe.dispose();
            bouton.remove();
            tex.dispose();
        }
    }

    public boolean isTermine() {
        return termine;
    }

    // Permet d'arrêter un feu en cours si la musique s'arrête
    public void setTermine(boolean estTermine) {
        termine = estTermine;
        bouton.setVisible(false);
        pe.dispose();
        bouton.remove();
        tex.dispose();
    }
}
