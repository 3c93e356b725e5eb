/*
 * Runs the viewer as a centred, fixed-size, undecorated window. The constructor rejects Java
 * versions before 1.4, parses a classpath configuration file whose param elements fill a
 * Properties table, then creates the engine, sets the title and icon, shows the frame and starts
 * the engine. The engine calls back through the AppApp methods to read those parameters, load
 * images and sounds from the classpath root, and exit. The table must be filled before the engine
 * is built, since getParameter only reads it.
 */
package com.alberex.v360e;

import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * v360e Application
 * =================
 * Standalone viewer that reads the applet parameters
 * from an HTML file found on the classpath.
 */
public class V360eApplication extends JFrame implements AppApp
{
  private View360Engine engine;
  private static String engineInfo;
  private Properties parameters;
  private boolean java4 = false;
  int screenWidth = 400;
  int screenHeight = 250;
  
  public V360eApplication(String configFile, String iconFile)
  {
    Properties p = System.getProperties();
    String jv = p.getProperty("java.version");
    String cp = p.getProperty("java.class.path");
    
    // Checks the version string by prefix, so "1.4.2" or "17" passes and only 1.0 to 1.3 end the
    // program with status -1.
    if(jv.startsWith("1.0") || jv.startsWith("1.1")
      || jv.startsWith("1.2") || jv.startsWith("1.3"))
    {
      System.out.println("v360e, application version");
      System.out.println("--------------------------");
      System.out.println("Requires Java 1.4 or newer:");
      System.out.println("  you can download the newest Java from java.sun.com");
      System.out.println("--------------------------");
      System.out.println("OR you can use the applet-version:");
      System.out.println("  www.panorama-viewer.example/index.php?p=vne");
      System.exit(-1); 
    }
    else 
      java4 = true;

    Dimension dim = getToolkit().getScreenSize();
    int sx = dim.width;
    int sy = dim.height;
    // Centres the 400x250 window; a 1920x1080 screen gives posX = 960 - 200 = 760 and posY = 540 -
    // 125 = 415.
    int posX = sx/2 - screenWidth/2;
    int posY = sy/2 - screenHeight/2;
    
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    if(java4)
      setUndecorated(true);
    setBounds(posX, posY, screenWidth, screenHeight);
    setResizable(false);
    HTMLReader htmlReader = new HTMLReader(this);
    // The table is taken before parsing, but it is the same object the handler fills, so it holds
    // every param once parse returns.
    parameters = htmlReader.getProps();
    InputStream in = null;
    try
    {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      // External general entities are never resolved
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      SAXParser parser = spf.newSAXParser();
      in = getClass().getResourceAsStream("/"+configFile);
      // A missing file gives a null stream, which parse rejects, so the catch below reports the
      // classpath and exits.
      parser.parse(in, htmlReader);
    }
    catch(Exception ex)
    {
      System.out.println("Problems loading "+configFile+" (classpath="+cp+"):\n"+ex);
      System.exit(-1);
    }
    engine = new View360Engine(this, this);
    engine.setExitable(true);
    engine.setMovable(true);
    getContentPane().add(engine);
    // The title parameter holds language versions separated by "/", and the one for the default
    // language is shown.
    setTitle(new LanguageText(getParameter("txt-title"),"/").getText());
    try
    {
      setIconImage(loadImage(iconFile));
    }
    catch(Exception ex) { }
    setVisible(true);
    engine.init();
  }
  
  public void setEngineInfo(String info)
  {
    engineInfo = info;
  }
  
  /**
   * Files are looked up from the classpath root by prefixing "/"; any failure prints the error and
   * ends the program with status 5.
   */
  public Image loadImage(String file) throws Exception
  {
    try
    {
      URL url = getClass().getResource("/"+file);
      return ImageIO.read(url);
    }
    catch(Exception ex)
    {
      System.out.println("Problems loading image "+file+":\n"+ex
                         +"\n--------------");
      ex.printStackTrace();
      System.exit(5);
    }
    return null;
  }
  
  // There is some javax.sound-usage for loading in the sound clip.
  // Application version does not provide ImageIO-like simple
  // sound loading.
  public AudioClip loadAudioClip(String file)
  {
    URL url = getClass().getResource("/"+file);
    // The stream is closed on every way out; an opened clip holds its own copy of the sound.
    try(AudioInputStream aStream = AudioSystem.getAudioInputStream(url))
    {
      AudioFormat format = aStream.getFormat();
      DataLine.Info info = new DataLine.Info(Clip.class, format);
      // Returns null when the sound's format has no supported Clip line.
      if(!AudioSystem.isLineSupported(info))
        return null;
      try
      {
        Clip clip = (Clip)AudioSystem.getLine(info);
        clip.open(aStream);
        return new ApplicationAudioClip(clip);
      }
      catch(LineUnavailableException ex)
      {
        ex.printStackTrace();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  public String getParameter(String name)
  {
    // A name with no matching param gives null.
    return (String)parameters.get(name);
  }
  
  public void exit()
  {
    dispose();
    System.exit(0);
  }
  
  public void update(Graphics gfx)
  {
    gfx.drawImage(engine.getImage(), 0, 0, this);
  }
  
  public void paint(Graphics gfx)
  {
    // Draws only when the engine reports a change; until an image exists it shows the loading text
    // in the default language.
    if(engine.hasImageChanged())
    {
      if(engine.getImage() != null)
        gfx.drawImage(engine.getImage(), 0, 0, this);
      else
        gfx.drawString(new LanguageText(getParameter("txt-load"),"/").getText(), 10, 10);
    }
  }
  
  public static void main(String [] params)
  {
    // Needs two arguments, the configuration file and the icon file, both resolved from the
    // classpath root.
    if(params.length < 2)
      System.out.println("v360e, application version\n\nGive name of HTML-file including applet-tag as a parameter.");
    else
      new V360eApplication(params[0], params[1]);
  }
  
  private class ApplicationAudioClip implements AudioClip
  {
    Clip clip;
    
    public ApplicationAudioClip(Clip clip)
    {
      this.clip = clip;
    }
    
    public void loop()
    {
      // Stopping and rewinding first makes each loop or play start from the beginning instead of
      // resuming.
      clip.stop();
      clip.setFramePosition(0);
      clip.loop(Clip.LOOP_CONTINUOUSLY);
    }

    public void play()
    {
      clip.stop();
      clip.setFramePosition(0);
      clip.start();
    }
    
    public void stop()
    {
      clip.stop();
    }
  }
  
  private static class HTMLReader extends DefaultHandler
  {
    private Properties props;
    private final V360eApplication application;
    
    public HTMLReader(V360eApplication app)
    {
      application = app;
      props = new Properties();
    }
    
    public Properties getProps()
    {
      return props;
    }
    
    public void startElement(String namespace, String localName, String qName, Attributes attributes)
    {
      // localName is filled because the factory is namespace aware. A later param with the same
      // name replaces an earlier one, and since Properties rejects null, a param lacking either
      // attribute throws and aborts the parse.
      if(localName.equals("param"))
      {
      String key = attributes.getValue("name");
      String value = attributes.getValue("value");
      props.put(key, value);
      }
    }
  }  
}
