/*
 * Runs the game as a MIDlet: the first startApp builds the image bank, menu renderer, game state,
 * tennis match and opponent once, and each startApp starts a frame thread. Every frame draws the
 * current screen into the off-screen buffer and has the canvas show it, then sleeps to keep a pace
 * set by speed. Screens form a state machine: show records the next screen, the next frame calls
 * enter to load its images, and then the per-screen switch draws it. Key presses come in from the
 * canvas, move the screen's cursor and pick the next screen. frame and the key handlers are
 * synchronized on the MIDlet, so a key never changes state in the middle of a drawing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the game's objects once, runs the frame thread and drives the screens:
 * each frame is drawn into buffer, which the canvas then shows.
 */
public class WT extends MIDlet implements Runnable {

    // Screens. 8, 9 and 10 are TennisGame's nextPhase values: the match, won and lost.
    public static final int LOADING = 0;
    public static final int MAIN_MENU = 1;
    public static final int OPTIONS = 2;
    public static final int HELP = 3;
    public static final int PLAYER_SELECT = 4;
    public static final int SKILL = 5;
    public static final int MODE = 6;
    public static final int BRACKET = 7;
    public static final int MATCH = 8;
    public static final int WON = 9;
    public static final int LOST = 10;
    public static final int COMPARE = 11;
    public static final int RESULT = 12;

    /**
     * The number of cases in loadNextStep; the loading screen leaves for the main menu once
     * loadStep reaches it.
     */
    public static final int LOAD_STEPS = 4;
    /**
     * A key code that keyPressed treats like the star key: it goes back to the main menu from any
     * screen but loading.
     */
    public static final int SOFT_LEFT = -6;

    public WTCanvas canvas;
    public Image buffer;
    /**
     * Checked at the end of each frame, which plays a short tone when sound is on and then clears
     * it.
     */
    public boolean hitPending;

    public ImageBank images;
    public MenuRenderer menu;
    public GameState game;
    public TennisGame tennis;
    /**
     * Filled by GameState's loadRoundOpponent or loadCompareOpponent, and handed to the match as
     * its opponent profile when the match screen opens.
     */
    public LevelConfig opponent;

    public boolean sound = true;
    // 1..5; a higher speed is a shorter frame delay.
    public int speed = 3;

    /**
     * One of the screen constants above; change it only through show, so that the screen is
     * entered afresh.
     */
    public int screen;
    // False until the screen's images are loaded by its first frame.
    public boolean entered;
    // Frames since the screen was entered, and since the start.
    public int frame;
    public int tick;
    // The cursor of the current screen: a row, topic, player, skill or tournament.
    public int row;
    /**
     * Loading steps done so far, from 0 to LOAD_STEPS; it drives the progress bar.
     */
    public int loadStep;
    // The skill screen was opened by a level rise during a campaign.
    public boolean levelUp;

    /**
     * The thread the frame loop runs on. run keeps looping only while this field still refers to
     * it, so setting it to null or replacing it stops the old loop after its current frame.
     */
    public Thread thread;

    /**
     * The null check on canvas makes the object setup run only on the first call. A resume after
     * pauseApp reuses everything, shows the canvas again and starts a new frame thread. The buffer
     * is made after the canvas, whose constructor turns on full-screen mode, so the buffer takes
     * the full-screen size.
     */
    public void startApp() {
        if (canvas == null) {
            images = new ImageBank();
            menu = new MenuRenderer();
            menu.images = images;
            game = new GameState();
            tennis = new TennisGame();
            tennis.host = this;
            tennis.sprites = images;
            opponent = new LevelConfig();
            canvas = new WTCanvas(this);
            buffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
            // Only marks the loading screen as not yet entered; its title image and loading steps
            // start on the first frame.
            show(LOADING);
        }
        Display.getDisplay(this).setCurrent(canvas);
        thread = new Thread(this);
        thread.start();
    }

    public void pauseApp() {
        // The running loop sees that the field no longer holds its thread and ends after the frame
        // in progress.
        thread = null;
    }

