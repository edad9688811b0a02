/*
 * Chooses Exit from the menu and checks that the midlet is no longer current, that player 3 is not
 * started, and that the score store is closed, because reading its record count throws.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Host {
  @Test
  public void exitStopsTheMusicClosesTheScoreStoreAndEndsTheMidlet() throws Exception {
    menuAt(6);
    press(FIRE);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    assertFalse(playing(3));
    try {
      ((RecordStore) get(get(canvas, "highScores"), "store")).getNumRecords();
      fail("store still open");
    } catch (RecordStoreNotOpenException e) {
    }
  }
}
