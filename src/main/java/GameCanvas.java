/*
 * Runs the whole game on one canvas: a thread calls tick every 100 ms and then paints, while key
 * presses move between the title, menu, help, play, name-entry and score screens through
 * screenState. A new game or level builds the hero first, then enemies, the critter and items
 * around his start point. tick moves them only during play. Once the hero's win or death animation
 * has run out, tick goes to the next level, a retry or the end of the run. The name screen stores
 * the run's treasure count in the score table and then shows that table with the new row marked.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and its thread: title, menu, help, play with its hints, name entry and the
 * high-score table. Key presses, ticks and painting are serialised on the canvas.
 */
public class GameCanvas extends Canvas implements Runnable {
  // screenState values. Sprite and Sprite2 ask for the hint through setState.
  static final byte STATE_TITLE = 0;
  static final byte STATE_MENU = 1;
  static final byte STATE_HELP = 2;
  static final byte STATE_PLAY = 3;
  static final byte STATE_NAME = 4;
  static final byte STATE_SCORES = 5;
  static final byte STATE_HINT = 15;
  
  // Text indices in the language files that the canvas shows.
  static final short TXT_HEALTH = 0;
  static final short TXT_LEVEL = 1;
  static final short TXT_SCORE = 2;
  static final short TXT_GAME_OVER = 6;
  static final short TXT_ENTER_NAME = 11;
  static final short TXT_HIGH_SCORES = 15;
  static final short TXT_NAME_KEYS = 24;
  static final short TXT_LEVEL_DONE = 27;
  static final short TXT_NEW_ENTRY = 28;
  static final short TXT_OUCH = 29;
  static final short TXT_START = 30;
  
  static final int TICK_MS = 100;
  
  /** Ticks that the win and death animations run; the win sheet has 22 steps. */
  static final int ANIM_TICKS = 22;
  
  static final int LANGUAGES = 6;
  
  static final int START_X = 395;
  
  static final int START_Y = 175;
  
  static final int MAX_NAME = 8;
  
  static final String NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  
  /** Ten treasures, two of each type 0-4, then the shoes and the three hazards. */
  static final byte[] ITEM_TYPES = {
      Sprite.TYPE_NECKLACE, Sprite.TYPE_DIAMOND, Sprite.TYPE_RUBY, Sprite.TYPE_BRACELET, Sprite.TYPE_PACK,
      Sprite.TYPE_NECKLACE, Sprite.TYPE_DIAMOND, Sprite.TYPE_RUBY, Sprite.TYPE_BRACELET, Sprite.TYPE_PACK,
      Sprite.TYPE_SHOES, Sprite.TYPE_CONCH, Sprite.TYPE_STONE, Sprite.TYPE_ROPE };
  
  // Transforms for the tile codes and mirrored frames.
  int flipHorizontal = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
  
  int flipVertical = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
  
  int rotate90 = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
  
  int rotate270 = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
  
  int rotate180 = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
  
  /**
   * Zero-based level from 0 to 11; level / 4 picks the music track and the critter kind, and level
   * / 2 adds enemies in normal mode.
   */
  static int level;
  
  /**
   * The menu entry that started the run: 1 gives six enemies and the endless label in the HUD
   * instead of a level number.
   */
  static int gameMode;
  
  static boolean debugFlag = false;
  
  /**
   * Copied from TileMapRenderer after every loadLevel, so these hold the current level's size in
   * pixels.
   */
  static int mapWidth;
  
  static int mapHeight;
  
  static Image bgStoneImage;
  
  static Image bgBlueImage;
  
  static Image bgSeaImage;
  
  Image jackImage, pirate1Image, pirate2Image, dogImage, wolfImage, crabImage;
  
  Image crowImage, turtleImage, starfishImage, fightImage, shadowImage, smokeImage;
  
  Image winImage, win2Image, deadImage;
  
  Image necklaceImage, diamondImage, rubyImage, braceletImage, packImage;
  
  Image shoesImage, conchImage, stoneImage, ropeImage;
  
