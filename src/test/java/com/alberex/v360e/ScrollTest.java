/*
 * The pointer's side zones set the scroll cursors, and a press in them scrolls at a speed that
 * grows nearer the edge; scrolling stops on release. The arrow keys scroll as long as they are
 * held, and moving right carries x across the seam of the round hall back towards 0.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Look around. */
public class ScrollTest
{
  @Test
  public void sideZonesAndArrowKeysScrollAndTheRoundPlaceWraps() throws Exception
  {
    Tour tour = new Tour().toView();
    int hall = Tour.colour("hall.jpg");

    tour.mouse(MouseEvent.MOUSE_MOVED, 20, 125);
    assertSame(tour.get("leftScrollCursor"), tour.frame.getCursor());
    tour.mouse(MouseEvent.MOUSE_MOVED, 380, 125);
    assertSame(tour.get("rightScrollCursor"), tour.frame.getCursor());

    // slow far from the edge, faster when dragged nearer to it; the guide slides to the left
    tour.mouse(MouseEvent.MOUSE_PRESSED, 360, 125);
    // At x 360 the press is near the inner edge of the right zone, so it gives the lowest speed.
    assertEquals(1, tour.get("speed"));
    tour.mouse(MouseEvent.MOUSE_DRAGGED, 390, 125);
    // Dragging 30 pixels nearer the edge raises the speed to 4.
    assertEquals(4, tour.get("speed"));
    // The guide stood at 220,140; once the hall colour shows there, the view has scrolled.
    Tour.waitFor(() -> Tour.near(tour.pixel(220, 140), hall));
    tour.mouse(MouseEvent.MOUSE_RELEASED, 390, 125);
    int x = (Integer)tour.get("x");
    Thread.sleep(100);
    // After the release, x stays the same for 100 ms, so scrolling has stopped.
    assertEquals(x, tour.get("x"));

    tour.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
    Tour.waitFor(() -> (Integer)tour.get("x") < x);
    tour.key(KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT);

    // past the seam of the 360 place x starts again from 0
    tour.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
    // A one-element array, because the lambda below must update the last value it saw.
    int[] last = {(Integer)tour.get("x")};
    Tour.waitFor(() -> {
      int now = (Integer)tour.get("x");
      // With the right key held x only grows, so the first drop means it has passed the seam.
      boolean wrapped = now < last[0];
      last[0] = now;
      return wrapped;
    });
    tour.key(KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
    // The wrap is caught within one or two scroll steps, so x is still near 0.
    assertTrue(last[0] < 50);
  }
}
