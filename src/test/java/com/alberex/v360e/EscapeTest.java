package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Escape closes the application. */
public class EscapeTest
{
  @Test
  public void escapeExitsTheApplication() throws Exception
  {
    Process p = Tour.java(EscapeTest.class.getName()).inheritIO().start();
    // The child exits 0 only through Escape; its own exit 3 means Escape left it running.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  /** The child: the program as main starts it, then Escape; 3 if it is still running after it. */
  public static void main(String[] args) throws Exception
  {
    try
    {
      Tour tour = new Tour().toView();
      Thread.sleep(200);
      tour.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
      // Ten seconds for Escape to end the JVM; outliving them falls through to exit 3.
      Thread.sleep(10000);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
    System.exit(3);
  }
}
