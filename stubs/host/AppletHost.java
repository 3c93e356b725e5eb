/*
 * Stand-in for an applet host (a browser or appletviewer), which these machines lack: reads the
 * page's <param> tags, starts V360eApplet in a 400x250 frame, and serves its images through the AWT
 * Toolkit, its sounds through javax.sound clips and its status line on standard output. Tests and
 * tries only; not in the main jar.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AppletHost implements AppletStub, AppletContext
{
  private final Properties params = new Properties();
  private final URL base;

  /** Starts the applet of the page given as a file path. */
  public static void main(String[] args) throws Exception
  {
    start(new java.io.File(args[0]).toURI().toURL());
  }

  public static Applet start(URL page) throws Exception
  {
    AppletHost host = new AppletHost(page);
    Applet applet = (Applet)Class.forName("com.alberex.v360e.V360eApplet").getDeclaredConstructor().newInstance();
    applet.setStub(host);
    applet.setPreferredSize(new Dimension(400, 250));
    Frame frame = new Frame(page.toString());
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        System.exit(0);
      }
    });
    frame.add(applet);
    // pack makes the applet displayable, as its init needs; it is shown once init has run
    frame.pack();
    applet.init();
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  private AppletHost(URL page) throws Exception
  {
    base = new URL(page, ".");
    try(InputStream in = page.openStream())
    {
      SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
      {
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
          if(qName.equals("param"))
            params.put(attributes.getValue("name"), attributes.getValue("value"));
        }
      });
    }
  }

  public boolean isActive()
  {
    // Always true here, even before start and after stop; an applet in a browser is active only
    // between them.
    return true;
  }

  public URL getDocumentBase()
  {
    // The page's folder, where a browser gives the page itself.
    return base;
  }

  public URL getCodeBase()
  {
    return base;
  }

  public String getParameter(String name)
  {
    return params.getProperty(name);
  }

  public AppletContext getAppletContext()
  {
    return this;
  }

  public void appletResize(int width, int height)
  {
  }

  /**
   * Applet.newAudioClip plays only through the JDK's own lines, and its fallback fails to start its
   * thread on this JDK, so the host plays the sound through a javax.sound Clip itself.
   */
  public AudioClip getAudioClip(URL url)
  {
    try
    {
      Clip clip = AudioSystem.getClip();
      clip.open(AudioSystem.getAudioInputStream(url));
      return new AudioClip()
      {
        public void play()
        {
          clip.setFramePosition(0);
          clip.start();
        }

        public void loop()
        {
          clip.setFramePosition(0);
          clip.loop(Clip.LOOP_CONTINUOUSLY);
        }

        public void stop()
        {
          clip.stop();
        }
      };
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }

  public Image getImage(URL url)
  {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name)
  {
    return null;
  }

  public Enumeration<Applet> getApplets()
  {
    return Collections.emptyEnumeration();
  }

  public void showDocument(URL url)
  {
  }

  public void showDocument(URL url, String target)
  {
  }

  public void showStatus(String status)
  {
    System.out.println(status);
  }

  public void setStream(String key, InputStream stream)
  {
  }

  public InputStream getStream(String key)
  {
    return null;
  }

  public Iterator<String> getStreamKeys()
  {
    return Collections.emptyIterator();
  }
}
