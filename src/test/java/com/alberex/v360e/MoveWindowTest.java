/*
 * Dragging from the window's edge moves the frame by the drag distance and leaves the view still.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Move the window. */
public class MoveWindowTest
{
  @Test
  public void draggingTheBorderMovesTheWindow() throws Exception
  {
    Tour tour = new Tour().toView();
    Point start = tour.frame.getLocation();
    // x 2 is inside the left scroll zone, yet a press here grips the window rather than scrolling.
    tour.mouse(MouseEvent.MOUSE_PRESSED, 2, 125);
    tour.mouse(MouseEvent.MOUSE_DRAGGED, 52, 135);
    tour.mouse(MouseEvent.MOUSE_RELEASED, 52, 135);
    assertEquals(new Point(start.x + 50, start.y + 10), tour.frame.getLocation());
    // Speed 0 shows that the press at the border started no scrolling.
    assertEquals(0, tour.get("speed"));
  }
}
