package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Persons, with the sound device of stubs/. */
public class PersonTest
{
  @Test
  public void clickOnTheGuidePlaysOneOfItsSoundsAndRunsItsTalkAnimation() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    Tour tour = new Tour().toView();
    // straight from the move area to the guide: the guide wins the click
    tour.mouse(MouseEvent.MOUSE_MOVED, 120, 125);
    // No click between, so the guide's cursor must replace the move area's at once.
    tour.mouse(MouseEvent.MOUSE_MOVED, 220, 140);
    assertSame(tour.get("speakCursor"), tour.frame.getCursor());

    tour.click(220, 140);
    // The clip of stubs/ prints instead of playing; 1600 frames at 8000 Hz is 0.2 seconds.
    Tour.waitFor(() -> out.toString().contains("Sound stand-in plays 1600 frames of PCM_SIGNED 8000.0 Hz"));
    // the talk image is held far longer than in the guide's animation, a quarter of each round
    int talk = Tour.colour("guide2.png");
    Tour.waitFor(() -> Tour.near(tour.pixel(220, 140), talk));
    // For 400 ms the talk image must never leave.
    for(long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; )
      assertTrue(Tour.near(tour.pixel(220, 140), talk));
  }
}
