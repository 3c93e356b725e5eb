/*
 * Stand-in for a sound card, which these machines lack: a javax.sound MixerProvider whose one mixer
 * offers Clip lines. A clip keeps the frames of the stream it is opened with and, instead of
 * playing them, prints one line naming them on each start() or loop(). Tests and tries only; not
 * in the main jar.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider
{
  private static final Mixer.Info INFO = new Mixer.Info("Sound stand-in", "v360e", "Prints what it would play", "1") { };

  private final Mixer mixer = (Mixer)Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class},
    (proxy, method, args) ->
    {
      switch(method.getName())
      {
        case "getMixerInfo": return INFO;
        case "getLineInfo": return new Line.Info(Mixer.class);
        case "isLineSupported": return ((Line.Info)args[0]).getLineClass() == Clip.class;
        case "getSourceLineInfo": return args == null ? new Line.Info[] {new Line.Info(Clip.class)} : new Line.Info[0];
        case "getTargetLineInfo": return new Line.Info[0];
        case "getSourceLines": case "getTargetLines": return new Line[0];
        case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
        case "getLine": return clip();
        case "equals": return proxy == args[0];
        case "toString": return INFO.getName();
        default: return nothing(method.getReturnType());
      }
    });

  public Mixer.Info[] getMixerInfo()
  {
    return new Mixer.Info[] {INFO};
  }

  public Mixer getMixer(Mixer.Info info)
  {
    if(info == null || info == INFO)
      return mixer;
    throw new IllegalArgumentException(info.toString());
  }

  private static Clip clip()
  {
    AudioFormat[] format = new AudioFormat[1];
    int[] frames = new int[1];
    return (Clip)Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class},
      (proxy, method, args) ->
      {
        switch(method.getName())
        {
          case "open":
            AudioInputStream in = (AudioInputStream)args[0];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            format[0] = in.getFormat();
            frames[0] = bytes.size() / format[0].getFrameSize();
            return null;
          // A real Clip plays the frames and loop(int) repeats them as often as asked; here both
          // only print a line, and the count is ignored.
          case "start": case "loop":
            System.out.println("Sound stand-in plays " + frames[0] + " frames of " + format[0]);
            return null;
          case "close":
            format[0] = null;
            return null;
          case "getFormat": return format[0];
          case "getFrameLength": return frames[0];
          case "isOpen": return format[0] != null;
          case "getLineInfo": return new DataLine.Info(Clip.class, format[0]);
          case "equals": return proxy == args[0];
          case "toString": return "Sound stand-in clip";
          // stop, drain and the position setters do nothing here, and isRunning and isActive
          // always give false, whereas a real Clip reports true while it plays.
          default: return nothing(method.getReturnType());
        }
      });
  }

  /** What an unanswered method gives: nothing, false or zero. */
  private static Object nothing(Class type)
  {
    if(type == boolean.class)
      return false;
    if(type == int.class)
      return 0;
    if(type == long.class)
      return 0L;
    if(type == float.class)
      return 0f;
    return null;
  }
}
