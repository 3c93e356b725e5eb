package com.alberex.v360e;

import static org.junit.Assert.*;

import org.junit.Test;

/** Intro and first view. */
public class IntroTest
{
  @Test
  public void showsTheTitleThenZoomsIntoTheStartPlace() throws Exception
  {
    Tour tour = new Tour().languages();
    int hall = Tour.colour("hall.jpg");
    tour.click(100, 225);
    // A white title while the middle is still black: the intro comes before the zoom.
    Tour.waitFor(() -> tour.shows(0xffffff, 10, 50, 390, 100) && tour.pixel(200, 200) == 0);

    // while zooming, the middle of the start place is framed by what is still black or white
    boolean[] zoomed = new boolean[1];
    Tour.waitFor(() -> {
      // Or-ed, so a single frame with the hall in the middle but not yet at the edge is enough.
      zoomed[0] |= Tour.near(tour.pixel(150, 125), hall) && !Tour.near(tour.pixel(20, 125), hall);
      return !(Boolean)tour.get("topImageVisible");
    });
    assertTrue(zoomed[0]);

    // the first view faces startdir 700: the guide standing at 700,100 is in the middle
    assertTrue(Tour.near(tour.pixel(300, 60), hall));
    int guide = tour.pixel(220, 140);
    assertTrue(Tour.near(guide, Tour.colour("guide1.png")) || Tour.near(guide, Tour.colour("guide2.png")));
    assertEquals("Sample Tour 1.0 (2 places). Copyright Sample Author 2003.", tour.get("screenBottomText"));
    assertTrue(tour.shows(0, 100, 232, 300, 245));
  }
}
