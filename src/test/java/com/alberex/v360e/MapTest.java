/*
 * Hovering over the logo swaps in its second image, a click on it shows the map with the current
 * place marked, and any further click brings the hall view back.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.Test;

/** Main map. */
public class MapTest
{
  @Test
  public void logoShowsTheMapWithTheCurrentPlaceAndTheNextClickHidesIt() throws Exception
  {
    Tour tour = new Tour().toView();
    tour.mouse(MouseEvent.MOUSE_MOVED, 30, 20);
    Tour.waitFor(() -> Tour.near(tour.pixel(30, 20), Tour.colour("logo2.png")));

    tour.click(30, 20);
    int map = Tour.colour("map.png");
    Tour.waitFor(() -> Tour.near(tour.pixel(300, 200), map));
    // the map (300x180) is centred at 50,35: the hall's point at 60,50, its name at 70,55
    assertTrue(tour.shows(0, 107, 82, 114, 89));
    // The 50,35 offset puts the point at 110,85 and the start of the name at 120,90, which lie
    // inside these two boxes.
    assertTrue(tour.shows(0, 120, 78, 150, 92));

    tour.click(200, 200);
    Tour.waitFor(() -> Tour.near(tour.pixel(300, 200), Tour.colour("hall.jpg")));
  }
}
