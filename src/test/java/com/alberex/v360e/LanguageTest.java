/*
 * Waits for the menu's two grey entries, moves the pointer onto the upper one and checks that only
 * it turns white. Clicking it must switch the engine's title and the default language of texts to
 * Finnish.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.Test;

/** Choose a language. */
public class LanguageTest
{
  static final int WHITE = 0xffffff, GREY = 0x808080;

  @Test
  public void highlightsTheEntryUnderThePointerAndSetsTheLanguageOnClick() throws Exception
  {
    Tour tour = new Tour().languages();
    // English is the lowest entry at y 230, Suomi 15 pixels above it
    Tour.waitFor(() -> tour.shows(GREY, 10, 220, 100, 232) && tour.shows(GREY, 10, 205, 100, 217));
    // Before the pointer moves, neither entry is highlighted.
    assertFalse(tour.shows(WHITE, 10, 205, 100, 232));

    tour.mouse(MouseEvent.MOUSE_MOVED, 50, 210);
    Tour.waitFor(() -> tour.shows(WHITE, 10, 205, 100, 217));
    assertFalse(tour.shows(WHITE, 10, 220, 100, 232));
    assertTrue(tour.shows(GREY, 10, 220, 100, 232));

    tour.click(50, 210);
    Tour.waitFor(() -> "Esimerkkikierros".equals(tour.get("title").toString()));
    // The click set the default language, so getText with no argument now gives the Finnish entry.
    assertEquals("Halliin", new LanguageText("en=To the hall/fi=Halliin", "/").getText());
  }
}
