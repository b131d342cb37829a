/*
 * Runs a tennis match on a 176-pixel-wide screen using three AnimationState slots: the user's
 * player (index 0, mode 1), the ball (index 1, mode 2) and the computer opponent (index 2, mode
 * 3), where mode 0 marks a slot as inactive. Each tick updatePlayers advances every active slot by
 * mode, and paint draws the prerendered court, projects and draws the slots, and runs the phase-5
 * score display timed by animTick. The shared phase field orders play: 0 restarts a serve once the
 * ball is dead, 1 waits for the server, 2 has the serve in flight, 3 is the rally after a good
 * serve, and 5 shows the point. Swing frames call aimShot or aimReturn to give the ball a new
 * trajectory, judgeBall and awardPoint decide points, and loadScoreDigits turns a won game into a
 * game count.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TennisGame {
  /**
   * Supplies the canvas width for keepInBounds and has hitPending set each time a shot is aimed.
   */
  public WT host;
  
  /**
   * Loads the court, referee and score frames, draws sprites, saves and restores clips, and holds
   * the overlay image that paint shows in phases 0 and 5.
   */
  public ImageBank sprites;
  
  /**
   * Projects slot positions to screen coordinates and does the angle and length math for shots;
   * the constructor sets its camera and setCourtOffset sets its origin.
   */
  public Perspective trig = new Perspective();
  
  public LevelConfig opponentProfile = new LevelConfig();
  
  /**
   * Copied into players[0].profile by startServe, so it must be assigned before play: movement and
   * shot code read its acceleration, power and accuracy.
   */
  public LevelConfig playerProfile;
  
  /**
   * Built by renderCourt and cleared by unloadAll; setCourtOffset, paint and paintScene all need
   * it non-null.
   */
  public Image courtImage = null;
  
  /**
   * The first three frames serve as referee overlays through selectRefFrame, and frames 3 to 6 are
   * the pieces of the score box in drawScoreFrame.
   */
  public Image[] refImages = new Image[7];
  
  /**
   * drawScore uses frames 1 to 5 for the tied and one-point-lead displays.
   */
  public Image[] scoreImages = new Image[6];
  
  /**
   * Below 4 these index the " 0", "15", "30", "40" table; they keep counting past that during a
   * tie and return to zero when a game is won.
   */
  public byte leftPoints, rightPoints;
  
  /**
   * Their sum's parity picks the server, and paint ends the match once either reaches setsToWin.
   */
  public byte leftGames, rightGames;
  
  /**
   * Compared with the game counts, not with any set count.
   */
  public int setsToWin;
  
  public int phase;
  
  /**
   * True when players[0] serves the current game.
   */
  public boolean leftServes;
  
  /**
   * Flips on every point through swapSides; it sets the sign of the serve positions and which
   * quadrant aimShot targets.
   */
  public boolean sidesSwapped;
  
  public AnimationState[] players = new AnimationState[3];
  
  public Random random = new Random();
  
  /**
   * A strip of digit glyphs 11 pixels wide each, loaded at animTick 10 of the score display and
   * dropped when the display ends.
   */
  public Image digitImage;
  
  /**
   * paint draws index 0 last, so at the end of a frame this holds players[0]'s sprite, which
   * paintScene redraws.
   */
  public int lastSpriteId;
  
  /**
   * Updated only for mode-3 slots, so paintScene can redraw the opponent without re-running its
   * animation.
   */
  public int aiSpriteId;
  
  /**
   * Set while players[0] is drawn in swing state 6 or 7, making drawPlayerSprite call stopPlayer
   * right after drawing; cleared at the end of each draw.
   */
  public boolean playerHit;
  
  /**
   * Set when a second missed serve costs the point; paint then shows the overlay above
   * refImages[0] for ticks 0 to 9.
   */
  public boolean pointDisplay;
  
  /**
   * Counts missed serves since the last point: advanceRally replays the first and awards the point
   * on the second, and swapSides resets it.
   */
  public int rallyCount;
  
  /**
   * Quadrant code 0 to 3 where the serve must bounce, computed as in judgeBall; -1 until aimShot
   * strikes a serve.
   */
  public int shotDirection;
  
  /**
   * Incremented on every paint; awardPoint and a match win reset it, and it times the score
   * display and the ball halo's jitter.
   */
  public int animTick;
  
  /**
   * Set to 8 by resetMatch, and to 9 when the left side or 10 when the right side reaches
   * setsToWin games.
   */
  public byte nextPhase;
  
  /**
   * The x at which courtImage is drawn, so the court stays centred plus the requested shift.
   */
  public int courtOffsetX;
  
  public int lastOffsetX;
  
  public TennisGame() {
    // All three slots must exist before any reset or update touches them.
    for (int i = 0; i < 3; i++)
      this.players[i] = new AnimationState(); 
    this.trig.setCamera(70, 9280, 6);
    // Three games win the match by default, as paint compares game counts with this value.
    this.setsToWin = 3;
  }
  
  public void resetMatch() {
    this.nextPhase = 8;
    this.phase = 0;
    // The ball slot is reset so no old rally carries into the new match.
    this.players[1].reset();
    this.leftGames = this.rightGames = 0;
    this.leftPoints = this.rightPoints = 0;
    // chooseServer clears sidesSwapped and then calls swapSides, so every game starts with
    // sidesSwapped true.
    chooseServer();
  }
  
  public void chooseServer() {
    // An even game total gives the serve to the left side; for example after 1-2 the total 3 is
    // odd, so the right side serves.
    this.leftServes = (((this.leftGames + this.rightGames) & 0x1) == 0);
    this.sidesSwapped = false;
    swapSides();
  }
  
  public void swapSides() {
    this.sidesSwapped = !this.sidesSwapped;
    // Each point or new game starts the missed-serve count from zero.
    this.rallyCount = 0;
  }
  
  public void setCourtOffset(int offsetX) {
    // With a court image 176 pixels wide this is just offsetX; the projection origin follows the
    // same shift, at screen centre 88 plus offsetX plus 1, with y fixed at 121.
    this.courtOffsetX = (176 - this.courtImage.getWidth()) / 2 + offsetX;
    this.trig.setOrigin(176 / 2 + offsetX + 1, 121);
    // Remembered so the shift last applied can be read back.
    this.lastOffsetX = offsetX;
  }
  
  public void unloadAll() {
    this.courtImage = null;
    // All 64 sprite references are dropped so System.gc can reclaim them before other images load.
    for (int i = 0; i < 64; i++)
      this.sprites.sprites[i] = null; 
    System.gc();
    this.players[1].reset();
  }
  
  /**
   * Paints the court once into an offscreen 176x200 image so paint only has to copy it; frames 0
   * and 1 come before resetPalette, frames 2 to 6 after it.
   */
  public void renderCourt(int offsetX) {
    this.courtImage = Image.createImage(176, 200);
    Graphics graphics = this.courtImage.getGraphics();
    this.sprites.openDataFile("court");
    this.sprites.drawFrame(0, graphics, 0, 83);
    this.sprites.drawFrame(1, graphics, 0, 145);
    this.sprites.resetPalette();
    // Frame 2 is tiled six times across three rows at y 0, 14 and 28, with the middle row shifted
    // to -5 and 90.
    this.sprites.drawFrame(2, graphics, 0, 0);
    this.sprites.drawFrame(2, graphics, 80, 0);
    this.sprites.drawFrame(2, graphics, -5, 14);
    this.sprites.drawFrame(2, graphics, 90, 14);
    this.sprites.drawFrame(2, graphics, 0, 28);
    this.sprites.drawFrame(2, graphics, 80, 28);
    // Each drawLine passes y and then y++, so the line is horizontal at y and y moves down one row
    // afterwards.
    int y = 42;
    graphics.setColor(536348);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(536348);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(1613681);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(1073471);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(398860);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(536348);
    // The lines fill rows 42 to 46, the three bands cover rows 47-53, 54-64 and 65-80, and the
    // last two lines land on rows 81 and 82.
    graphics.fillRect(0, y, 176, 7);
    y += 7;
    graphics.setColor(999716);
    graphics.fillRect(0, y, 176, 11);
    y += 11;
    graphics.setColor(1132840);
    graphics.fillRect(0, y, 176, 16);
    y += 16;
    graphics.setColor(536348);
    graphics.drawLine(0, y, 176, y++);
    graphics.setColor(133124);
    graphics.drawLine(0, y, 176, y++);
    // Frames 3 to 6 come after the bands so they are drawn on top of them.
    this.sprites.drawFrame(3, graphics, 150, 92);
    this.sprites.drawFrame(4, graphics, 16, 106);
    this.sprites.drawFrame(5, graphics, 57, 71);
    this.sprites.drawFrame(5, graphics, 110, 71);
    this.sprites.drawFrame(6, graphics, 48, 67);
    this.sprites.drawFrame(6, graphics, 85, 67);
    this.sprites.drawFrame(6, graphics, 121, 67);
    // Pairs with openDataFile("court"); every frame of the court must be drawn between the two
    // calls.
    this.sprites.closeDataFile();
  }
  
  public void startServe() {
    // With sides not swapped serveX is -25, so players[0] starts at x -800 and the opponent at
    // +800; swapped, the signs reverse.
    int serveX = 25;
    if (!this.sidesSwapped)
      serveX = -serveX; 
    // In phase 2 (a toss that fell without a serve) players[0] keeps its x so the server does not
    // jump; otherwise the court offset resets and it moves to the serve spot.
    if (this.phase == 2) {
      int servePointX = this.players[0].baseX;
      this.players[0].reset();
      this.players[0].baseX = servePointX;
    } else {
      setCourtOffset(0);
      this.players[0].reset();
      this.players[0].baseX = 32 * serveX;
    } 
    this.players[0].mode = 1;
    // players[0] stands at y -2624 and the opponent at +2624, on opposite ends of the court.
    this.players[0].baseY = -2624;
    this.players[0].gravityEnabled = false;
    this.players[0].profile = this.playerProfile;
    this.players[2].reset();
    this.players[2].mode = 3;
    this.players[2].baseX = -32 * serveX;
    this.players[2].baseY = 2624;
    this.players[2].gravityEnabled = false;
    this.players[2].profile = this.opponentProfile;
    // Puts the server into its serve stance and sets phase 1.
    prepareServe(this.leftServes ? this.players[0] : this.players[2]);
  }
  
  public void selectRefFrame(int frame) {
    // paint draws this overlay centred on the court during phases 0 and 5.
    this.sprites.overlay = this.refImages[frame];
  }
  
  public void loadRefAndScoreImages() {
    this.sprites.openDataFile("ref");
    // Each file stays open while all of its frames are decoded, and is closed before the next file
    // opens.
    for (int i = 0; i < 7; i++)
      this.refImages[i] = this.sprites.decodeFrame(i); 
    this.sprites.closeDataFile();
    this.sprites.openDataFile("score");
    for (int j = 0; j < 6; j++)
      this.scoreImages[j] = this.sprites.decodeFrame(j); 
    this.sprites.closeDataFile();
  }
  
  public void releaseImages() {
    for (int i = 0; i < 7; i++)
      this.refImages[i] = null; 
    for (int j = 0; j < 6; j++)
      this.scoreImages[j] = null; 
  }

  public void updateAndDrawBall(Graphics graphics) {
    // An inactive ball is neither moved nor drawn.
    if (this.players[1].mode == 0)
      return; 
    updatePlayer(this.players[1]);
    // drawBallMarker draws the ball only when currentState equals 2, so this counter decides which
    // calls show it.
    this.players[1].currentState++;
    this.trig.projectPoint(this.players[1]);
    drawBallMarker(graphics, this.players[1]);
  }
  
  public void updatePlayers() {
    switch (this.phase) {
      // The ball is treated as dead once it has bounced more than twice or is inactive, and a new
      // serve starts.
      case 0:
        if (this.players[1].bounceCount > 2 || this.players[1].mode == 0)
          startServe(); 
        break;
    } 
    // Slots update in index order, so players[0] moves before the ball and the opponent react.
    for (int i = 0; i < 3; i++) {
      if ((this.players[i]).mode != 0)
        updatePlayer(this.players[i]); 
    } 
  }
  
  public void updatePlayer(AnimationState player) {
    switch (player.mode) {
      case 1:
        // Each mode steps its slot first, so the mode-specific rules see the new position.
        player.step();
        updateLeftPlayer(player);
        break;
      case 2:
        player.step();
        updateBounceBall(player);
        break;
      case 3:
        player.step();
        // The opponent's logic always reads players[1] and players[2], whatever slot is passed in.
        updateAi(this.players[1], this.players[2]);
        break;
    } 
  }
  
  /**
   * Keeps a slot's projected x at least 10 pixels inside the canvas: a moving slot has its last x
   * step undone, and a still one is pushed 32 units, up at the left edge and down at the right.
   */
  public void keepInBounds(AnimationState player) {
    int screenWid = this.host.canvas.getWidth();
    if (player.screenX - 10 < 0) {
      if (player.stepX == 0) {
        player.baseX += 32;
      } else {
        player.baseX -= player.stepX;
      } 
    } else if (player.screenX + 10 > screenWid) {
      if (player.stepX == 0) {
        player.baseX -= 32;
      } else {
        player.baseX -= player.stepX;
      } 
    } 
  }
  
  public void updateLeftPlayer(AnimationState player) {
    if (this.phase == 1 && player.mode == 1 && this.leftServes) {
      // While the left side waits to serve, the server may not cross x = 0 into the other half; a
      // step that does is undone.
      if ((this.sidesSwapped && player.baseX < 0) || (
        !this.sidesSwapped && player.baseX > 0))
        player.baseX -= player.stepX; 
    } else if (this.players[1].stepY <= 0 && 
      canReach(player, this.players[1]) && player.currentState != 1) {
      // Swings when the ball is not moving in +y, is in reach, and the player is not in serve
      // state 1; state 7 if the ball has the smaller x, 6 otherwise.
      player.queueState((this.players[1].baseX < player.baseX) ? 7 : 6, 4, 4);
    } 
    // Together these undo any step that leaves y outside -2976 to -896, keeping the player on its
    // own end.
    if (Math.abs(player.baseY) > 2976) {
      player.baseY -= player.stepY;
    } else if (player.baseY > -896) {
      player.baseY -= player.stepY;
    } 
  }
  
  public void updateBounceBall(AnimationState player) {
    // At the side walls (|x| above 3200) or end walls (|y| above 3840) the step is undone and
    // reversed at a quarter of its size, and bounceCount 100 marks the ball dead.
    if (Math.abs(player.baseX) > 3200) {
      player.baseX -= player.stepX;
      player.stepX = -(player.stepX >> 2);
      player.bounceCount = 100;
      return;
    } 
    if (Math.abs(player.baseY) > 3840) {
      player.baseY -= player.stepY;
      player.stepY = -(player.stepY >> 2);
      player.bounceCount = 100;
      return;
    } 
    // A change of sign in baseY means the ball crossed y = 0 this step; it only counts within |x|
    // below 1152 and with accum at most 160.
    if (player.baseY * (player.baseY - player.stepY) < 0 && 
      Math.abs(player.baseX) < 1152 && player.accum <= 160) {
      // At accum exactly 160 the ball slows to a fifth; lower, it is put back 32 units on the side
      // it came from with no y motion and half its x step and speed.
      if (player.accum == 160) {
        player.stepY /= 5;
        player.stepX /= 5;
      } else {
        if (player.stepY > 0) {
          player.baseY = -32;
        } else {
          player.baseY = 32;
        } 
        player.stepY = 0;
        player.stepX /= 2;
        player.speed /= 2;
      } 
    } 
    // For example accum 20 with speed -24 sums to -4, so the ball is judged this step.
    if (player.accum + player.speed <= 0)
      judgeBall(this.players[1]); 
  }
  
  /**
   * During phase 5 ticks 0 to 9 show the overlay and ticks 10 to 20 show the score, with
   * loadScoreDigits running once at tick 10; afterwards digits and overlay are dropped and phase
   * returns to 0.
   */
  public void paint(Graphics graphics) {
    graphics.drawImage(this.courtImage, this.courtOffsetX, 0, Graphics.TOP | Graphics.LEFT);
    // Index 0 is drawn last so it overlaps the others.
    for (int i = 2; i >= 0; i--) {
      if ((this.players[i]).mode != 0)
        drawPlayer(graphics, this.players[i]); 
    } 
    switch (this.phase) {
      case 0:
        if (this.sprites.overlay != null)
          graphics.drawImage(this.sprites.overlay, 88, 103, Graphics.HCENTER | Graphics.VCENTER); 
        break;
      case 5:
        if (this.animTick < 10) {
          if (this.sprites.overlay != null)
            if (this.pointDisplay) {
              graphics.drawImage(this.sprites.overlay, 88, 93, Graphics.HCENTER | Graphics.VCENTER);
              graphics.drawImage(this.refImages[0], 88, 108, Graphics.HCENTER | Graphics.VCENTER);
            } else {
              graphics.drawImage(this.sprites.overlay, 88, 103, Graphics.HCENTER | Graphics.VCENTER);
            }  
          break;
        } 
        if (this.animTick <= 20) {
          if (this.pointDisplay)
            this.pointDisplay = false; 
          if (this.animTick == 10)
            loadScoreDigits(); 
          drawScore(graphics);
          break;
        } 
        if (this.animTick <= 30 && 
          Math.abs(this.leftPoints - this.rightPoints) > 1 && (this.leftPoints >= 4 || this.rightPoints >= 4)) {
          drawScore(graphics);
          break;
        } 
        this.digitImage = null;
        this.sprites.overlay = null;
        this.phase = 0;
        // A side reaching setsToWin games ends the match: nextPhase is 9 for the left side and 10
        // for the right, and animTick restarts.
        if (this.leftGames >= this.setsToWin || this.rightGames >= this.setsToWin) {
          this.nextPhase = (byte)((this.leftGames >= this.setsToWin) ? 9 : 10);
          this.animTick = 0;
        } 
        break;
    } 
    this.animTick++;
  }
  
  /**
   * Tests whether point (box2X, box2Y) lies inside the box at (ax, ay) that is box1X wide and
   * box1Y tall, edges included; for example (41, 78, 91, 57) covers x 41 to 132 and y 78 to 135.
   */
  public boolean rectsOverlap(int ax, int ay, int box1X, int box1Y, int box2X, int box2Y) {
    if (ax + box1X >= box2X && ax <= box2X && ay + box1Y >= box2Y && ay <= box2Y)
      return true; 
    return false;
  }
  
  /**
   * Runs at animTick 10 of the score display; a game is won with at least 4 points and a lead of 2
   * or more, so 4-2 gives the left side a game and chooseServer picks the next server.
   */
  public void loadScoreDigits() {
    this.sprites.openDataFile("score");
    this.digitImage = this.sprites.decodeFrame(0);
    this.sprites.closeDataFile();
    if (Math.abs(this.leftPoints - this.rightPoints) > 1 && (this.leftPoints >= 4 || this.rightPoints >= 4)) {
      if (this.leftPoints > this.rightPoints) {
        this.leftGames++;
      } else {
        this.rightGames++;
      } 
      chooseServer();
    } 
  }
  
  public void drawScore(Graphics graphics) {
    String[] numbersText = { " 0", "15", "30", "40" };
    // Same game-won test as loadScoreDigits, so a won game shows the game counts with the glyph at
    // index 7 drawn between them.
    if (Math.abs(this.leftPoints - this.rightPoints) > 1 && (this.leftPoints >= 4 || this.rightPoints >= 4)) {
      drawScoreFrame(graphics, 1);
      drawNumber(graphics, this.leftGames + "", 66, 103);
      drawNumber(graphics, "7", 86, 103);
      drawNumber(graphics, this.rightGames + "", 106, 103);
      // Tick 20 is the last frame of the score display, so points clear only after the game counts
      // have been shown.
      if (this.animTick == 20) {
        this.rightPoints = 0;
        this.leftPoints = 0;
      } 
    } else if (this.leftPoints + this.rightPoints >= 6) {
      switch (this.leftPoints - this.rightPoints) {
        case 0:
          graphics.drawImage(this.scoreImages[2], 88, 103, Graphics.HCENTER | Graphics.VCENTER);
          break;
        case 1:
          graphics.drawImage(this.scoreImages[3], 59, 103, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(this.scoreImages[5], 69, 103, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(this.scoreImages[1], 83, 103, Graphics.TOP | Graphics.LEFT);
          break;
        case -1:
          graphics.drawImage(this.scoreImages[4], 57, 103, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(this.scoreImages[5], 69, 103, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(this.scoreImages[1], 83, 103, Graphics.TOP | Graphics.LEFT);
          break;
      } 
    } else {
      drawScoreFrame(graphics, 0);
      // Only reached while both counts are below 4, keeping the table index in range; for example
      // 2-1 shows "30" and "15".
      drawNumber(graphics, numbersText[this.leftPoints], 65, 103);
      drawNumber(graphics, "7", 86, 103);
      drawNumber(graphics, numbersText[this.rightPoints], 106, 103);
    } 
  }
  
  public void drawNumber(Graphics graphics, String number, int centerX, int y) {
    // Centres the string assuming 11 pixels per character; y is lowered by 8 and then raised back
    // by 8, so glyphs are drawn at the given y.
    int xPos = centerX - number.length() * 11 / 2;
    y -= 8;
    for (int i = 0; i < number.length(); i++) {
      int digit = number.charAt(i) - '0';
      // Only characters '0' to '8' are drawn; any other, such as the space in " 0", just moves x
      // on by 6 pixels.
      if (digit < 0 || digit > 8) {
        xPos += 6;
        continue;
      } 
      this.sprites.saveClip(graphics);
      // The clip shows one 11x17 cell while the strip is shifted left by digit times 11, so only
      // that glyph appears; for example '3' draws the strip 33 pixels left of xPos.
      graphics.clipRect(xPos, y + 8, 11, 17);
      graphics.drawImage(this.digitImage, xPos - digit * 11, y + 8, Graphics.TOP | Graphics.LEFT);
      this.sprites.restoreClip(graphics);
      xPos += 12;
    } 
  }
  
  /**
   * Builds the score box from refImages: piece 4 at y 88, twelve copies of piece 5 every 2 pixels
   * from y 100 to 122, and piece 6 at y 123; state 1 adds piece 3 ten pixels above the top.
   */
  public void drawScoreFrame(Graphics graphics, int state) {
    int startY = 88;
    int startX = 41;
    int scoreBarHeight = 12;
    if (state == 1)
      graphics.drawImage(this.refImages[3], startX, startY - 10, Graphics.TOP | Graphics.LEFT); 
    graphics.drawImage(this.refImages[4], startX, startY, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < scoreBarHeight; i++)
      graphics.drawImage(this.refImages[5], startX, startY + 12 + i * 2, Graphics.TOP | Graphics.LEFT); 
    graphics.drawImage(this.refImages[6], startX, startY + 35, Graphics.TOP | Graphics.LEFT);
  }
  
  public void drawPlayer(Graphics graphics, AnimationState player) {
    // Projection runs first so keepInBounds and the sprite code use this frame's screen position.
    this.trig.projectPoint(player);
    switch (player.mode) {
      case 1:
        // Mode 1 falls through into the mode-3 case: the user's player is clamped and then drawn
        // like the opponent.
        keepInBounds(player);
      case 3:
        drawPlayerSprite(graphics, player);
        break;
      case 2:
        player.currentState = 0;
        drawBallMarker(graphics, player);
        break;
    } 
    // Runs after drawing for every mode, so animation state moves on only after the current frame
    // is shown.
    player.updateMatch();
  }
  
  public void drawBallMarker(Graphics graphics, AnimationState player) {
    boolean overReferee = false;
    int ballColor[] = { 8421504, 10526880, 16776960 };
    // During score ticks 10 to 30 the ball is hidden when its screen point lies inside the score
    // box area, x 41 to 132 and y 78 to 135.
    if (this.phase == 5 && this.animTick >= 10 && this.animTick <= 30) {
      rectsOverlap(41, 88, 91, 47, this.players[1].screenX, this.players[1].screenY);
      overReferee = rectsOverlap(41, 78, 91, 57, this.players[1].screenX, this.players[1].screenY);
    } 
    if (player.currentState == 2 && !overReferee) {
      graphics.setColor(0);
      // A 2x2 shadow, then a 3x3 halo that shifts by one pixel through four corners as animTick
      // counts, then a 2x2 core on top.
      graphics.fillRect(player.shadowX, player.shadowY, 2, 2);
      graphics.setColor(12623872);
      switch (this.animTick & 0x3) {
        case 0:
          graphics.fillRect(player.screenX - 1, player.screenY - 1, 3, 3);
          break;
        case 1:
          graphics.fillRect(player.screenX, player.screenY - 1, 3, 3);
          break;
        case 2:
          graphics.fillRect(player.screenX, player.screenY, 3, 3);
          break;
        case 3:
          graphics.fillRect(player.screenX - 1, player.screenY, 3, 3);
          break;
      } 
      graphics.setColor(16776960);
      graphics.fillRect(player.screenX, player.screenY, 2, 2);
    } 
  }
  
  /**
   * Redraws the court and the three slots at their last positions with the remembered sprite ids,
   * without advancing any animation.
   */
  public void paintScene(Graphics graphics) {
    graphics.drawImage(this.courtImage, this.courtOffsetX, 0, Graphics.TOP | Graphics.LEFT);
    this.sprites.drawSpriteAnchored(this.lastSpriteId, graphics, this.players[0].screenX, this.players[0].screenY);
    drawBallMarker(graphics, this.players[1]);
    this.sprites.drawSpriteAnchored(this.aiSpriteId, graphics, this.players[2].screenX, this.players[2].screenY);
  }
  
  public void drawPlayerSprite(Graphics graphics, AnimationState player) {
    int SPRITES_IN_BANK = 32;
    int spriteId = 0;
    // Opponent sprites follow the player's 32 in the bank, so every id is offset by 32 for mode 3.
    if (player.mode == 3)
      spriteId = SPRITES_IN_BANK; 
    switch (player.currentState) {
      case 0:
        // The idle cycle plays sprites 0,1,2,2,1,0, so frameCounter must stay in 0 to 5 here.
        spriteId += new int[] { 0, 1, 2, 2, 1, 0 }[player.frameCounter];
        break;
      case 1:
        spriteId += 3 + player.frameCounter;
        // The serve is struck on frame 3 of the serve animation.
        if (player.frameCounter == 3)
          aimShot(player); 
        break;
      case 2:
        spriteId += 8 + player.frameCounter;
        break;
      case 3:
        spriteId += 12 + player.frameCounter;
        break;
      case 4:
        spriteId += 18 + player.frameCounter;
        break;
      case 5:
        spriteId += 22 + player.frameCounter;
        break;
      case 6:
        // A swing can hit only in its first four frames with the ball in reach; the hit jumps
        // frameCounter to 4 and shows the next sprite, for example an opponent hitting in state 6
        // shows 32 + 28 + 1 = 61.
        if (player.frameCounter <= 3 && 
          canReach(player, this.players[1])) {
          aimReturn(player);
          player.frameCounter = 4;
          spriteId++;
        } 
        spriteId += 28;
        // Set for every swing frame of players[0], hit or not, so the player stops moving while
        // swinging.
        if (player == this.players[0])
          this.playerHit = true; 
        break;
      case 7:
        if (player.frameCounter <= 3 && 
          canReach(player, this.players[1])) {
          aimReturn(player);
          player.frameCounter = 4;
          spriteId++;
        } 
        spriteId += 30;
        if (player == this.players[0])
          this.playerHit = true; 
        break;
    } 
    this.lastSpriteId = spriteId;
    if (player.mode == 3)
      this.aiSpriteId = spriteId; 
    this.sprites.drawSpriteAnchored(spriteId, graphics, player.screenX, player.screenY);
    if (this.playerHit)
      stopPlayer(this.players[0]); 
    this.playerHit = false;
  }
  
  /**
   * Drives the opponent by phase: it serves at once when it is the server, picks a random shot
   * while its own serve is in flight, and otherwise moves toward the ball.
   */
  public void updateAi(AnimationState other, AnimationState ai) {
    switch (this.phase) {
      case 1:
        if (!this.leftServes)
          launchBall(ai); 
        break;
      case 2:
        if (!this.leftServes) {
          if (other.speed <= 32) {
            // The remainder of nextInt by 9 lies in -8 to 8, so its absolute value gives a shot
            // choice from 0 to 8.
            ai.shotChoice = (byte)Math.abs(this.random.nextInt() % 9);
            ai.clearMatch();
          } 
          break;
        } 
        aimOpponent(other, ai);
        break;
      default:
        aimOpponent(other, ai);
        break;
    } 
  }
  
  /**
   * Called with the ball as the first argument; it picks a desired move and turns it into a step
   * of up to one unit on each axis.
   */
  public void aimOpponent(AnimationState opponent, AnimationState ai) {
    int desiredMx = 0;
    int desiredMy = 0;
    int relX = 0;
    int relY = 0;
    if ((opponent.stepX == 0 && opponent.stepY == 0) || opponent.mode == 0)
      return; 
    // Ball moving toward -y: only an opponent with accuracy 70 or more drifts toward x = 0 and
    // toward y 2496; others stop.
    if (opponent.stepY < 0) {
      if (ai.profile.accuracy >= 70) {
        desiredMx = -160 * ai.baseX;
        desiredMy = 2496 - ai.baseY;
      } 
    } else if (this.phase == 0 || opponent.bounceCount > 1) {
      desiredMx = 0;
      desiredMy = 0;
    } else if (opponent.frameCounter >= 140 / ai.profile.accuracy - 1) {
      // The cross product of the ball's step with the offset from ball to opponent; its sign tells
      // which side of the ball's path the opponent stands on.
      desiredMx = opponent.stepX * (ai.baseY - opponent.baseY) - opponent.stepY * (ai.baseX - opponent.baseX);
      if (opponent.landingY > 0) {
        // If the ball will land at positive y, the opponent heads to 320 beyond the landing point;
        // otherwise it holds its y.
        desiredMy = opponent.landingY - ai.baseY + 320;
      } else {
        desiredMy = 0;
      } 
    } 
    // Small wishes are ignored: |x| below 10000 or |y| below 160 counts as no move on that axis.
    int mx = (Math.abs(desiredMx) < 10000) ? 0 : ((desiredMx > 0) ? 1 : -1);
    int my = (Math.abs(desiredMy) < 160) ? 0 : ((desiredMy > 0) ? 1 : -1);
    int moveFlags = 0;
    if (mx == 0) {
      moveFlags = (my > 0) ? 2 : 4;
    } else {
      moveFlags = (mx > 0) ? 3 : 5;
    } 
    if (mx != 0 || my != 0) {
      // Diagonal steps shrink, e.g. acceleration 50 gives 100 straight and 70 diagonal.
      int stepSize = ai.profile.acceleration + 50;
      // diagonal movement: scale by roughly 1/sqrt(2)
      if (mx * my != 0)
        stepSize = stepSize * 707 / 1000; 
      ai.stepX = mx * stepSize;
      ai.stepY = my * stepSize;
      // Horizontal movement states take precedence; a purely vertical move uses state 2 for +y and
      // 4 otherwise.
      ai.setState(moveFlags, (mx == 0) ? 4 : 6, 0);
    } else {
      stopPlayer(ai);
    } 
    // Swings only when the ball comes toward +y, no swing is already under way and the ball is in
    // reach, and picks a fresh shot choice for it.
    if (opponent.stepY > 0 && ai.currentState != 7 && 
      ai.currentState != 6 && 
      canReach(ai, opponent)) {
      ai.queueState((this.players[1].baseX < ai.baseX) ? 7 : 6, 4, 4);
      ai.shotChoice = (byte)Math.abs(this.random.nextInt() % 9);
    } 
  }
  
  public boolean canReach(AnimationState player, AnimationState ball) {
    if (this.phase == 0)
      return false; 
    // Reach needs at most one bounce, a distance of 320 or less, and accum of 480 or less; phase 0
    // never allows a hit.
    if (ball.bounceCount <= 1 && 
      this.trig.approxLength(player.baseX - ball.baseX, player.baseY - ball.baseY) <= 320 && ball.accum <= 480)
      return true; 
    return false;
  }
  
  /**
   * Computes a rally return: the shot choice row sets speed and depth, the column sets the side,
   * accuracy limits the spread and angle, and the result becomes the ball's new step.
   */
  public void aimReturn(AnimationState player) {
    if (!canReach(player, this.players[1]))
      return; 
    int speedRank;
    if (player.shotChoice / 3 == 0) {
      speedRank = 2;
    } else if (player.shotChoice / 3 == 1) {
      speedRank = 1;
    } else {
      speedRank = 0;
    } 
    // For example, power 20 at rank 2 gives 100 * 120 / 100 = 120.
    int speed = (80 + player.profile.power) * (80 + speedRank * 20) / 100;
    // Each shot aimed sets hitPending on the host.
    this.host.hitPending = true;
    // Rank 2 aims at y 1888, rank 1 at 1248 and rank 0 at 608; the columns aim at x -640, 0 and
    // 640.
    int targetY = 32 * (19 + speedRank * 20);
    int horizRank = player.shotChoice % 3;
    int maxDevAngle = player.profile.accuracy / 2;
    if (player.currentState != 0)
      maxDevAngle /= 2; 
    int targetX = 32 * (horizRank * 20 - 20);
    int defendAngle = 90;
    // For the opponent the target is mirrored to the other end and straight ahead is 270 instead
    // of 90.
    if (player.mode != 1) {
      defendAngle = 270;
      targetX = -targetX;
      targetY = -targetY;
    } 
    // Random spread of up to ±(101 - accuracy) times 5. accuracy must stay at or below 100, or
    // the modulus becomes zero or negative.
    targetX += 5 * 
      (Math.abs(this.random.nextInt() % ((
      101 - player.profile.accuracy) * 2)) - (101 - player.profile.accuracy));
    int aimAngle = this.trig.angleOf(targetX - player.baseX, targetY - player.baseY);
    int flightAngle = aimAngle;
    int devAngle = aimAngle - defendAngle;
    // limit how far the shot may deviate from straight ahead
    if (Math.abs(devAngle) > maxDevAngle) {
      if (devAngle < 0)
        maxDevAngle = -maxDevAngle; 
      // An aim beyond the limit is clamped to it: with straight ahead 90, limit 30 and aim 140,
      // the flight angle becomes 120.
      flightAngle = maxDevAngle;
    } else {
      flightAngle = devAngle;
    } 
    flightAngle += defendAngle;
    int targetDist = this.trig.squaredLength(targetX - player.baseX, targetY - player.baseY);
    // The elevation comes from the speed, the squared distance and the ball's current accum; the
    // speed then splits into a vertical part and a horizontal part laid along the flight angle,
    // each divided by 64 after the trig multiply.
    aimAngle = this.trig.findDropAngle(speed, targetDist, 4, this.players[1].accum);
    int stepZ = speed * this.trig.cos(aimAngle) / 64;
    int totalF = speed * this.trig.sin(aimAngle) / 64;
    int stepX = totalF * this.trig.sin(flightAngle) / 64;
    int stepY = totalF * this.trig.cos(flightAngle) / 64;
    this.players[1].setTrajectory(stepX, stepY, stepZ);
  }
  
  /**
   * Computes a serve the same way as aimReturn, but with faster speeds, targets inside the service
   * box, no halving of the angle limit, and a wider random spread of 8 per unit.
   */
  public void aimShot(AnimationState player) {
    int speedRank;
    if (player.shotChoice / 3 == 0) {
      speedRank = 2;
    } else if (player.shotChoice / 3 == 1) {
      speedRank = 1;
    } else {
      speedRank = 0;
    } 
    int speed = (80 + player.profile.power) * (100 + speedRank * 20) / 100;
    // Rank 2 aims at y 928, rank 1 at 672 and rank 0 at 416.
    int targetY = 32 * (21 + (speedRank - 1) * 8);
    this.host.hitPending = true;
    int horizRank = player.shotChoice % 3;
    int maxDevAngle = player.profile.accuracy / 2;
    // The columns give x 192, 384 and 576, or -576, -384 and -192 once 768 is taken off with sides
    // swapped.
    int targetX = 32 * (horizRank + 1) * 6;
    if (this.sidesSwapped)
      targetX -= 768; 
    targetX += 8 * 
      (Math.abs(this.random.nextInt() % ((
      101 - player.profile.accuracy) * 2)) - (101 - player.profile.accuracy));
    int defendAngle = 90;
    if (player.mode != 1) {
      targetX = -targetX;
      defendAngle = 270;
      targetY = -targetY;
      // Records the quadrant the serve must land in, in judgeBall's coding: +1 for positive x and
      // +2 for positive y, so the user's unswapped serve at positive x and y gives 3.
      this.shotDirection = this.sidesSwapped ? 1 : 0;
    } else {
      this.shotDirection = this.sidesSwapped ? 2 : 3;
    } 
    int aimAngle = this.trig.angleOf(targetX - player.baseX, targetY - player.baseY);
    int flightAngle = aimAngle;
    int devAngle = aimAngle - defendAngle;
    // limit how far the shot may deviate from straight ahead
    if (Math.abs(devAngle) > maxDevAngle) {
      if (devAngle < 0)
        maxDevAngle = -maxDevAngle; 
      flightAngle = maxDevAngle;
    } else {
      flightAngle = devAngle;
    } 
    flightAngle += defendAngle;
    int targetDist = this.trig.squaredLength(targetX - player.baseX, targetY - player.baseY);
    aimAngle = this.trig.findDropAngle(speed, targetDist, 4, this.players[1].accum);
    int stepZ = speed * this.trig.cos(aimAngle) / 64;
    int totalF = speed * this.trig.sin(aimAngle) / 64;
    int stepX = totalF * this.trig.sin(flightAngle) / 64;
    int stepY = totalF * this.trig.cos(flightAngle) / 64;
    this.players[1].setTrajectory(stepX, stepY, stepZ);
  }
  
  public void applyInput(int action) {
    int moveFlags = 0;
    switch (this.phase) {
      case 1:
        // Actions 3 and 5 are pure left and right moves, so the server can shuffle sideways; any
        // other action tosses the ball.
        if (this.leftServes && action != 3 && action != 5) {
          launchBall(this.players[0]);
          return;
        } 
        break;
      case 2:
        if (this.leftServes) {
          // While its own serve is in flight a matched input is taken as the shot choice and
          // consumed; in serve state 1 input is ignored.
          if (this.players[0].matched) {
            this.players[0].shotChoice = (byte)action;
            this.players[0].clearMatch();
            return;
          } 
          if (this.players[0].currentState == 1)
            return; 
        } 
        break;
    } 
    this.players[0].shotChoice = (byte)action;
    // action is a 3x3 grid index: column gives the x direction, row the y direction
    if (action % 3 == 0)
      moveFlags |= 0x8; 
    if (action % 3 == 2)
      moveFlags |= 0x2; 
    if (action / 3 == 0)
      moveFlags |= 0x1; 
    if (action / 3 == 2)
      moveFlags |= 0x4; 
    setMoveDirection(this.players[0], moveFlags);
  }
  
  public void stopPlayer(AnimationState player) {
    player.stepY = 0;
    player.stepX = 0;
    // Stopping the server during phase 1 restores the serve stance; any other stop returns to idle
    // state 0.
    if (this.phase == 1 && 
      ((player.mode == 1 && this.leftServes) || (player.mode == 3 && 
      !this.leftServes))) {
      prepareServe(player);
    } else {
      player.queueState(0, 6, 0);
    } 
  }
  
  public void setMoveDirection(AnimationState player, int moveFlags) {
    int mx = 0;
    int my = 0;
    // Input cannot redirect a player whose serve is in flight and matched; a player in serve state
    // 1 loses its match and hold first.
    if (this.phase == 2 && player.matched)
      return; 
    if (player.currentState == 1) {
      player.clearMatch();
      player.minHold = 0;
    } 
    if ((moveFlags & 0x2) == 2) {
      // The vertical bits are applied last, so a diagonal ends in a vertical movement state; with
      // both left and right set, left wins.
      player.setState(3, 6, 0);
      mx = 1;
    } 
    if ((moveFlags & 0x8) == 8) {
      player.setState(5, 6, 0);
      mx = -1;
    } 
    if ((moveFlags & 0x1) == 1) {
      player.setState(2, 4, 0);
      my = 1;
    } 
    if ((moveFlags & 0x4) == 4) {
      player.setState(4, 4, 0);
      my = -1;
    } 
    // For example acceleration 30 gives 80 straight and 56 diagonal.
    int stepSize = player.profile.acceleration + 50;
    // diagonal movement: scale by roughly 1/sqrt(2)
    if (mx * my != 0)
      stepSize = stepSize * 707 / 1000; 
    player.stepX = mx * stepSize;
    player.stepY = my * stepSize;
  }
  
  public void prepareServe(AnimationState server) {
    // Queues the serve stance and sets phase 1 with no ball in play; shotDirection -1 tells
    // judgeBall no serve has been struck yet.
    server.queueState(1, 5, 5);
    server.setLastTrigger(0);
    this.phase = 1;
    this.players[1].mode = 0;
    this.shotDirection = -1;
  }
  
  public void launchBall(AnimationState server) {
    this.players[1].reset();
    this.players[1].mode = 2;
    this.players[1].baseX = server.baseX;
    this.players[1].baseY = server.baseY;
    // The toss starts at the server's position with accum 416 and speed 64, and phase 2 lets the
    // swing frames strike it.
    this.players[1].accum = 32 * 13;
    this.players[1].speed = 64;
    server.setLastTrigger(2);
    this.phase = 2;
  }
  
  /**
   * Called for a missed serve: the first one replays with referee frame 0 and phase 0, and the
   * second gives the point to the receiving side.
   */
  public void advanceRally() {
    this.rallyCount++;
    if (this.rallyCount == 1) {
      selectRefFrame(0);
      this.phase = 0;
    } else {
      this.pointDisplay = true;
      selectRefFrame(1);
      awardPoint(!this.leftServes);
    } 
  }
  
  public void judgeBall(AnimationState ball) {
    int hitZone = 0;
    // In a rally any bounce ends the point: the left side wins if the ball came down at positive
    // y.
    if (this.phase == 3 && ball.bounceCount >= 1) {
      this.sprites.releaseOverlay();
      awardPoint((ball.baseY > 0));
      return;
    } 
    // Only the first landing of a ball is judged; later calls return here.
    if (ball.bounceCount > 0)
      return; 
    if (this.phase == 2) {
      hitZone = 1;
      // A toss that falls without a serve being struck simply restarts the serve.
      if (this.shotDirection == -1) {
        startServe();
        return;
      } 
      // A serve counts only within |x| 864 and |y| 1344 and in the quadrant stored in
      // shotDirection; on the line x = 0 it fails only on the wrong y half.
      if (Math.abs(ball.baseX) <= 864 && Math.abs(ball.baseY) <= 1344) {
        if (ball.baseX == 0) {
          if (ball.baseY > 0 && this.shotDirection >= 2)
            hitZone = 0; 
          if (ball.baseY < 0 && this.shotDirection < 2)
            hitZone = 0; 
        } else {
          // quadrant of the bounce: +1 for positive x, +2 for positive y
          int si = 0;
          if (ball.baseX > 0)
            si++; 
          if (ball.baseY > 0)
            si += 2; 
          hitZone = (si == this.shotDirection) ? 0 : 1;
        } 
      } 
      // A good serve starts the rally as phase 3; a bad one counts as a missed serve.
      if (hitZone != 0) {
        advanceRally();
      } else {
        this.phase = 3;
      } 
    } 
    // In a rally, a ball at |x| 864 or more or |y| 2496 or more is out: referee frame 2, and the
    // point goes to the left side when baseY is negative.
    if (this.phase == 3 && (
      Math.abs(ball.baseX) >= 864 || Math.abs(ball.baseY) >= 2496)) {
      selectRefFrame(2);
      awardPoint((ball.baseY < 0));
    } 
  }
  
  public void stopLeftPlayer() {
    stopPlayer(this.players[0]);
  }
  
  public void awardPoint(boolean toLeftPlayer) {
    // Every point swaps sides and resets the missed-serve count before the score changes.
    swapSides();
    if (toLeftPlayer) {
      // Point counters are bytes; they reset when a game is won and when a match starts.
      this.leftPoints++;
    } else {
      this.rightPoints++;
    } 
    // Phase 5 with animTick 0 starts the score display that paint runs.
    this.phase = 5;
    this.animTick = 0;
  }
}