  Image[] treasureImages;
  
  int screenWidth;
  
  int screenHeight;
  
  Sprite2 heroSprite;
  
  /**
   * One per level; its kind steps up from kindCrow every four levels.
   */
  Sprite2 critter;
  
  Sprite2[] enemyList;
  
  Sprite[] itemList;
  
  /** A row {treasure type, count} for each type 0-4, counting the run's pickups. */
  int[][] itemGrid;
  
  TileMapRenderer tileMap;
  
  MidiPlayer soundManager;
  
  AnimationDrawer animationDrawer;
  
  HighScoreStore highScores;
  
  /**
   * One of the STATE_ values; tick only moves the game in STATE_PLAY, so STATE_HINT freezes play
   * while the scene stays painted under the box.
   */
  byte screenState = STATE_TITLE;
  
  int menuIndex;
  
  int helpPage;
  
  /**
   * Set only by setState when the hint screen opens.
   */
  int hintTextId;
  
  /**
   * Counts ticks while the hero is inactive, back to 0 when it reaches ANIM_TICKS and at each new
   * game.
   */
  int animTicks;
  
  /**
   * Headline of the name screen: either the game-over text or the game-complete text.
   */
  short resultTextId;
  
  StringBuffer name = new StringBuffer();
  
  /**
   * Row of the score table to mark as new, or -1 when the table was opened from the menu.
   */
  int markedEntry = -1;
  
  private MainMidlet midlet;
  
  /**
   * Volatile so the loop in run sees the null from stopThread at its next check.
   */
  private volatile Thread thread;
  
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  public GameCanvas(MainMidlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    // Settings come first, then the three packages, before any image is loaded.
    ResourceLoader.loadSettings();
    ResourceLoader.imageDataM = ResourceLoader.loadPackage("/m.pkg", 0);
    ResourceLoader.imageDataO = ResourceLoader.loadPackage("/o.pkg", 1);
    ResourceLoader.imageDataE = ResourceLoader.loadPackage("/e.pkg", 2);
    this.jackImage = ResourceLoader.loadImage("/m/jack.png");
    this.shadowImage = ResourceLoader.loadImage("/m/shadow.png");
    this.smokeImage = ResourceLoader.loadImage("/m/smoke.png");
    this.winImage = ResourceLoader.loadImage("/m/win.png");
    this.win2Image = ResourceLoader.loadImage("/m/win2.png");
    this.deadImage = ResourceLoader.loadImage("/m/dead.png");
    this.fightImage = ResourceLoader.loadImage("/m/fight.png");
    bgStoneImage = ResourceLoader.loadImage("/m/bgstone.png");
    bgBlueImage = ResourceLoader.loadImage("/m/bgblue.png");
    bgSeaImage = ResourceLoader.loadImage("/m/bgsea.png");
    this.necklaceImage = ResourceLoader.loadImage("/o/necklace.png");
    this.diamondImage = ResourceLoader.loadImage("/o/diamond.png");
    this.rubyImage = ResourceLoader.loadImage("/o/ruby.png");
    this.braceletImage = ResourceLoader.loadImage("/o/bracelet.png");
    this.packImage = ResourceLoader.loadImage("/o/pack.png");
    this.shoesImage = ResourceLoader.loadImage("/o/shoes.png");
    this.conchImage = ResourceLoader.loadImage("/o/conch.png");
    this.stoneImage = ResourceLoader.loadImage("/o/stone.png");
    this.ropeImage = ResourceLoader.loadImage("/o/rope.png");
    this.pirate1Image = ResourceLoader.loadImage("/e/pirate1.png");
    this.pirate2Image = ResourceLoader.loadImage("/e/pirate2.png");
    this.dogImage = ResourceLoader.loadImage("/e/dog.png");
    this.wolfImage = ResourceLoader.loadImage("/e/wolf.png");
    this.crabImage = ResourceLoader.loadImage("/e/crab.png");
    this.crowImage = ResourceLoader.loadImage("/e/crow.png");
    this.turtleImage = ResourceLoader.loadImage("/e/turtle.png");
    this.starfishImage = ResourceLoader.loadImage("/e/starfish.png");
    // Ordered by treasure type 0-4, so itemGrid[n][0] and the HUD can index this array directly.
    this.treasureImages = new Image[] { this.necklaceImage, this.diamondImage, this.rubyImage, this.braceletImage, this.packImage };
    this.soundManager = new MidiPlayer();
    this.tileMap = new TileMapRenderer(this);
    this.animationDrawer = new AnimationDrawer(this);
    this.highScores = new HighScoreStore();
  }
  
