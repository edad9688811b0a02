/*
 * Checks the high-score table over several games. The tests run in name order because each one
 * relies on the entries stored by the earlier ones. gameOverWith ends a levels game with an enemy
 * touch at health 1, after writing into itemGrid the treasure count that becomes the score. The
 * store is then read directly through its scores, names and lastInsertIndex fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: the store starts empty and each test adds to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends Host {
  /** Plays a game in the levels mode to game over with the given treasure count. */
  static void gameOverWith(int treasures) throws Exception {
    call(canvas, "stopThread");
    menuAt(0);
    press(FIRE);
    PlayTest.hints(0);
    PlayTest.clearItems();
    ((int[][]) get(canvas, "itemGrid"))[2][1] = treasures;
    set(hero(), "health", 1);
    // The count written to itemGrid[2][1] above becomes the score, so gameOverWith(7) stores 7.
    placeOnHero(PlayTest.enemy(0));
    tick(22);
    assertEquals(NAME, get(canvas, "screenState"));
  }

  Object store() throws Exception {
    return get(canvas, "highScores");
  }

  @Test
  public void a_theMenusTableSaysSoWhenItIsEmpty() throws Exception {
    menuAt(5);
    press(FIRE);
    assertEquals(SCORES, get(canvas, "screenState"));
    assertTrue(shows(3));
    press(FIRE);
    assertEquals(MENU, get(canvas, "screenState"));
  }

  @Test
  public void b_gameOverAsksForANameThenTheTableShowsItMarked() throws Exception {
    gameOverWith(7);
    assertTrue(shows(11));
    press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM4);
    assertEquals("C9A", get(canvas, "name").toString());
    press(Canvas.KEY_NUM5);
    assertEquals(SCORES, get(canvas, "screenState"));
    assertArrayEquals(new int[] {7}, (int[]) get(store(), "scores"));
    assertEquals("C9A", ((String[]) get(store(), "names"))[0]);
    // Text 28 marks the row that was just entered when the table is shown after a game.
    assertTrue(shows("1. C9A") && shows(28));
  }

  @Test
  public void c_theMenusTableListsTheScoresBestFirstWithNoMark() throws Exception {
    gameOverWith(3);
    press(FIRE);
    // Score 3 ranks below the stored 7, so it is inserted at index 1.
    assertEquals(1, num(store(), "lastInsertIndex"));
    menuAt(5);
    press(FIRE);
    String table = String.join("|", screen());
    // The table opened from the menu lists the best score first and shows no marker text 28.
    assertTrue(table, table.indexOf("1. C9A") < table.indexOf("2. A") && !shows(28));
  }

  @Test
  public void d_aScoreBelowFiveStoredOnesStaysOffTheTableUnmarked() throws Exception {
    call(store(), "addScore", 5, "B");
    call(store(), "addScore", 3, "C");
    call(store(), "addScore", 9, "D");
    // The table keeps five scores, best first. A tie goes after the existing entry, so the second
    // 3, named C, ends up last.
    assertArrayEquals(new int[] {9, 7, 5, 3, 3}, (int[]) get(store(), "scores"));
    assertEquals("C", ((String[]) get(store(), "names"))[4]);
    gameOverWith(2);
    press(FIRE);
    // Score 2 is below all five stored scores, so lastInsertIndex becomes 6 and the table stays
    // the same.
    assertEquals(6, num(store(), "lastInsertIndex"));
    assertArrayEquals(new int[] {9, 7, 5, 3, 3}, (int[]) get(store(), "scores"));
    assertFalse(shows(28));
  }

  @Test
  public void e_aNewStoreReadsTheTableBack() throws Exception {
    java.lang.reflect.Constructor<?> open = type("HighScoreStore").getDeclaredConstructor();
    open.setAccessible(true);
    // A new store built through its private no-argument constructor must read the same scores and
    // names back.
    Object reopened = open.newInstance();
    assertArrayEquals((int[]) get(store(), "scores"), (int[]) get(reopened, "scores"));
    assertArrayEquals((String[]) get(store(), "names"), (String[]) get(reopened, "names"));
  }
}
