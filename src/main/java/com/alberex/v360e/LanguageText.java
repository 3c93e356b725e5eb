package com.alberex.v360e;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A simple implementation for multi-language text.
 * In gets several translate texts and returns one of them by request.
 */
class LanguageText
{
  private Hashtable table = new Hashtable();
  private static String defaultLanguage = "en"; 
  
  public LanguageText()
  {
  }
  
  /**
   * Builds multi-language text object
   * @param def string in format "en=english text&fi=finnish text" for example
   * @param separator languages separator, & for upper example 
   */
  public LanguageText(String def, String separator)
  {
    // Tokens are split on every character of separator, not on the string as a whole.
    StringTokenizer st = new StringTokenizer(def, separator);
    while(st.hasMoreTokens())
    {
      String tok = st.nextToken().trim();
      StringTokenizer st2 = new StringTokenizer(tok, "=");
      // A token with no "=" makes the second nextToken throw NoSuchElementException. An empty def
      // gives an empty table.
      String key = st2.nextToken().trim();
      String text = st2.nextToken().trim();
      // A repeated key keeps the text from its last occurrence.
      table.put(key, text);
    }
  }
  
  /**
   * Sets default language identifier such as "en" for englisih
   */
  public static void setDefaultLanguage(String lang)
  {
    // This is static, so it changes the language that getText() returns for every instance.
    defaultLanguage = lang;
  }

  /**
   * Adds a language version to text
   * @param lang Language identifier to be used as a key
   * @param text Language text 
   */
  public void addText(String lang, String text)
  {
    table.put(lang, text);
  }
  
  /**
   * Returns text according to specified language identifier
   * @param lang Specified language identifier
   * @return Language version of the given text
   */
  public String getText(String lang)
  {
    return (String)table.get(lang);
  }
  
  /**
   * Returns text according to default language setting
   * @return Language version of the given text
   */
  public String getText()
  {
    // This returns null when no text was given for the current default language.
    return (String)table.get(defaultLanguage);
  }
  
  /**
   * Returns the default-language version string of the text
   */
  public String toString()
  {
    // It may return null, so string concatenation shows "null".
    return getText();
  }
}
