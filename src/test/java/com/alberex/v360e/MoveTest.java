package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Move to another place. */
public class MoveTest
{
  @Test
  public void framesTheAreaAndMovesThroughTheTransferImage() throws Exception
  {
    Tour tour = new Tour().toView();
    int hall = Tour.colour("hall.jpg");

    // the area to the garden spans 560..680 of the hall, on screen 60..180
    tour.mouse(MouseEvent.MOUSE_MOVED, 120, 125);
    // 60 is the area's left edge: 560 minus the view start 500.
    Tour.waitFor(() -> tour.pixel(60, 100) == 0xffffff);
    assertTrue(Tour.near(tour.pixel(70, 70), hall));
    // Outside the area each colour channel is halved.
    assertTrue(Tour.near(tour.pixel(300, 70), (hall >> 1) & 0x7f7f7f));
    assertTrue(tour.shows(0, 70, 110, 170, 130));

    tour.click(120, 125);
    Tour.waitFor(() -> Tour.near(tour.pixel(200, 125), Tour.colour("hall-garden-1.jpg")));
    int garden = Tour.colour("garden.jpg");
    Tour.waitFor(() -> !(Boolean)tour.get("topImageVisible") && Tour.near(tour.pixel(300, 70), garden));

    // the garden is flat: scrolling stops where its ends meet the sides of the view
    for(int key : new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT})
    {
      int end = key == KeyEvent.VK_LEFT ? 0 : 400;
      tour.key(KeyEvent.KEY_PRESSED, key);
      Tour.waitFor(() -> end == (Integer)tour.get("x"));
      // The same x after a pause shows scrolling stopped at the end rather than passing it.
      Thread.sleep(100);
      assertEquals(end, tour.get("x"));
      tour.key(KeyEvent.KEY_RELEASED, key);
    }

    // back to the hall at x 0, where its area from 1150 over the seam to 100 is on screen -50..100
    tour.click(70, 125);
    Tour.waitFor(() -> 0 == (Integer)tour.get("x") && Tour.near(tour.pixel(300, 70), hall));
    tour.mouse(MouseEvent.MOUSE_MOVED, 70, 125);
    // 99 is the area's right column: 100 minus the view start 0, less one.
    Tour.waitFor(() -> tour.pixel(99, 100) == 0xffffff);
    assertTrue(Tour.near(tour.pixel(70, 70), hall));
  }
}
