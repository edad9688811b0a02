/*
 * Plays levels-mode games one tick at a time with the canvas thread stopped, so each test advances
 * the game itself and can change positions, flags and counters between steps. Setup starts a game,
 * turns the hints off with flag 0 and moves every item to x 0. Each test then places only the
 * items, enemies or critter it needs onto the hero with placeOnHero. Results are read from private
 * fields of the canvas, the hero, the tile map and the sprite arrays, and from the text shown on
 * screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends Host {
  /** Starts a game in the levels mode with the loop stopped, so the test runs its ticks. */
  @Before
  public void play() throws Exception {
    // Stopping the thread first keeps the background loop from advancing the game while the test
    // calls tick.
    call(canvas, "stopThread");
    set(type("GameCanvas"), "debugFlag", false);
    menuAt(0);
    press(FIRE);
    // With the hints off, picking up shoes or touching a hazard takes effect at once, with no hint
    // screen freezing play.
    hints(0);
    clearItems();
  }

  /** Moves every item out of the field, away from the hero, so that a test places the ones it needs. */
  static void clearItems() throws Exception {
    // Position 0 is far from the hero's starting x of 395, so a parked item cannot touch the hero.
    for (Object item : (Object[]) get(canvas, "itemList"))
      set(item, "posX", 0);
  }

  /** -1 lets the first shoes, each hazard's first touch and the first rough ground show a hint. */
  static void hints(int flag) throws Exception {
    // Each hint flag is a field of the hero sprite, so it is set there rather than on the canvas.
    for (String hint : new String[] {"shoesHint", "conchHint", "stoneHint", "ropeHint", "roughHintA"})
      set(hero(), hint, flag);
  }

  static Object item(int i) throws Exception {
    return ((Object[]) get(canvas, "itemList"))[i];
  }

  static Object enemy(int i) throws Exception {
    return ((Object[]) get(canvas, "enemyList"))[i];
  }

  @Test
  public void playStartsLevelZeroWithTheMapTheSpritesAndTheMusic() throws Exception {
    menuAt(0);
    press(FIRE);
    assertEquals(PLAY, get(canvas, "screenState"));
    assertEquals(0, num(type("GameCanvas"), "level"));
    Object map = get(canvas, "tileMap");
    // mapWidth must equal the column count times 16, the tile size in pixels that the rough-ground
    // search below also uses.
    assertTrue(num(map, "mapCols") >= 50 && num(map, "mapRows") >= 27);
    assertEquals(num(map, "mapCols") * 16, num(type("GameCanvas"), "mapWidth"));
    assertSame(get(type("GameCanvas"), "bgStoneImage"), get(map, "tileSheet"));
    assertEquals(395, num(hero(), "posX"));
    assertEquals(4, num(hero(), "health"));
    Object[] enemies = (Object[]) get(canvas, "enemyList");
    assertEquals(2, enemies.length);
    for (Object e : enemies) {
      // Every enemy must start active and outside a box reaching 60 pixels across and 70 pixels
      // down from the hero's position.
      boolean offScreen = Math.abs(num(e, "posX") - num(hero(), "posX")) > 60 || Math.abs(num(e, "posY") - num(hero(), "posY")) > 70;
      assertTrue(offScreen && (Boolean) get(e, "active"));
    }
    assertEquals(6, num(get(canvas, "critter"), "kind"));
    Object[] items = (Object[]) get(canvas, "itemList");
    int treasures = 0;
    for (Object i : items) {
      // Each item is checked with its own isBlocked at its own position, so no item may start on a
      // blocked cell.
      assertFalse((Boolean) call(i, "isBlocked", num(i, "posX"), num(i, "posY")));
      // Items whose state is below 5 count as treasures, and exactly ten are expected.
      treasures += num(i, "state") < 5 ? 1 : 0;
      if (num(i, "state") == 6)
        assertArrayEquals(new int[] {0, 4, num(i, "width"), 13}, (int[]) get(i, "bounds"));
    }
    assertEquals(10, treasures);
    assertEquals(5, ((int[][]) get(canvas, "itemGrid")).length);
    assertTrue(playing(0));
    // The status line pairs text 0 with the health of 4 and text 1 with the value 1.
    assertTrue(shows(text(0) + ": 4") && shows(text(1) + ": 1"));
  }

  @Test
  public void keysTurnTheHeroWhoWalksOnWithTheCamera() throws Exception {
    // Each pair is a key and the pose it must set. Key 6 lands on pose 2, the same pose as RIGHT.
    int[][] keys = {{UP, 0}, {Canvas.KEY_NUM3, 1}, {RIGHT, 2}, {Canvas.KEY_NUM9, 3}, {Canvas.KEY_NUM8, 4},
        {Canvas.KEY_NUM7, 5}, {Canvas.KEY_NUM4, 6}, {Canvas.KEY_NUM1, 7}, {Canvas.KEY_NUM6, 2}};
    for (int[] k : keys) {
      press(k[0]);
      assertEquals(k[1], num(hero(), "pose"));
    }
    int x = num(hero(), "posX"), y = num(hero(), "posY");
    tick(1);
    assertEquals(x + num(hero(), "stepX"), num(hero(), "posX"));
    assertEquals(y, num(hero(), "posY"));
    // The camera keeps posX plus 33/2 at 88 pixels, half of the 176-pixel screen width, to the
    // right of cameraX.
    assertEquals(num(hero(), "posX") + 33 / 2 - 88, num(type("TileMapRenderer"), "cameraX"));
  }

  @Test
  public void treasuresCountShoesSpeedHazardsAndTheCritterStunRoughGroundSlows() throws Exception {
    // With the hints off, each pickup or touch below takes effect after a single tick.
    placeOnHero(item(1));
    tick(1);
    assertEquals(1, ((int[][]) get(canvas, "itemGrid"))[1][1]);
    assertFalse((Boolean) get(item(1), "active"));
    assertTrue("pickup sound", playing(3));
    placeOnHero(item(10));
    tick(1);
    assertTrue((Boolean) get(hero(), "fast"));
    press(FIRE);
    placeOnHero(item(12));
    tick(1);
    assertSame(get(type("Sprite2"), "hurtFrames"), get(hero(), "frameSeq"));
    assertEquals(3, num(hero(), "stunTimer"));
    press(FIRE);
    set(hero(), "stunTimer", 0);
    Object critter = get(canvas, "critter");
    // The level starts the critter as kind 6, so it is set up again as kind 7 before being moved
    // onto the hero to check the stun.
    call(critter, "setup", (byte) 7, 0, 0);
    placeOnHero(critter);
    tick(1);
    assertEquals(3, num(hero(), "stunTimer"));
  }

  @Test
  public void eachFirstShoeHazardAndRoughGroundFreezesPlayWithItsHintUntilAKey() throws Exception {
    // With the hints on, items 10 to 13 each open a hint screen the first time the hero touches
    // them.
    hints(-1);
    for (int i = 10; i <= 13; i++) {
      placeOnHero(item(i));
      tick(1);
      assertEquals(HINT, get(canvas, "screenState"));
      // The hint text id is 19 plus the item's offset from 10, so item 12 shows text 21.
      assertTrue(shows(19 + i - 10));
      int x = num(hero(), "posX");
      // Three ticks leave posX unchanged, which shows the hint screen holds play until key 5 is
      // pressed.
      tick(3);
      assertEquals(x, num(hero(), "posX"));
      press(Canvas.KEY_NUM5);
      assertEquals(PLAY, get(canvas, "screenState"));
      set(item(i), "posX", 0);
    }
    Object map = get(canvas, "tileMap");
    short[][] tiles = (short[][]) get(map, "tiles");
    int rough = -1;
    // Searches columns 20 to 39 and rows 8 to 19 for the first tile whose upper byte is 30 or
    // more. It packs the hit as row times 100 plus column, so row 12, column 25 becomes 1225.
    for (int c = 20; rough < 0 && c < 40; c++)
      for (int r = 8; rough < 0 && r < 20; r++)
        if ((tiles[r][c] >>> 8 & 0xFF) >= 30)
          rough = r * 100 + c;
    set(hero(), "posX", (rough % 100) * 16 + 8 - 16);
    set(hero(), "posY", (rough / 100) * 16 + 8 - 40 + 3);
    set(hero(), "pose", 4);
    // Facing pose 4 next to the rough tile, one tick must slow the step to stepX 4 and open hint
    // text 23.
    tick(1);
    assertEquals(HINT, get(canvas, "screenState"));
    assertEquals(4, num(hero(), "stepX"));
    assertTrue(shows(23));
  }

  @Test
  public void anEnemysTouchPlaysTheDeathAnimationCostsHealthAndEndsTheGameAtZero() throws Exception {
    placeOnHero(enemy(0));
    tick(1);
    // An enemy touch starts animState 2 and takes one health point.
    assertEquals(2, num(hero(), "animState"));
    assertEquals(3, num(hero(), "health"));
    assertTrue(shows(29));
    Object before = enemy(0);
    // After 21 more ticks the death animation has ended: the hero is back at x 395, and enemy 0
    // has been replaced by a new active object.
    tick(21);
    assertTrue((Boolean) get(hero(), "active"));
    assertEquals(395, num(hero(), "posX"));
    assertNotSame(before, enemy(0));
    assertTrue((Boolean) get(enemy(0), "active"));
    set(hero(), "health", 1);
    placeOnHero(enemy(1));
    // At health 1 the same kind of touch ends the game within 22 ticks, at the name-entry screen.
    tick(22);
    assertEquals(NAME, get(canvas, "screenState"));
    assertTrue(shows(6));
  }

  @Test
  public void theTenthTreasureWinsTheLevelAndTheNextOneLoadsItsMapUntilTheGameIsComplete() throws Exception {
    Class<?> game = type("GameCanvas");
    set(hero(), "treasures", 8);
    placeOnHero(item(0));
    // The ninth treasure does not end the level, so the hero stays active.
    tick(1);
    assertTrue((Boolean) get(hero(), "active"));
    placeOnHero(item(1));
    tick(1);
    // The tenth treasure starts animState 11. After 21 ticks level 1 loads, with the treasure
    // count reset and the items active again.
    assertEquals(11, num(hero(), "animState"));
    assertTrue(shows(27));
    tick(21);
    assertEquals(1, num(game, "level"));
    assertEquals(PLAY, get(canvas, "screenState"));
    assertEquals(0, num(hero(), "treasures"));
    assertTrue((Boolean) get(item(0), "active"));
    clearItems();
    set(game, "level", 3);
    set(hero(), "treasures", 9);
    // Winning level 3 loads level 4, which uses the blue tile sheet, critter kind 7, four enemies
    // and music 1.
    placeOnHero(item(2));
    tick(22);
    assertEquals(4, num(game, "level"));
    assertSame(get(game, "bgBlueImage"), get(get(canvas, "tileMap"), "tileSheet"));
    assertEquals(7, num(get(canvas, "critter"), "kind"));
    assertEquals(4, ((Object[]) get(canvas, "enemyList")).length);
    clearItems();
    assertTrue(playing(1));
    screen();
    set(game, "level", 11);
    set(hero(), "treasures", 9);
    // Winning level 11 ends the game at the name screen with text 7 instead of loading another
    // level, and score then returns 4.
    placeOnHero(item(3));
    tick(22);
    assertEquals(NAME, get(canvas, "screenState"));
    assertEquals(4, call(canvas, "score"));
    assertTrue(shows(7));
  }

  @Test
  public void theRightSoftKeyLeavesTheGameAndItsMusicForTheMenu() throws Exception {
    assertTrue(playing(0));
    press(RIGHT_SOFT);
    assertEquals(MENU, get(canvas, "screenState"));
    assertFalse(playing(0));
    assertTrue(playing(3));
  }

  @Test
  public void enemiesThatTouchKnockEachOtherBackInFightFramesThenChaseAgain() throws Exception {
    set(type("GameCanvas"), "debugFlag", true);
    Object a = enemy(0), b = enemy(1);
    set(b, "posX", num(a, "posX") + 4);
    set(b, "posY", num(a, "posY"));
    set(a, "pose", 6);
    // Two enemies 4 pixels apart collide within one tick. b turns to the opposite pose, (pose + 4)
    // % 8, so a's pose 6 gives 2, and a becomes inactive.
    tick(1);
    assertEquals((num(a, "pose") + 4) % 8, num(b, "pose"));
    assertFalse((Boolean) get(a, "active"));
    assertSame(get(type("Sprite2"), "pushFrames"), get(b, "frameSeq"));
    screen();
    // While pushed, b is drawn with fightImage at width 55. After 60 - 11 more ticks, a is active
    // again with pirate1Image at width 39.
    assertEquals(55, num(b, "width"));
    assertSame(get(canvas, "fightImage"), get(b, "image"));
    tick(60 - 11);
    assertTrue((Boolean) get(a, "active"));
    assertSame(get(canvas, "pirate1Image"), get(a, "image"));
    assertEquals(39, num(a, "width"));
  }

  @Test
  public void anEnemyTurnsOnePoseACallUntilItFacesTheHero() throws Exception {
    Object e = enemy(0);
    set(e, "pose", 0);
    // Each call turns the enemy by at most one pose. The second call keeps pose 1, so turning
    // stops once the enemy faces the target.
    call(e, "turnToward", num(hero(), "posX") - 10, num(hero(), "posY") + 10);
    assertEquals(1, num(e, "pose"));
    call(e, "turnToward", num(hero(), "posX") - 10, num(hero(), "posY") + 10);
    assertEquals(1, num(e, "pose"));
  }

  @Test
  public void respawnMovesAnEnemyFromTheHerosScreenToAFreeSpotInTheField() throws Exception {
    Object e = enemy(0);
    set(e, "posX", num(hero(), "posX"));
    set(e, "posY", num(hero(), "posY"));
    call(e, "respawn");
    int x = num(e, "posX"), y = num(e, "posY"), w = num(e, "width"), h = num(e, "height");
    int cx = num(hero(), "posX") + 33 / 2, cy = num(hero(), "posY") + 40 / 2;
    // The respawned box must lie wholly outside a 176 by 220 area around the hero, with half-sizes
    // of 88 and 110.
    assertTrue(x + w < cx - 88 || x > cx + 88 || y + h < cy - 110 || y > cy + 110);
    // Its bottom edge must also lie between y = 247 - x/2 and y = 192 + x/2. For example, at x 100
    // it must be between 197 and 242.
    assertTrue(y + h >= -x / 2 + 247 && y + h <= x / 2 + 192);
  }
}
