/*
 * Checks two rules directly, without a window: how a multi-language text is split and looked up,
 * and how pointer heights map to entries of the language menu.
 */
package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.Label;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The rules under language choice and moves: multi-language texts and the bands of the language menu. */
public class LanguageRulesTest
{
  @Test
  public void textIsSplitOnTheSeparatorAndFollowsTheDefaultLanguage()
  {
    // Spaces around names, equals signs and separators are trimmed, and the later of the two fi
    // entries wins.
    LanguageText text = new LanguageText("en = To the hall / fi=Halliin/fi=Hallille", "/");
    assertEquals("To the hall", text.getText("en"));
    assertEquals("Hallille", text.getText("fi"));
    // A language with no entry gives null rather than falling back to another language.
    assertNull(text.getText("sv"));
    // The default language is static, so setting it here changes what toString gives for every
    // text.
    LanguageText.setDefaultLanguage("fi");
    assertEquals("Hallille", text.toString());
  }

  @Test
  public void bandsAreTenPixelsHighFifteenApartAndGapsSelectNothing()
  {
    // A listener for two languages, so only the two lowest bands select anything.
    LanguageSelectionListener listener = LanguageSelectionListener.getListener(2);
    listener.mouseMoved(at(MouseEvent.MOUSE_MOVED, 50, 225));
    assertEquals(0, listener.getHilitedLanguage());
    listener.mouseMoved(at(MouseEvent.MOUSE_MOVED, 50, 217));
    // y 217 lies between the lowest band and the one above it.
    assertEquals(-1, listener.getHilitedLanguage());
    // the third band, 191..199, lies beyond the two languages
    listener.mouseMoved(at(MouseEvent.MOUSE_MOVED, 50, 195));
    assertEquals(-1, listener.getHilitedLanguage());
    listener.mouseClicked(at(MouseEvent.MOUSE_CLICKED, 50, 211));
    assertEquals(1, listener.getSelectedLanguage());
    // y 220 is in the gap and x 200 is off the bands, so neither click changes the selection from
    // 1.
    listener.mouseClicked(at(MouseEvent.MOUSE_CLICKED, 50, 220));
    listener.mouseClicked(at(MouseEvent.MOUSE_CLICKED, 200, 225));
    assertEquals(1, listener.getSelectedLanguage());
  }

  private static MouseEvent at(int id, int x, int y)
  {
    // A Label is only the event's source, which AWT requires to be non-null.
    return new MouseEvent(new Label(), id, 0, 0, x, y, 1, false);
  }
}