  /**
   * Takes the destination first and passes everything on in the order Graphics.drawRegion expects.
   */
  public void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
    g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
  }
  
  /**
   * The loop keeps running while this thread is the current one, so a stop followed at once by a
   * start leaves one loop.
   */
  public void startThread() {
    this.thread = new Thread(this);
    this.thread.start();
    // Music follows the current screen, so a restart during play resumes the level's track and not
    // the menu music.
    playMusic();
  }
  
  public void stopThread() {
    // Clearing the field ends the loop after its current frame; a thread started later by
    // startThread is not affected.
    this.thread = null;
    this.soundManager.stopAll();
  }
  
  public void run() {
    Thread current = Thread.currentThread();
    while (this.thread == current) {
      long start = System.currentTimeMillis();
      tick();
      repaint();
      serviceRepaints();
      // Sleeps what is left of the 100 ms tick, but at least 10 ms: a frame that took 30 ms sleeps
      // 70, one that took 95 ms or more sleeps 10.
      long wait = TICK_MS - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(wait > 10 ? wait : 10);
      } catch (InterruptedException e) {}
    }
  }
  
  private void playMusic() {
    if (this.screenState == STATE_PLAY || this.screenState == STATE_HINT) {
      // The track changes every four levels: levels 0-3 use track 0, 4-7 track 1 and 8-11 track 2.
      this.soundManager.play(level / 4, -1);
    } else {
      this.soundManager.playMenuMusic();
    }
  }
  
  /**
   * A hint names the hazard or the shoes under the hero, else the slow ground he stepped on:
   * STATUS_TEXT_IDS holds the texts for shoes, conch, stone and rope (item types 5-8), then slow
   * ground.
   */
  void setState(byte state) {
    if (state == STATE_HINT) {
      // Starts with the slow-ground text; the loop replaces it with the text of any shoes or
      // hazard touching the hero, and the last such item in itemList wins.
      this.hintTextId = ResourceLoader.STATUS_TEXT_IDS[4];
      for (int i = 0; i < this.itemList.length; i++) {
        if (this.itemList[i].state >= Sprite.TYPE_SHOES && this.itemList[i].overlapsPlayer(this.heroSprite))
          this.hintTextId = ResourceLoader.STATUS_TEXT_IDS[this.itemList[i].state - Sprite.TYPE_SHOES]; 
      } 
    } 
    this.screenState = state;
  }
  
  int score() {
    // The score is every treasure picked up in the run, summed over the five rows: counts 2, 0, 1,
    // 3, 0 give 6.
    int total = 0;
    for (int n = 0; n < this.itemGrid.length; n++)
      total += this.itemGrid[n][1]; 
    return total;
  }
  
  private void newGame(int mode) {
    gameMode = mode;
    level = 0;
    this.animTicks = 0;
    // Rows start as {type, 0}; the grid is only rebuilt here, so the score carries over every
    // level.
    this.itemGrid = new int[this.treasureImages.length][2];
    for (int n = 0; n < this.itemGrid.length; n++)
      this.itemGrid[n][0] = n; 
    // The hero must exist before startLevel and be placed before setupLevelSprites, which reads
    // his position.
    this.heroSprite = new Sprite2(this);
    startLevel();
    this.heroSprite.setup(Sprite2.kindHero, START_X, START_Y);
    setupLevelSprites();
    this.screenState = STATE_PLAY;
    playMusic();
  }
  
  private void startLevel() {
    this.tileMap.loadLevel(level);
    mapWidth = TileMapRenderer.mapPixelWidth;
    mapHeight = TileMapRenderer.mapPixelHeight;
  }
  
  /**
   * The hero must stand at his start point first: enemies and the critter are placed off his
   * screen, and items anywhere free in the field.
   */
  private void setupLevelSprites() {
    setupEnemies();
    this.critter = new Sprite2(this);
    // Level 5 gives kindCrow + 1, level 11 kindCrow + 2.
    this.critter.setup((byte) (Sprite2.kindCrow + level / 4), 0, 0);
    this.critter.respawn();
    this.itemList = new Sprite[ITEM_TYPES.length];
    int i;
    for (i = 0; i < this.itemList.length; i++)
      this.itemList[i] = new Sprite(this); 
    for (i = 0; i < this.itemList.length; i++)
      this.itemList[i].setState(ITEM_TYPES[i]); 
    // Centres the camera on the hero so the first frame of the level already shows him.
    this.tileMap.setCameraCenter(this.heroSprite.posX + this.heroSprite.width / 2, this.heroSprite.posY + this.heroSprite.height / 2);
  }
  
  /**
   * Endless mode has six enemies; [2]..[5] wait inactive until the hero has 10, 20, 30 and 40
   * treasures.
   */
  private void setupEnemies() {
    // Normal mode adds one enemy every two levels: level 0 has 2, level 5 has 4, level 11 has 7.
    this.enemyList = new Sprite2[gameMode == 1 ? 6 : 2 + level / 2];
    for (int i = 0; i < this.enemyList.length; i++) {
      this.enemyList[i] = new Sprite2(this);
      // Kinds cycle through five from kindPirate1, so enemy 5 gets the same kind as enemy 0.
      this.enemyList[i].setup((byte) (Sprite2.kindPirate1 + i % 5), 0, 0);
      if (gameMode == 1 && i >= 2 && this.heroSprite.treasures < (i - 1) * 10)
        this.enemyList[i].active = false; 
    } 
  }
  
  private void resetHero() {
    // Used after a lost life and at each new level; clearing stunTimer and hitBy drops what the
    // last hit left, and fullRedraw repaints the whole map because the hero jumps back to the
    // start.
    this.heroSprite.setPosition(START_X, START_Y);
    this.heroSprite.active = true;
    this.heroSprite.setAnimState((byte) 1);
    this.heroSprite.frameIndex = 0;
    this.heroSprite.stunTimer = 0;
    this.heroSprite.hitBy = -1;
    this.tileMap.fullRedraw = true;
  }
  
  synchronized void tick() {
    // Every other screen, the hint included, leaves sprites still and stops animTicks counting.
    if (this.screenState != STATE_PLAY)
      return; 
    // An inactive hero is showing his win or death animation and is not moved.
    if (this.heroSprite.active)
      this.heroSprite.update(); 
    int i;
    for (i = 0; i < this.enemyList.length; i++)
      this.enemyList[i].update(); 
    this.critter.update();
    for (i = 0; i < this.itemList.length; i++)
      this.itemList[i].update(); 
    this.tileMap.setCameraCenter(this.heroSprite.posX + this.heroSprite.width / 2, this.heroSprite.posY + this.heroSprite.height / 2);
    // After ANIM_TICKS ticks, animState 11 means the level was won; otherwise a hero with health
    // left retries the level, and one without ends the run.
    if (!this.heroSprite.active && ++this.animTicks >= ANIM_TICKS) {
      this.animTicks = 0;
      if (this.heroSprite.animState == 11) {
        nextLevel();
      } else if (this.heroSprite.health > 0) {
        resetHero();
        // Enemies are rebuilt from scratch, so in endless mode the active ones again follow the
        // treasures the hero holds now.
        setupEnemies();
      } else {
        endGame(TXT_GAME_OVER);
      } 
    } 
  }
  
  private void nextLevel() {
    // Level 11 is the last of twelve, so winning it completes the game.
    if (level == 11) {
      endGame(ResourceLoader.IDX_GAME_COMPLETE);
      return;
    } 
    // Keeps the old track so the music restarts only when level / 4 moves on, as it does from
    // level 3 to 4.
    int track = level / 4;
    level++;
    startLevel();
    resetHero();
    // Treasures and the fast flag count per level, while itemGrid keeps the run's score.
    this.heroSprite.treasures = 0;
    this.heroSprite.fast = false;
    setupLevelSprites();
    if (level / 4 != track) {
      this.soundManager.stopAll();
      playMusic();
    } 
  }
  
  private void endGame(short textId) {
    this.soundManager.stopAll();
    this.resultTextId = textId;
    this.name.setLength(0);
    // The name starts as one letter, the first of NAME_CHARS; editName relies on the name never
    // being empty.
    this.name.append(NAME_CHARS.charAt(0));
    this.screenState = STATE_NAME;
  }
  
  private void openMenu() {
    this.screenState = STATE_MENU;
    this.soundManager.playMenuMusic();
  }
  
  private void selectMenu() {
    // Entries 0 and 1 start a game in the mode of the same number; entries 2 and 3 change a
    // setting that is saved at once.
    switch (this.menuIndex) {
      case 0:
      case 1:
        this.soundManager.stopAll();
        newGame(this.menuIndex);
        break;
      case 2:
        ResourceLoader.soundOn = !ResourceLoader.soundOn;
        if (ResourceLoader.soundOn) {
          this.soundManager.playMenuMusic();
        } else {
          this.soundManager.stopAll();
        } 
        ResourceLoader.saveSettings();
        break;
      case 3:
        // Languages wrap: after language 5 comes 0.
        ResourceLoader.language = (byte)((ResourceLoader.language + 1) % LANGUAGES);
        ResourceLoader.saveSettings();
        break;
      case 4:
        this.helpPage = 0;
        this.screenState = STATE_HELP;
        break;
      case 5:
        // Opened from the menu, so no row is marked as new.
        this.markedEntry = -1;
        this.screenState = STATE_SCORES;
        break;
      case 6:
        // Stops the loop and the music and closes the score store before the midlet exits.
        stopThread();
        this.highScores.close();
        this.midlet.exit();
        break;
    } 
  }
  
  /**
   * Up/down (2/8) change the last letter of the name, right (6) adds one, left (4) takes one away,
   * fire (5) stores the score.
   */
  private void editName(int action, int keyCode) {
    // Only the last letter is edited; its index in NAME_CHARS drives the wrap-around.
    int last = this.name.length() - 1;
    int c = NAME_CHARS.indexOf(this.name.charAt(last));
    if (action == UP || keyCode == KEY_NUM2) {
      // Up wraps from '9' back to 'A': (35 + 1) % 36 = 0.
      this.name.setCharAt(last, NAME_CHARS.charAt((c + 1) % NAME_CHARS.length()));
    } else if (action == DOWN || keyCode == KEY_NUM8) {
      // Adding length - 1 rather than subtracting 1 keeps the index positive: 'A' at 0 becomes '9'
      // at 35.
      this.name.setCharAt(last, NAME_CHARS.charAt((c + NAME_CHARS.length() - 1) % NAME_CHARS.length()));
    } else if ((action == RIGHT || keyCode == KEY_NUM6) && this.name.length() < MAX_NAME) {
      this.name.append(NAME_CHARS.charAt(0));
    } else if ((action == LEFT || keyCode == KEY_NUM4) && this.name.length() > 1) {
      this.name.setLength(last);
    } else if (action == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
      // -6 is the left soft key; markedEntry takes the store's lastInsertIndex so the table can
      // highlight the new row.
      this.highScores.addScore(score(), this.name.toString());
      this.markedEntry = this.highScores.lastInsertIndex;
      this.screenState = STATE_SCORES;
      this.soundManager.playMenuMusic();
    } 
  }
  
  /**
   * The joystick and 2/4/6/8 turn the hero straight, 1/3/7/9 diagonally.
   */
  private void steer(int action, int keyCode) {
    if (action == UP || keyCode == KEY_NUM2) {
      this.heroSprite.setPose(Sprite2.dirUp);
    } else if (action == RIGHT || keyCode == KEY_NUM6) {
      this.heroSprite.setPose(Sprite2.dirRight);
    } else if (action == DOWN || keyCode == KEY_NUM8) {
      this.heroSprite.setPose(Sprite2.dirDown);
    } else if (action == LEFT || keyCode == KEY_NUM4) {
      this.heroSprite.setPose(Sprite2.dirLeft);
    } else if (keyCode == KEY_NUM1) {
      this.heroSprite.setPose(Sprite2.dirUpLeft);
    } else if (keyCode == KEY_NUM3) {
      this.heroSprite.setPose(Sprite2.dirUpRight);
    } else if (keyCode == KEY_NUM7) {
      this.heroSprite.setPose(Sprite2.dirDownLeft);
    } else if (keyCode == KEY_NUM9) {
      this.heroSprite.setPose(Sprite2.dirDownRight);
    } 
  }
  
  /**
   * Soft keys are -6 (left) and -7 (right). Digits are read by key code, since the device maps no
   * digit to a game action.
   */
  protected synchronized void keyPressed(int keyCode) {
    int action = 0;
    try {
      // getGameAction throws IllegalArgumentException for key codes it does not know, and such
      // keys then count as no action.
      action = getGameAction(keyCode);
    } catch (Exception e) {}
    boolean back = (keyCode == -7);
    boolean select = (action == FIRE || keyCode == KEY_NUM5 || keyCode == -6);
    switch (this.screenState) {
      case STATE_TITLE:
        openMenu();
        break;
      case STATE_MENU:
        if (action == UP || keyCode == KEY_NUM2) {
          // Adding length - 1 steps up with wrap, so from entry 0 the last entry is chosen.
          this.menuIndex = (this.menuIndex + ResourceLoader.MENU_TEXT_IDS.length - 1) % ResourceLoader.MENU_TEXT_IDS.length;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
          this.menuIndex = (this.menuIndex + 1) % ResourceLoader.MENU_TEXT_IDS.length;
        } else if (select) {
          selectMenu();
        } else if (back) {
          this.screenState = STATE_TITLE;
        } 
        break;
      case STATE_HELP:
        // Any key but back turns the page; back, or a turn past the last page, returns to the
        // menu.
        if (back || ++this.helpPage >= ResourceLoader.HELP_TEXT_IDS.length)
          this.screenState = STATE_MENU; 
        break;
      case STATE_PLAY:
        if (back) {
          // Play is left as it stands; a new game from menu entry 0 or 1 replaces all of its
          // objects.
          this.soundManager.stopAll();
          openMenu();
        } else {
          steer(action, keyCode);
        } 
        break;
      case STATE_HINT:
        // Any key closes the hint, and play goes on at the next tick.
        this.screenState = STATE_PLAY;
        break;
      case STATE_NAME:
        editName(action, keyCode);
        break;
      case STATE_SCORES:
        openMenu();
        break;
    } 
    // Repaints right away so the change shows without waiting for the loop.
    repaint();
  }
  
  protected synchronized void paint(Graphics g) {
    g.setFont(this.font);
    g.setColor(0);
    // Every paint clears to black, so each screen is drawn in full.
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.setColor(255, 255, 255);
    int y = 20;
    int center = this.screenWidth / 2;
    int line = this.font.getHeight();
    switch (this.screenState) {
      case STATE_TITLE:
        y = drawText(g, ResourceLoader.getString(ResourceLoader.IDX_TITLE), 60);
        drawText(g, ResourceLoader.getString(ResourceLoader.IDX_INTRO), y + line);
        drawText(g, ResourceLoader.getString(TXT_START), this.screenHeight - 3 * line);
        break;
      case STATE_MENU:
        y = drawText(g, ResourceLoader.getString(ResourceLoader.IDX_TITLE), 8) + line;
        String[] entries = ResourceLoader.getStrings(ResourceLoader.MENU_TEXT_IDS);
        // Entries 2 and 3 show their current value: the on or off label and the current language's
        // name.
        entries[2] = entries[2] + ": " + ResourceLoader.getString(ResourceLoader.LABEL_TEXT_IDS[ResourceLoader.soundOn ? 0 : 1]);
        entries[3] = entries[3] + ": " + ResourceLoader.getString(ResourceLoader.IDX_LANGUAGE_NAME);
        for (int i = 0; i < entries.length; i++) {
          if (i == this.menuIndex) {
            g.setColor(200, 120, 0);
            g.fillRect(8, y - 1, this.screenWidth - 16, line + 2);
          } 
          g.setColor(255, 255, 255);
          g.drawString(entries[i], center, y, Graphics.TOP | Graphics.HCENTER);
          y += line + 4;
        } 
        drawSoftKeys(g, ResourceLoader.BUTTON_TEXT_IDS[0], ResourceLoader.BUTTON_TEXT_IDS[1]);
        break;
      case STATE_HELP:
        drawText(g, ResourceLoader.getString(ResourceLoader.HELP_TEXT_IDS[this.helpPage]), 10);
        drawSoftKeys(g, ResourceLoader.BUTTON_TEXT_IDS[2], ResourceLoader.BUTTON_TEXT_IDS[1]);
        break;
      case STATE_PLAY:
      case STATE_HINT:
        paintGame(g);
        break;
      case STATE_NAME:
        y = drawText(g, ResourceLoader.getString(this.resultTextId), 10);
        y = drawText(g, ResourceLoader.getString(TXT_SCORE) + ": " + score(), y + line);
        y = drawText(g, ResourceLoader.getString(TXT_ENTER_NAME), y + line);
        g.setColor(200, 120, 0);
        y = drawText(g, this.name.toString() + "_", y + 4);
        g.setColor(255, 255, 255);
        drawText(g, ResourceLoader.getString(TXT_NAME_KEYS), y + line);
        drawSoftKeys(g, ResourceLoader.BUTTON_TEXT_IDS[2], (short) -1);
        break;
      case STATE_SCORES:
        y = drawText(g, ResourceLoader.getString(TXT_HIGH_SCORES), 10) + line;
        if (this.highScores.scores.length == 0)
          drawText(g, ResourceLoader.getString(ResourceLoader.IDX_NONE), y); 
        // Rows stop at MAX_ENTRIES even if the store holds more.
        for (int i = 0; i < this.highScores.scores.length && i < HighScoreStore.MAX_ENTRIES; i++) {
          g.setColor(255, 255, 255);
          if (i == this.markedEntry) {
            g.setColor(200, 120, 0);
            g.drawString(ResourceLoader.getString(TXT_NEW_ENTRY), this.screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
          } 
          g.drawString((i + 1) + ". " + this.highScores.names[i], 8, y, Graphics.TOP | Graphics.LEFT);
          g.drawString("" + this.highScores.scores[i], center + 40, y, Graphics.TOP | Graphics.RIGHT);
          y += line + 4;
        } 
        g.setColor(255, 255, 255);
        drawText(g, ResourceLoader.getString(ResourceLoader.IDX_PRESS_KEY), this.screenHeight - 3 * line);
        break;
    } 
  }
  
  private void paintGame(Graphics g) {
    // Drawn back to front: map, items, enemies, critter, then the hero or his animation, then the
    // HUD and the hint over all of them.
    this.tileMap.render(g);
    int i;
    for (i = 0; i < this.itemList.length; i++)
      this.itemList[i].paint(g); 
    for (i = 0; i < this.enemyList.length; i++)
      this.enemyList[i].render(g); 
    this.critter.render(g);
    int line = this.font.getHeight();
    // animState 2 is the death and 11 the win; the animation drawer takes the hero's place and a
    // caption appears below the centre.
    if (this.heroSprite.animState == 2 || this.heroSprite.animState == 11) {
      this.animationDrawer.draw(g);
      g.setColor(255, 255, 255);
      drawText(g, ResourceLoader.getString(this.heroSprite.animState == 2 ? TXT_OUCH : TXT_LEVEL_DONE), this.screenHeight / 2 + 30);
    } else {
      this.heroSprite.render(g);
    } 
    // HUD: health and level on top, each treasure type's icon and count at the bottom.
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, line + 2);
    g.fillRect(0, this.screenHeight - line - 4, this.screenWidth, line + 4);
    g.setColor(255, 255, 255);
    g.drawString(ResourceLoader.getString(TXT_HEALTH) + ": " + this.heroSprite.health, 2, 1, Graphics.TOP | Graphics.LEFT);
    g.drawString((gameMode == 1) ? ResourceLoader.getString(ResourceLoader.IDX_ENDLESS) : (ResourceLoader.getString(TXT_LEVEL) + ": " + (level + 1)), this.screenWidth - 2, 1, Graphics.TOP | Graphics.RIGHT);
    // Each treasure type gets an equal share of the width less 36 pixels: 176 pixels wide gives
    // 140 / 5 = 28 pixels for each icon and count.
    int slot = (this.screenWidth - 36) / this.itemGrid.length;
    for (i = 0; i < this.itemGrid.length; i++) {
      Image icon = this.treasureImages[this.itemGrid[i][0]];
      g.drawImage(icon, i * slot + 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("" + this.itemGrid[i][1], i * slot + icon.getWidth() + 4, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    } 
    if (this.screenState == STATE_HINT) {
      g.setColor(0, 0, 96);
      // The box leaves 50 pixels at the top and bottom and 8 at each side, so the HUD bars stay
      // visible.
      g.fillRect(8, 50, this.screenWidth - 16, this.screenHeight - 100);
      g.setColor(255, 255, 255);
      g.drawRect(8, 50, this.screenWidth - 17, this.screenHeight - 101);
      int y = drawText(g, ResourceLoader.getString(ResourceLoader.IDX_HINT), 56);
      drawText(g, ResourceLoader.getString(this.hintTextId), y + 4);
      drawText(g, ResourceLoader.getString(ResourceLoader.IDX_PRESS_KEY), this.screenHeight - 50 - 2 * line);
    } else {
      // During play only the right soft key is labelled, matching the back key -7 that opens the
      // menu.
      drawSoftKeys(g, (short) -1, ResourceLoader.IDX_MENU);
    } 
  }
  
  private void drawSoftKeys(Graphics g, short left, short right) {
    g.setColor(255, 255, 255);
    // A negative id leaves that side without a label.
    if (left >= 0)
      g.drawString(ResourceLoader.getString(left), 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT); 
    if (right >= 0)
      g.drawString(ResourceLoader.getString(right), this.screenWidth - 2, this.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT); 
  }
  
  /**
   * Draws text centred, broken into lines at the last space that fits, or at any character where
   * a line has no space. Returns the y below the last line.
   */
  private int drawText(Graphics g, String text, int y) {
    // Lines are kept at least 12 pixels narrower than the screen.
    int width = this.screenWidth - 12;
    int start = 0;
    while (start < text.length()) {
      // Every line takes at least one character, so a character wider than the line cannot stall
      // the loop.
      int end = start + 1;
      int lastSpace = -1;
      while (end < text.length() && this.font.substringWidth(text, start, end + 1 - start) <= width) {
        if (text.charAt(end) == ' ')
          lastSpace = end; 
        end++;
      } 
      // If the text goes on past this line and a space was seen, the line breaks there: for "AB
      // CD" where "AB C" is too wide, lastSpace is 2, "AB" is drawn and the next line starts at
      // "C".
      if (end < text.length() && lastSpace > start)
        end = lastSpace; 
      g.drawString(text.substring(start, end), this.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += this.font.getHeight();
      start = end;
      // Spaces at a break are dropped, so no line starts with one.
      while (start < text.length() && text.charAt(start) == ' ')
        start++; 
    } 
    return y;
  }
}
