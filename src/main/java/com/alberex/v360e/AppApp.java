package com.alberex.v360e;

import java.applet.AudioClip;
import java.awt.Image;

/**
 * Engine gets some servicis from the "master" application
 * via the AppApp interface. This interface implementation
 * can be an applet or application.
 */
interface AppApp
{
  /**
   * Loads in an image from current directory
   */
  Image loadImage(String name) throws Exception;
  
  /**
   * Loads in an audio clip from current directory
   */
  AudioClip loadAudioClip(String name);
  
  /**
   * Parameter handling is somewhat different in applets and applications.
   * Here the engine uses this method for 
   * getting the value of the given property.
   */
  String getParameter(String name);
  
  /**
   * Sets information text for viewer. Generally shows the download status.
   */
  void setEngineInfo(String text);
  
  /**
   * Basic repaint. As usual, makes the component to repaint the contents.
   */
  void repaint();

  /**
   * Exit and clean reources.
   */
  void exit();
}
