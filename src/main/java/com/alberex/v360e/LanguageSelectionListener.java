package com.alberex.v360e;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Language selection listener can be used to make language menu to work.
 */
class LanguageSelectionListener extends MouseInputAdapter
{
  /**
   * Only the first languageCount passed to getListener takes effect, because later calls return
   * the instance already created.
   */
  private int languageCount;
  private int selectedLanguage = -1;
  private int hilitedLanguage = -1;
  private static LanguageSelectionListener listener;
  
  private LanguageSelectionListener(int languages)
  {
    this.languageCount = languages;
  }
  
  /**
   * Returns the listener. Just one instance is created so
   * that listener handles this job for the only one language menu.
   * @param languages Language count. Not the most logical solution
   *                  but works in this special case.
   */
  public static LanguageSelectionListener getListener(int languages)
  {
    // The check is not synchronized, so calls from two threads at once could each create an
    // instance.
    if(listener == null)
      listener = new LanguageSelectionListener(languages);
    return listener;
  }
  
  /**
   * Returns selected language index.
   */
  public int getSelectedLanguage()
  {
    return selectedLanguage;
  }
  
  /**
   * Returns highlighted language index. That is: index of the
   * language under mouse pointer.
   */
  public int getHilitedLanguage()
  {
    return hilitedLanguage;
  }
  
  /**
   * Handles language selection where mouse clicked.
   */
  public void mouseClicked(MouseEvent evt)
  {
    int x = evt.getX();
    int y = evt.getY();
    // Hit areas are 10-pixel bands centred at y=225-i*15, so index 0 is lowest and each next
    // language sits 15 pixels higher. For example, i=2 matches 191..199.
    if(x > 10 && x < 200)
    {
      for(int i=0; i<languageCount; i++)
      {
        // Bounds are exclusive, so points on a band edge, and in the 5-pixel gaps between bands,
        // select nothing. A click there leaves the earlier selection unchanged.
        if(y > 220-i*15 && y < 230-i*15)
          selectedLanguage = i;
      }
    }
  }
  
  /**
   * Handles language highlighting where mouse moved.
   */
  public void mouseMoved(MouseEvent evt)
  {
    int x = evt.getX();
    int y = evt.getY();
    int h = -1;
    if(x > 10 && x < 200)
    {
      for(int i=0; i<languageCount; i++)
      {
        if(y > 220-i*15 && y < 230-i*15)
          h = i;
      }
    }
    // Unlike a click, a move outside every band resets the highlight to -1.
    hilitedLanguage = h;
  }
}
