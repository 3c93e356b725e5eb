/*
 * Starts the applet through the stub host from the test resources, checks that the host's status
 * line reports loading an image, and waits for the two grey language entries. It then picks
 * English, waits for the white title band, presses Escape and waits for the engine's runner thread
 * to end.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import host.AppletHost;

/** The applet in the applet host of stubs/, and Escape in the applet. */
public class AppletTest
{
  @Test
  public void hostShowsTheLanguagesThenTheTitleAndEscapeStopsTheEngine() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard output is replaced before the host starts, so the status lines it prints are
    // captured in the buffer.
    System.setOut(new PrintStream(out, true));
    Tour tour = new Tour(AppletHost.start(AppletTest.class.getResource("/index.html")));
    assertTrue(out.toString().contains("Ladataan kuvaa hall.jpg"));
    Tour.waitFor(() -> tour.shows(0x808080, 10, 220, 100, 232) && tour.shows(0x808080, 10, 205, 100, 217));
    tour.languages().click(100, 225);
    Tour.waitFor(() -> tour.shows(0xffffff, 10, 50, 390, 100));

    // The runner thread is taken before Escape, so the test can wait on that same thread ending.
    Thread engine = tour.engine.runner;
    Tour.waitFor(() -> tour.window.getKeyListeners().length > 0);
    tour.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
    Tour.waitFor(() -> !engine.isAlive());
  }
}
