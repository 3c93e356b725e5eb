package com.alberex.v360e;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helper: starts the sample tour as main does, sends events to its window and reads the
 * screen the user sees.
 */
class Tour
{
  /** The application's window, or null for the applet */
  V360eApplication frame;
  /** What the engine draws on and listens to */
  Container window;
  View360Engine engine;
  /**
   * Reads real screen pixels, so the tests need a display and an unobscured window.
   */
  Robot robot = new Robot();

  Tour() throws Exception
  {
    this("index.html");
  }

  Tour(String page) throws Exception
  {
    V360eApplication.main(new String[] {page, "icon.png"});
    for(Frame f : Frame.getFrames())
      if(f instanceof V360eApplication)
        frame = (V360eApplication)f;
    window = frame;
    engine = (View360Engine)frame.getContentPane().getComponent(0);
  }

  Tour(java.applet.Applet applet) throws Exception
  {
    window = applet;
    engine = (View360Engine)applet.getComponent(0);
  }

  /** Waits until the language menu answers the mouse. */
  Tour languages() throws Exception
  {
    // The menu's mouse listener is added only once it is up, so its presence is the signal.
    waitFor(() -> window.getMouseListeners().length > 0);
    return this;
  }

  /** Chooses English and waits until the intro and the zoom are over. */
  Tour toView() throws Exception
  {
    languages().click(100, 225);
    // Both engine flags: intro texts gone and zoom image hidden.
    waitFor(() -> !(Boolean)get("startTexts") && !(Boolean)get("topImageVisible"));
    return this;
  }

  void mouse(int id, int x, int y) throws Exception
  {
    // Moves and drags carry no button; presses, releases and clicks carry button 1.
    int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : 1;
    MouseEvent e = new MouseEvent(window, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
    // invokeAndWait returns after the listeners have run on the AWT thread, so checks after it see
    // their effect.
    EventQueue.invokeAndWait(() -> window.dispatchEvent(e));
  }

  void click(int x, int y) throws Exception
  {
    mouse(MouseEvent.MOUSE_MOVED, x, y);
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
    // The sequence of a real click, so listeners on any of the four events react.
    mouse(MouseEvent.MOUSE_CLICKED, x, y);
  }

  void key(int id, int code) throws Exception
  {
    KeyEvent e = new KeyEvent(window, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
    EventQueue.invokeAndWait(() -> window.dispatchEvent(e));
  }

  /** The window's pixels as the user sees them. */
  BufferedImage screen()
  {
    // 400x250 from the window's corner on screen; the frame is undecorated, so this is all drawn
    // area.
    return robot.createScreenCapture(new Rectangle(window.getLocationOnScreen(), new Dimension(400, 250)));
  }

  int pixel(int x, int y)
  {
    // Alpha dropped, so pixels compare with 0xRRGGBB constants.
    return screen().getRGB(x, y) & 0xffffff;
  }

  /** The colour of a one-colour image of the tour. */
  static int colour(String image)
  {
    try
    {
      return ImageIO.read(Tour.class.getResource("/" + image)).getRGB(0, 0) & 0xffffff;
    }
    catch(java.io.IOException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  static boolean near(int a, int b)
  {
    // Each 8-bit channel may differ by up to 6: 0x808080 is near 0x868080 but not 0x878080.
    for(int shift = 0; shift < 24; shift += 8)
      if(Math.abs((a >> shift & 255) - (b >> shift & 255)) > 6)
        return false;
    return true;
  }

  /** True when some pixel of the area has the colour. */
  boolean shows(int colour, int x1, int y1, int x2, int y2)
  {
    BufferedImage s = screen();
    // x2 and y2 are exclusive.
    for(int y = y1; y < y2; y++)
      for(int x = x1; x < x2; x++)
        if(near(s.getRGB(x, y) & 0xffffff, colour))
          return true;
    return false;
  }

  Object get(String name)
  {
    try
    {
      // Private engine fields by name; a renamed field fails here with IllegalStateException.
      Field f = View360Engine.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(engine);
    }
    catch(Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /** A child JVM with the tests' classpath, running the given class and arguments. */
  static ProcessBuilder java(String... command)
  {
    java.util.List<String> line = new java.util.ArrayList<>(java.util.List.of(
      System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
    line.addAll(java.util.List.of(command));
    return new ProcessBuilder(line);
  }

  static void waitFor(BooleanSupplier condition) throws Exception
  {
    // Polls every 20 ms and fails after 20 seconds.
    for(long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20))
      if(System.currentTimeMillis() > end)
        throw new AssertionError("timed out");
  }
}