    public void destroyApp(boolean unconditional) {
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (thread == me) {
            long start = System.currentTimeMillis();
            frame(buffer.getGraphics());
            canvas.repaint();
            // Waits for the canvas to paint, so the buffer is shown before the next frame draws
            // over it.
            canvas.serviceRepaints();
            // The pace is 210 - 30 * speed ms, less the time this frame took. Speed 3 gives 120
            // ms, so a frame that took 50 ms sleeps 70. The sleep never drops under 10 ms, which
            // also covers a frame slower than its pace.
            long wait = 210 - 30 * speed - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Switches screens without loading anything. entered false makes the next frame call enter,
     * and row 0 puts the new screen's cursor on its first item.
     */
    public void show(int next) {
        screen = next;
        entered = false;
        row = 0;
    }

    // Loads what the screen draws; run by its first frame.
    public void enter(Graphics g) {
        switch (screen) {
            case LOADING:
                try {
                    // A missing title image is ignored, and loading goes on without it.
                    images.spareImage = Image.createImage("/title.png");
                } catch (IOException e) {
                }
                // Restarts the step count, so each entry to the loading screen runs every step
                // from the first.
                loadStep = 0;
                break;
            case MAIN_MENU:
            case MODE:
                menu.loadMenuImages();
                menu.loadMiscImages();
                break;
            case OPTIONS:
                menu.loadHelpImages(g);
                break;
            case HELP:
                menu.loadHelpOptionImages(g);
                break;
            case PLAYER_SELECT:
                menu.loadEventImages(g);
                menu.loadChoiceImages(g);
                break;
            case SKILL:
                // The stats as they are on entry are saved, so backing out of this screen can
                // restore them and undoStat cannot go below them.
                game.saveSnapshot();
                menu.loadEventImage(game.character.characterType);
                menu.loadChoiceImages(g);
                break;
            case BRACKET:
            case RESULT:
                menu.loadGroupImages(g, game);
                break;
            case COMPARE:
                // A skill-compare match has its opponent from loadCompareOpponent already.
                if (!game.compareMatch)
                    game.loadRoundOpponent(opponent);
                menu.loadEventImage(game.character.characterType);
                menu.loadEventImage(5);
                // Restarts the slide-in that the compare case of frame advances.
                menu.slideOffset = 0;
                menu.playerSide = 0;
                break;
            case MATCH:
                // The menu and event images are released before the 64 player sprites are read
                // from the player data file.
                menu.releaseEventImages(images);
                menu.releaseMenuImages(images);
                images.openDataFile("player");
                for (int i = 0; i < 64; i++)
                    images.loadSprite(i, i);
                images.closeDataFile();
                tennis.renderCourt(0);
                tennis.loadRefAndScoreImages();
                // The profiles are set before resetMatch, so the new match starts with this player
                // and this opponent.
                tennis.playerProfile = game.character;
                tennis.opponentProfile = opponent;
                tennis.resetMatch();
                break;
        }
    }

    /**
     * Runs one loading step per frame, so the progress bar is redrawn between steps. loadStep
     * grows whatever the step, so four calls take it from 0 to 4, which equals LOAD_STEPS.
     */
    public void loadNextStep() {
        switch (loadStep) {
            case 0:
                images.openDataFile("font");
                images.fontSmall = images.decodeFrame(0);
                images.fontLarge = images.decodeFrame(1);
                images.closeDataFile();
                break;
            case 1:
                menu.loadMenuBackgrounds();
                break;
            case 2:
                menu.loadMenuImages();
                break;
            case 3:
                menu.loadMiscImages();
                break;
        }
        loadStep++;
    }

    /**
     * Draws one frame of the current screen. The first frame after show resets frame to 0 and
     * calls enter before drawing.
     */
    public synchronized void frame(Graphics g) {
        if (!entered) {
            entered = true;
            frame = 0;
            enter(g);
        }
        // The final's trophy animation stops drawing after its tenth frame and leaves that frame
        // on screen, so that screen is cleared only when it opens.
        if (screen != RESULT || frame == 0) {
            g.setColor(0);
            g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        switch (screen) {
            case LOADING:
                loadNextStep();
                menu.drawBackground(g);
                images.drawProgressBar(g, loadStep, LOAD_STEPS);
                // On the fourth loading frame the last step has run. enter set loadStep to 0 and
                // each frame adds one, so loadStep is 4 here and the next frame enters the main
                // menu.
                if (loadStep == LOAD_STEPS)
                    show(MAIN_MENU);
                break;
            case MAIN_MENU:
                menu.drawItemList(g, row, tick);
                break;
            case OPTIONS:
                menu.drawOptionsScreen(g, row, tick, speed, sound ? 1 : 0);
                break;
            case HELP:
                menu.drawHelpScreen(g, row, 0);
                break;
            case PLAYER_SELECT:
                menu.drawPlayerSelect(g, row, tick);
                break;
            case SKILL:
                menu.drawSkillUpgrade(g, game, frame, row, levelUp);
                break;
            case MODE:
                menu.drawModeScreen(g, row, tick);
                break;
            case BRACKET:
                menu.drawTournamentBracket(g, row, tick, game);
                break;
            case COMPARE:
                menu.drawSkillCompare(g, game, game.character, opponent, frame, false);
                // The opponent slides in over four frames. enter sets the offset to 0; the first
                // frame draws it and raises it to 1, the third frame reaches 3, and from the
                // fourth frame on playerSide is 1.
                if (menu.slideOffset < 3)
                    menu.slideOffset++;
                else
                    menu.playerSide = 1;
                break;
            case MATCH:
                tennis.updatePlayers();
                tennis.paint(g);
                // paint leaves the ball two steps to take; the second one draws it.
                tennis.updateAndDrawBall(g);
                tennis.updateAndDrawBall(g);
                // When the match ends, nextPhase holds WON or LOST. The match's images stay loaded
                // because those screens still paint the scene; they are released when fire leaves
                // them.
                if (tennis.nextPhase != MATCH)
                    show(tennis.nextPhase);
                break;
            case WON:
            case LOST:
                tennis.paintScene(g);
                break;
            case RESULT:
                menu.drawTournamentResult(g, game, frame);
                break;
        }
        if (hitPending) {
            // The flag is cleared even with sound off, so a hit never sounds on a later frame.
            if (sound) {
                try {
                    // playTone takes a MIDI note, a length in ms and a volume from 0 to 100. A
                    // MediaException only means no tone this frame.
                    Manager.playTone(84, 60, 80);
                } catch (MediaException e) {
                }
            }
            hitPending = false;
        }
        // frame restarts on every screen entry; tick never does and runs on across screens.
        frame++;
        tick++;
    }

    // Moves value one step down on the prev action or up on the next action, within 0..last.
    public int moveCursor(int value, int action, int prev, int next, int last) {
        if (action == prev && value > 0)
            return value - 1;
        if (action == next && value < last)
            return value + 1;
        return value;
    }

    /**
     * Handles a key together with its game action, which the canvas passes as 0 when there is
     * none. Nothing happens while loading.
     */
    public synchronized void keyPressed(int key, int action) {
        if (screen == LOADING)
            return;
        if (key == Canvas.KEY_STAR || key == SOFT_LEFT) {
            // Backing out of a match, or out of its won or lost screen, frees the match's images
            // first.
            if (screen == MATCH || screen == WON || screen == LOST) {
                tennis.unloadAll();
                tennis.releaseImages();
            }
            // Stat changes made on the skill screen but not saved are undone.
            if (screen == SKILL)
                game.restoreSnapshot();
            show(MAIN_MENU);
            return;
        }
        boolean fire = action == Canvas.FIRE;
        switch (screen) {
            case MAIN_MENU:
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 5);
                if (fire)
                    chooseMainMenuRow();
                break;
            case OPTIONS:
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 1);
                // Either left or right toggles sound.
                if (row == 0 && (action == Canvas.LEFT || action == Canvas.RIGHT))
                    sound = !sound;
                if (row == 1)
                    speed = moveCursor(speed - 1, action, Canvas.LEFT, Canvas.RIGHT, 4) + 1;
                break;
            case HELP:
                // Help topics move with left and right as well as up and down, over 0..4.
                row = moveCursor(row, action, Canvas.LEFT, Canvas.RIGHT, 4);
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 4);
                break;
            case PLAYER_SELECT:
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 3);
                if (fire) {
                    // loadPlayer counts players from 1 and the cursor counts from 0, so row 0
                    // loads player 1. The choice is saved to slot 0 at once.
                    game.character.loadPlayer("mainchar", row + 1);
                    game.character.characterType = game.characterIndex = row;
                    game.saveGame(0);
                    // This is not a level rise, so leaving the skill screen leads to the mode
                    // screen.
                    levelUp = false;
                    show(SKILL);
                }
                break;
            case SKILL:
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 2);
                // raiseStat checks only the cap, so the points left are checked here.
                if (action == Canvas.RIGHT && game.unspentPoints() > 0)
                    game.raiseStat(row);
                if (action == Canvas.LEFT)
                    game.undoStat(row);
                if (fire) {
                    game.saveGame(0);
                    // After a level rise while a campaign runs, the next round's compare screen
                    // follows directly.
                    show(levelUp && game.difficulty != 0 ? COMPARE : MODE);
                }
                break;
            case MODE:
                row = moveCursor(row, action, Canvas.UP, Canvas.DOWN, 3);
                if (fire)
                    chooseModeRow();
                break;
            case BRACKET:
                row = moveCursor(row, action, Canvas.LEFT, Canvas.RIGHT, 3);
                if (fire)
                    chooseTournament();
                break;
            case COMPARE:
                if (fire)
                    show(MATCH);
                break;
            // Number keys 1..9 give inputs 0..8. The arrows and fire give the same inputs as keys
            // 2, 8, 4, 6 and 5.
            case MATCH:
                if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9)
                    tennis.applyInput(key - Canvas.KEY_NUM1);
                else if (action == Canvas.UP)
                    tennis.applyInput(1);
                else if (action == Canvas.DOWN)
                    tennis.applyInput(7);
                else if (action == Canvas.LEFT)
                    tennis.applyInput(3);
                else if (action == Canvas.RIGHT)
                    tennis.applyInput(5);
                else if (fire)
                    tennis.applyInput(4);
                break;
            case WON:
            case LOST:
                // The match's images are freed before showResult chooses the next screen.
                if (fire) {
                    tennis.unloadAll();
                    tennis.releaseImages();
                    showResult(screen == WON);
                }
                break;
            case RESULT:
                // Fire on the trophy screen counts the final as won.
                if (fire)
                    reportRound(true);
                break;
        }
    }

    /**
     * Any key released during a match calls stopLeftPlayer, so the player moves only while a key
     * is held.
     */
    public synchronized void keyReleased() {
        if (screen == MATCH)
            tennis.stopLeftPlayer();
    }

    /**
     * Row 1 continues only when slot 0 holds a save. Row 4 deletes that save and stays on the
     * menu, and row 5 ends the MIDlet.
     */
    public void chooseMainMenuRow() {
        switch (row) {
            case 0:
                game.reset();
                show(PLAYER_SELECT);
                break;
            case 1:
                if (game.hasSlot(0)) {
                    game.loadGame(0);
                    show(MODE);
                }
                break;
            case 2:
                show(OPTIONS);
                break;
            case 3:
                show(HELP);
                break;
            case 4:
                game.deleteSlot(0);
                break;
            case 5:
                destroyApp(true);
                notifyDestroyed();
                break;
        }
    }

    public void chooseModeRow() {
        switch (row) {
            case 0:
                show(BRACKET);
                break;
            case 1:
                // The opponent is loaded here, so the compare screen's enter skips
                // loadRoundOpponent.
                game.loadCompareOpponent(opponent);
                show(COMPARE);
                break;
            case 2:
                levelUp = false;
                show(SKILL);
                break;
            case 3:
                game.saveGame(0);
                show(MAIN_MENU);
                break;
        }
    }

    /**
     * difficulty 0 means no campaign runs. Otherwise it is the running tournament's index plus
     * one, so row 0 matches difficulty 1.
     */
    public void chooseTournament() {
        if (game.difficulty != 0) {
            // A running campaign goes on only in its own tournament.
            if (row == game.difficulty - 1) {
                // compareMatch may still be set by an earlier skill-compare screen, and it must be
                // false for enter to load the round's opponent.
                game.compareMatch = false;
                show(COMPARE);
            }
        } else if (game.isUnlocked(row)) {
            // Only an unlocked tournament starts a campaign, with difficulty row + 1.
            game.startGame(row + 1);
            show(COMPARE);
        }
    }

    /**
     * Picks the screen that follows a won or lost match.
     */
    public void showResult(boolean won) {
        if (game.compareMatch) {
            // A skill-compare match has no campaign round to report.
            show(MODE);
        } else if (won && game.round == 3) {
            // reportResult ends the campaign, and the trophy screen reads its difficulty first.
            show(RESULT);
        } else {
            // Every other case counts the round now.
            reportRound(won);
        }
    }

    /**
     * Counts a finished round, saves it to slot 0 and picks the next screen. The level is read
     * before and after the result, so a win that lifts score from 9 to 10 or more takes level 1 to
     * 2 and opens the skill screen with levelUp set. Otherwise, a win in a campaign that still
     * runs goes to the next round's compare screen, and a loss or a finished campaign returns to
     * the mode screen.
     */
    public void reportRound(boolean won) {
        int level = game.levelFromScore();
        game.reportResult(won);
        game.saveGame(0);
        if (won && game.levelFromScore() > level) {
            levelUp = true;
            show(SKILL);
        } else {
            show(won && game.difficulty != 0 ? COMPARE : MODE);
        }
    }
}
