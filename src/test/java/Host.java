/*
 * Boots the game once in MicroEmulator's headless host with an in-memory record store. Tests can
 * then press keys, run ticks, read and write private fields, call private methods by reflection
 * and capture the strings a paint draws. Key presses go through the display as on the device and
 * are awaited with callSerially. Ticks run directly on the test's thread, so tests usually stop
 * the game thread first.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet once per test class in the headless host and drives it as the phone does.
 * The suite's classes come from the host's MIDlet class loader, so they are reached by reflection.
 */
public abstract class Host {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  static final byte TITLE = 0, MENU = 1, HELP = 2, PLAY = 3, NAME = 4, SCORES = 5, HINT = 15;

  static MIDlet midlet;
  static Canvas canvas;
  static DisplayAccess display;
  /** The screen shown when the suite had just started. */
  static Object firstState;

  @BeforeClass
  public static void startSuite() throws Exception {
    // Every test class shares the static midlet, so only the first one starts the host.
    if (midlet != null)
      return;
    Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "MainMidlet"});
    // Waits up to 100 times 100 ms for the canvas to become the current screen.
    for (int i = 0; i < 100 && !(current() instanceof Canvas); i++)
      Thread.sleep(100);
    midlet = MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    canvas = (Canvas) current();
    firstState = get(canvas, "screenState");
  }

  static Object current() {
    return MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
        ? null : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
  }

  /** Presses and releases each key, then waits until the display has handled them. */
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      display.keyPressed(key);
      display.keyReleased(key);
    }
    CountDownLatch done = new CountDownLatch(1);
    // callSerially runs after the key events queued before it, so the latch counting down means
    // they were handled; the wait gives up after 5 seconds.
    Display.getDisplay(midlet).callSerially(done::countDown);
    done.await(5, TimeUnit.SECONDS);
  }

  /** From any screen to the main menu with the given entry chosen, through the title. */
  static void menuAt(int entry) throws Exception {
    set(canvas, "screenState", TITLE);
    press(Canvas.KEY_NUM5);
    // Steps down with wrap over seven entries, the menu's cases 0-6.
    for (int i = (Integer) get(canvas, "menuIndex"); i != entry; i = (i + 1) % 7)
      press(DOWN);
  }

  /** Runs the game loop's tick n times on the test's thread. */
  static void tick(int n) throws Exception {
    for (int i = 0; i < n; i++)
      call(canvas, "tick");
  }

  static Object hero() throws Exception {
    return get(canvas, "heroSprite");
  }

  /** Puts a sprite's hit box (Sprite2) or bounds (Sprite) on the hero's hit box. */
  static void placeOnHero(Object sprite) throws Exception {
    int[] box = (int[]) get(hero(), "hitBox");
    int[] own = (int[]) get(sprite, sprite.getClass().getName().equals("Sprite") ? "bounds" : "hitBox");
    set(sprite, "posX", num(hero(), "posX") + box[0] - own[0]);
    set(sprite, "posY", num(hero(), "posY") + box[1] - own[1]);
  }

  static Class<?> type(String name) throws Exception {
    return canvas.getClass().getClassLoader().loadClass(name);
  }

  private static Field field(Object target, String name) throws Exception {
    // Walks up the superclasses so inherited and private fields are found; a Class target is
    // searched for static fields.
    for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getName().equals(name)) {
          f.setAccessible(true);
          return f;
        }
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** A field of an object, or a static field when target is a Class. */
  static Object get(Object target, String name) throws Exception {
    return field(target, name).get(target instanceof Class ? null : target);
  }

  static int num(Object target, String name) throws Exception {
    return ((Number) get(target, name)).intValue();
  }

  static void set(Object target, String name, Object value) throws Exception {
    Field f = field(target, name);
    Object v = value;
    // Field.set does not narrow an Integer to byte, so byte fields such as screenState get a Byte.
    if (value instanceof Integer && f.getType() == byte.class)
      v = ((Integer) value).byteValue();
    f.set(target instanceof Class ? null : target, v);
  }

  static Object call(Object target, String name, Object... args) throws Exception {
    for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        // Methods are matched by name and argument count only, and the first match up the class
        // chain is invoked.
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          return m.invoke(target instanceof Class ? null : target, args);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** A text of the current language, read under the canvas's lock as its painting does. */
  static String text(int id) throws Exception {
    synchronized (canvas) {
      return (String) call(type("ResourceLoader"), "getString", id);
    }
  }

  /** 400 is Player.STARTED. */
  static boolean playing(int track) throws Exception {
    Object player = ((Object[]) get(get(canvas, "soundManager"), "players"))[track];
    return (Integer) call(player, "getState") == 400;
  }

  /** Whether the painted screen holds the text, wherever its lines were broken. */
  static boolean shows(String text) throws Exception {
    // Spaces are removed on both sides because drawText drops the spaces where it breaks lines.
    return String.join("", screen()).replace(" ", "").contains(text.replace(" ", ""));
  }

  static boolean shows(int textId) throws Exception {
    return shows(text(textId));
  }

  /** Paints the canvas on a real image and returns the strings it drew. */
  static List<String> screen() throws Exception {
    final List<String> drawn = new ArrayList<String>();
    // Drawing goes to a real 176 by 220 image, and the recorder passes each call on to it while
    // keeping every string.
    final Graphics real = Image.createImage(176, 220).getGraphics();
    call(canvas, "paint", new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        drawn.add(s);
        real.drawString(s, x, y, anchor);
      }
      public void setFont(Font font) {
        real.setFont(font);
      }
      public void setColor(int rgb) {
        real.setColor(rgb);
      }
      public void setColor(int r, int g, int b) {
        real.setColor(r, g, b);
      }
      public void fillRect(int x, int y, int w, int h) {
        real.fillRect(x, y, w, h);
      }
      public void drawRect(int x, int y, int w, int h) {
        real.drawRect(x, y, w, h);
      }
      public void setClip(int x, int y, int w, int h) {
        real.setClip(x, y, w, h);
      }
      public void drawImage(Image img, int x, int y, int anchor) {
        real.drawImage(img, x, y, anchor);
      }
      public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        real.drawRegion(src, sx, sy, w, h, t, x, y, anchor);
      }
    });
    return drawn;
  }
}
