/*
 * Drives the MIDlet's canvas through the title screen and main menu with simulated key presses,
 * and checks the results by reading private fields through reflection helpers inherited from Host.
 * Each test starts from the shared canvas, and menuAt sets the menu choice before any keys are
 * pressed. The settings tests change a value and then overwrite the field in memory. They then
 * call loadSettings, so the value read back must be the stored one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Host {
  @Test
  public void startsFullScreenWithItsResourcesAndShowsTheTitleThenTheMenu() throws Exception {
    assertEquals(176, num(canvas, "screenWidth"));
    assertEquals(220, num(canvas, "screenHeight"));
    // Comparing against getHeight ties the stored height to the canvas as it was actually laid
    // out, which the test name links to full-screen mode.
    assertEquals(canvas.getHeight(), num(canvas, "screenHeight"));
    assertEquals(198, ((javax.microedition.lcdui.Image) get(canvas, "jackImage")).getWidth());
    assertNotNull(get(type("GameCanvas"), "bgSeaImage"));
    assertEquals(TITLE, firstState);
    set(canvas, "screenState", TITLE);
    assertTrue(shows(5));
    press(Canvas.KEY_NUM5);
    assertEquals(MENU, get(canvas, "screenState"));
    assertTrue(screen().containsAll(java.util.Arrays.asList(text(33), text(34), text(37), text(38), text(39))));
    assertTrue("menu music", playing(3));
    press(RIGHT_SOFT);
    assertEquals(TITLE, get(canvas, "screenState"));
  }

  @Test
  public void upDownAndTwoEightMoveTheChoiceAroundTheSevenEntries() throws Exception {
    menuAt(0);
    // From index 0, DOWN and key 8 each move one entry forward, giving 2.
    press(DOWN, Canvas.KEY_NUM8);
    assertEquals(2, num(canvas, "menuIndex"));
    // Three steps back from 2 pass 1 and 0 and then wrap to 6, the last of the seven entries.
    press(UP, Canvas.KEY_NUM2, UP);
    assertEquals(6, num(canvas, "menuIndex"));
  }

  @Test
  public void soundEntrySwitchesTheMusicAndTheSettingIsReadBack() throws Exception {
    Class<?> loader = type("ResourceLoader");
    menuAt(2);
    press(FIRE);
    assertEquals(false, get(loader, "soundOn"));
    assertFalse(playing(3));
    set(loader, "soundOn", true);
    call(loader, "loadSettings");
    assertEquals(false, get(loader, "soundOn"));
    // The left soft key also selects the sound entry and switches it back on.
    press(LEFT_SOFT);
    assertEquals(true, get(loader, "soundOn"));
    assertTrue(playing(3));
  }

  @Test
  public void languageEntryStepsThroughSixLanguagesAndIsReadBack() throws Exception {
    Class<?> loader = type("ResourceLoader");
    menuAt(3);
    String chinese = text(33);
    // Key 5 steps from language 0 to language 1, whose text 33 is the English word.
    press(Canvas.KEY_NUM5);
    assertEquals(1, num(loader, "language"));
    assertEquals("Play", text(33));
    assertTrue(screen().contains("Play"));
    // Two more steps reach language 3, and zeroing the field then reloading still gives 3, so
    // every change is saved.
    press(FIRE, FIRE);
    set(loader, "language", 0);
    call(loader, "loadSettings");
    assertEquals(3, num(loader, "language"));
    assertEquals("Spielen", text(33));
    // Three more steps go to 4 and 5, then wrap to 0, which shows there are six languages and
    // restores the original text.
    press(FIRE, FIRE, FIRE);
    assertEquals(0, num(loader, "language"));
    assertEquals(chinese, text(33));
  }

  @Test
  public void helpPagesTurnWithAKeyThenLeadBackToTheMenu() throws Exception {
    menuAt(4);
    press(FIRE);
    assertEquals(HELP, get(canvas, "screenState"));
    // Text ids 12 to 14 are the help pages. Only the first screen line is compared, because the
    // page text is wrapped across several lines.
    for (int page = 12; page <= 14; page++) {
      assertEquals(HELP, get(canvas, "screenState"));
      String first = screen().get(0);
      assertTrue(text(page).startsWith(first));
      press(Canvas.KEY_NUM5);
    }
    // Key 5 on the last page returns to the menu instead of showing a fourth page.
    assertEquals(MENU, get(canvas, "screenState"));
  }

  @Test
  public void pauseStopsTheLoopAndTheMusicAndResumeGoesOnInTheSameState() throws Exception {
    menuAt(5);
    assertTrue(playing(3));
    // pauseApp must clear the thread field and stop the music. startApp must start a new live
    // thread without resetting the menu state or the menu index.
    MIDletBridge.getMIDletAccess().pauseApp();
    assertNull(get(canvas, "thread"));
    assertFalse(playing(3));
    MIDletBridge.getMIDletAccess().startApp();
    assertEquals(MENU, get(canvas, "screenState"));
    assertEquals(5, num(canvas, "menuIndex"));
    assertTrue(((Thread) get(canvas, "thread")).isAlive());
    assertTrue(playing(3));
  }
}
