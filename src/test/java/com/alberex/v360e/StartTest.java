/*
 * Checks the frame that main opens for the sample tour: its title, size, screen position and icon.
 * It also checks the usage message printed for a single argument, and the exit status when the
 * page cannot be loaded. That last case runs in a child JVM, since there the program ends its
 * whole JVM.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Start the viewer. */
public class StartTest
{
  @Test
  public void opensTheCentredWindowWithTitleAndIcon() throws Exception
  {
    Tour tour = new Tour();
    assertEquals("Sample Tour", tour.frame.getTitle());
    assertTrue(tour.frame.isUndecorated());
    assertEquals(400, tour.frame.getWidth());
    assertEquals(250, tour.frame.getHeight());
    java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centred: half the screen width minus half of the 400-pixel width; the same holds for the
    // height of 250.
    assertEquals(screen.width / 2 - 200, tour.frame.getX());
    assertEquals(screen.height / 2 - 125, tour.frame.getY());
    // The alpha byte is masked off, so only the RGB of the icon's first pixel is compared with the
    // one-colour resource.
    assertEquals(Tour.colour("icon.png"), ((java.awt.image.BufferedImage)tour.frame.getIconImage()).getRGB(0, 0) & 0xffffff);
  }

  @Test
  public void printsUsageForFewerThanTwoArguments()
  {
    // The real stream is restored in finally, so later tests print normally even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try
    {
      // Only one argument, so main prints its usage line instead of starting the viewer.
      V360eApplication.main(new String[] {"index.html"});
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(buffer.toString().contains("Give name of HTML-file including applet-tag as a parameter."));
  }

  @Test
  public void exitsWithMinusOneForAPageItCannotLoad() throws Exception
  {
    Process p = Tour.java(V360eApplication.class.getName(), "missing.html", "icon.png").redirectErrorStream(true).start();
    String output = new String(p.getInputStream().readAllBytes());
    // On systems that keep only the low eight bits of the status, exit code -1 arrives as 255.
    assertEquals(255, p.waitFor());
    assertTrue(output, output.contains("Problems loading missing.html"));
  }
}
