package com.alberex.v360e;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * v360e Applet
 * ============
 * Requires only a simple applet container instance to make exemplar to
 * display a 360-degree photo.
 * All important methods are described in the documentation of the
 * interface this exemplar implements.
 */
public class V360eApplet extends Applet implements AppApp
{
  private View360Engine engine;
  private MediaTracker tracker;
  private String engineInfo;
  
  public void init()
  {
    tracker = new MediaTracker(this);
    engine = new View360Engine(this, this);
    add(engine);
    engine.init();
    repaint();
  }
  
  public void setEngineInfo(String info)
  {
    engineInfo = info;
  }
  
  public Image loadImage(String file) throws Exception
  {
    // The status text is a fixed Finnish message, independent of the language setting.
    showStatus("Ladataan kuvaa "+file);
    Image img = getImage(getCodeBase(), file);
    tracker.addImage(img, 0);
    // This blocks until the image has loaded or failed, so callers receive a ready Image. Every
    // image shares tracker ID 0.
    tracker.waitForID(0);
    // This restores the engine's last message. It is null if setEngineInfo was never called.
    showStatus(engineInfo);
    return img;
  }
  
  public AudioClip loadAudioClip(String file)
  {
    return getAudioClip(getCodeBase(), file);
  }
  
  public String getParameter(String name)
  {
    return super.getParameter(name);
  }
  
  /**
   * Stops the viewer by nullifying the engine's runner.
   */
  public void exit()
  {
    // The engine is stopped by clearing its runner field, not by calling a method on it.
    engine.runner = null;
  }
  
  /**
   * Draws the engine's image explicitly here instead of
   * clearing the background first.
   */
  public void update(Graphics gfx)
  {
    // This skips the default clear of the background, which would otherwise flicker between
    // frames.
    gfx.drawImage(engine.getImage(), 0, 0, this);
  }
  
  /**
   * Draws the image only when the engine reports a change.
   */
  public void paint(Graphics gfx)
  {
    if(engine.hasImageChanged())
      gfx.drawImage(engine.getImage(), 0, 0, this);
  }
}
