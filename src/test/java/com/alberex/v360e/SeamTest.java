package com.alberex.v360e;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The last zoom image of a 360 place that faces its seam equals the view after it, and
 * a move area in that view is framed where it is seen.
 */
public class SeamTest
{
  @Test
  public void zoomImageDrawsTheStartOfTheImageAfterItsEnd() throws Exception
  {
    // the hall of the sample tour, red in its first 100 pixels and yellow in its last 100
    BufferedImage seam = new BufferedImage(1200, 250, BufferedImage.TYPE_INT_RGB);
    for(int x = 0; x < 1200; x++)
      for(int y = 0; y < 250; y++)
        seam.setRGB(x, y, x < 100 ? 0xff0000 : x >= 1100 ? 0xffff00 : 0x000080);
    // The folder the test classes are loaded from, so the new image and page sit beside the tour's
    // files.
    File root = new File(SeamTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    ImageIO.write(seam, "png", new File(root, "seam.png"));
    String page = new String(Tour.class.getResourceAsStream("/index.html").readAllBytes());
    // startdir 1150 puts the 400-wide view on 950..1349, that is 950..1199 then 0..149.
    page = page.replace("hall.jpg", "seam.png").replace("\"700\"", "\"1150\"")
      .replace("560,60,680", "900,60,1020");
    Files.write(new File(root, "seam.html").toPath(), page.getBytes());

    Tour tour = new Tour("seam.html");
    BufferedImage zoom = (BufferedImage)tour.get("topImage");
    for(int x = 0; x < 400; x++)
      assertEquals("x " + x, seam.getRGB((950 + x) % 1200, 60), zoom.getRGB(x, 60) | 0xff000000);

    // an area across the left side of this view, 900..1020, is framed on screen from -50 to 70
    tour.toView().mouse(MouseEvent.MOUSE_MOVED, 60, 125);
    // 69 is the frame's right column, one left of 70.
    Tour.waitFor(() -> tour.pixel(69, 100) == 0xffffff);
  }
}
