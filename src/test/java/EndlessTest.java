/*
 * Starts an endless game from the menu and checks that it uses the stone map and begins with two
 * of six enemies active. A picked-up treasure comes back on free ground one tick later. The tenth
 * treasure wakes the third enemy without ending the level, that enemy stays after a lost life, and
 * the last hit opens name entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndlessTest extends Host {
  @Test
  public void endlessKeepsOneMapBringsItemsBackAndAnEnemyEveryTenTreasuresUntilHealthRunsOut() throws Exception {
    // With the thread stopped, only the test runs tick, so each step is counted exactly.
    call(canvas, "stopThread");
    menuAt(1);
    press(FIRE);
    assertEquals(1, num(type("GameCanvas"), "gameMode"));
    assertSame(get(type("GameCanvas"), "bgStoneImage"), get(get(canvas, "tileMap"), "tileSheet"));
    Object[] enemies = (Object[]) get(canvas, "enemyList");
    assertEquals(6, enemies.length);
    for (int i = 0; i < 6; i++)
      assertEquals(i < 2, get(enemies[i], "active"));
    PlayTest.hints(0);
    PlayTest.clearItems();
    set(hero(), "treasures", 4);
    Object item = PlayTest.item(0);
    placeOnHero(item);
    tick(1);
    assertFalse((Boolean) get(item, "active"));
    tick(1);
    assertTrue((Boolean) get(item, "active"));
    assertFalse((Boolean) call(item, "isBlocked", num(item, "posX"), num(item, "posY")));
    set(hero(), "treasures", 9);
    placeOnHero(PlayTest.item(1));
    tick(2);
    assertTrue("no level end", (Boolean) get(hero(), "active"));
    assertTrue((Boolean) get(PlayTest.enemy(2), "active"));
    assertFalse((Boolean) get(PlayTest.enemy(3), "active"));
    placeOnHero(PlayTest.enemy(0));
    tick(22);
    assertEquals(3, num(hero(), "health"));
    assertTrue((Boolean) get(PlayTest.enemy(2), "active"));
    set(hero(), "health", 1);
    placeOnHero(PlayTest.enemy(1));
    tick(22);
    assertEquals(NAME, get(canvas, "screenState"));
  }
}
