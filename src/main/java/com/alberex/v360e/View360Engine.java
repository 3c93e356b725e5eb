/*
 * Renders a panoramic place viewer into a fixed 400x250 offscreen image, which the parent fetches
 * through getImage whenever hasImageChanged reports a change. init reads languages, map points,
 * places with their move areas, and animated persons from the parent's parameters, loads images
 * and cursors, enters the start place, and starts the drawing thread. run first waits for a
 * language to be clicked. It then installs the engine as mouse and key listener and ticks every 10
 * ms, advancing the intro text, the transition image sequence driven through changePlace, or the
 * horizontal scroll position. The event handlers write speed, hover, selection and map state,
 * which the runner thread and getImage then read.
 */
package com.alberex.v360e;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class View360Engine extends Container
	implements Runnable, MouseListener, MouseMotionListener, KeyListener {
	
	/**
	 * A clickable rectangle in the panorama that leads to place `to`. When x1 is greater than x2,
	 * the rectangle wraps around the image seam, and mouseMoved tests it that way.
	 */
	private class MoveArea extends ImageArea {
		/**
		 * Pixel column of the target place's image to show at screen center; changePlace sets x =
		 * direction - screenWidth / 2.
		 */
		int direction;

		/**
		 * Number of intermediate "from-to-n.jpg" images shown before the destination view is
		 * rendered.
		 */
		int transferImages;

		String to;

		LanguageText toText;

		public MoveArea(int x1, int y1, int x2, int y2, int direction,
				int transferImages, String to, LanguageText toText) {
			super(x1, y1, x2, y2);
			this.to = to;
			this.direction = direction;
			this.transferImages = transferImages;
			this.toText = toText;
		}

		public int getDirection() {
			return direction;
		}

		public int getTransferImageCount() {
			return transferImages;
		}

		public String getTo() {
			return to;
		}

		public String getToText() {
			return toText.getText();
		}
	}

	/**
	 * Bounding rectangle with x in panorama image columns and y in screen rows; the background is
	 * drawn unscaled from row 0, so the two y systems coincide.
	 */
	private abstract class ImageArea {
		protected int x1, y1, x2, y2;

		public ImageArea(int x1, int y1, int x2, int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		public int getX1() {
			return x1;
		}

		public int getY1() {
			return y1;
		}

		public int getX2() {
			return x2;
		}

		public int getY2() {
			return y2;
		}
	}

	/**
	 * One viewpoint: background image file, declared width, key into mapLocations, and type. Type
	 * "360" scrolls with wrap-around, any other type is clamped at both ends. Move areas and
	 * persons keep the order in which they were added.
	 */
	private class Place {
		private String imageName;

		/**
		 * Declared width from the parameter; changePlace uses it only until the loaded image's
		 * real width replaces the engine's imageWidth.
		 */
		private int imageWidth;

		private String location;

		private String type;

		private Vector moveAreas;

		private Vector persons;

		public Place(String imageName, int imageWidth, String location,
				String type) {
			this.imageName = imageName;
			this.imageWidth = imageWidth;
			this.location = location;
			this.type = type;
			moveAreas = new Vector();
			persons = new Vector();
		}

		public String getImageName() {
			return imageName;
		}

		public int getImageWidth() {
			return imageWidth;
		}

		public String getLocationName() {
			return location;
		}

		public void addMoveArea(int x1, int y1, int x2, int y2, int direction,
				int transferImages, String to, LanguageText toText) {
			moveAreas.add(new MoveArea(x1, y1, x2, y2, direction,
					transferImages, to, toText));
		}

		/**
		 * Builds a new array on each call; changePlace caches it in the engine's moveAreas field.
		 */
		public MoveArea[] getMoveAreas() {
			return (MoveArea[]) moveAreas.toArray(new MoveArea[0]);
		}

		public void addPerson(int x, int y, String name, Image image,
				AudioClip clip, int[] animationSequence,
				int[] talkAnimationSequence, boolean canTalk, boolean canWave) {
			persons.add(new Person(name, image, clip, x, y, animationSequence,
					talkAnimationSequence, canTalk, canWave));
		}

		/**
		 * Requires at least one person already added to this place; init calls it right after
		 * addPerson for the same place name.
		 */
		public void addImageToLastPerson(Image image) {
			((Person) persons.elementAt(persons.size() - 1)).addImage(image);
		}

		public void addSoundToLastPerson(AudioClip clip) {
			((Person) persons.elementAt(persons.size() - 1)).addSound(clip);
		}

		public Person[] getPersons() {
			return (Person[]) persons.toArray(new Person[0]);
		}

		/**
		 * Case-sensitive comparison, so only the exact text "360" enables wrapping.
		 */
		public boolean is360() {
			return type.equals("360");
		}
	}

	/**
	 * Animated figure placed at image column x, screen row y. Its hit rectangle is sized from the
	 * first image, read with a null observer, so an image whose size is not yet known gives -1 and
	 * the rectangle becomes inverted.
	 */
	private class Person extends ImageArea {
		private String name;

		private Vector images;

		private boolean canTalk, canWave;

		private Vector sounds;

		/**
		 * Entries are indexes into images; each must be below getImageCount or the lookup throws.
		 */
		private int[] animationSequence, talkAnimationSequence;

		/**
		 * Remaining getActionImageAtCounter calls during which the talk sequence is shown instead
		 * of the idle one.
		 */
		private int talkCounter = 0;

		public Person(String name, Image image, AudioClip clip, int x, int y,
				int[] animationSequence, int[] talkAnimationSequence,
				boolean canTalk, boolean canWave) {
			super(x, y, x + image.getWidth(null), y + image.getHeight(null));
			this.name = name;

			this.images = new Vector(4);
			images.add(image);

			this.sounds = new Vector(4);
			sounds.add(clip);

			this.animationSequence = animationSequence;
			this.talkAnimationSequence = talkAnimationSequence;
			this.canTalk = canTalk;
			this.canWave = canWave;
		}

		public void addImage(Image image) {
			images.add(image);
		}

		public int getImageCount() {
			return images.size();
		}

		public Image getImage(int index) {
			return (Image) images.elementAt(index);
		}

		public int getAnimationLength() {
			return animationSequence.length;
		}

		public Image getImageAtSeq(int seqIndex) {
			return (Image) images.elementAt(animationSequence[seqIndex]);
		}

		public int getTalkAnimationLength() {
			return talkAnimationSequence.length;
		}

		public Image getTalkImageAtSeq(int seqIndex) {
			return (Image) images.elementAt(talkAnimationSequence[seqIndex]);
		}

		public void setTalking() {
			// Talking lasts one pass of the talk sequence: each entry is held for animationDelay
			// calls, so a 4-entry sequence gives a counter of 80.
			talkCounter = getTalkAnimationLength() * animationDelay;
		}

		private final int animationDelay = 20;

		/**
		 * frame is the engine tick counter. The entry is frame % (length * delay) / delay: with 3
		 * entries and delay 20, frame 130 gives 130 % 60 = 10, and 10 / 20 = entry 0; frame 175
		 * gives 55 / 20 = entry 2. An empty sequence makes the modulus zero and the call throws
		 * ArithmeticException, so both sequences need at least one entry.
		 */
		public Image getActionImageAtCounter(int frame) {
			// Each call while talking uses up one count, so talking lasts fewer ticks when
			// paintPersons draws this person twice per frame near the seam.
			if (talkCounter > 0) {
				talkCounter--;
				return getTalkImageAtSeq((frame
						% (getTalkAnimationLength() * animationDelay) / animationDelay));
			}

			return getImageAtSeq((frame % (getAnimationLength() * animationDelay) / animationDelay));
		}

		public void addSound(AudioClip clip) {
			sounds.add(clip);
		}

		public int getSoundCount() {
			return sounds.size();
		}

		public AudioClip getSound(int index) {
			return (AudioClip) sounds.elementAt(index);
		}

		/**
		 * Plays only when element 0 is non-null; init stores null there when the person's sound
		 * list starts with "-". Math.random() * size truncated picks an index from 0 to size - 1
		 * with equal chance.
		 */
		public void playRandomSound() {
			if (getSoundCount() > 0) {
				if (sounds.elementAt(0) != null) {
					((AudioClip) sounds.elementAt((int) (Math.random() * sounds
							.size()))).play();
				}
			}
		}
		
		/**
		 * True for mode "anim" and for any unrecognised mode, since both flags then keep their
		 * false defaults. mouseMoved gives such persons no speak cursor and no click.
		 */
		public boolean isJustAnimation() {
			if(!canTalk && !canWave)
				return true;
			
			return false;
		}
	}

	/**
	 * A marker point on the main map plus the baseline position of its label.
	 */
	private class MapLocation {
		private String name;

		private int x, y, txtx, txty;

		public MapLocation(String name, int x, int y) {
			this.name = name;
			this.x = x;
			this.y = y;

			// The short constructor puts the label 5 pixels right of and below the point; init
			// always supplies both positions.
			this.txtx = x + 5;
			this.txty = y + 5;
		}

		public MapLocation(String name, int x, int y, int txtx, int txty) {
			this.name = name;
			this.x = x;
			this.y = y;

			this.txtx = txtx;
			this.txty = txty;
		}

		public String getName() {
			return name;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getTxtX() {
			return txtx;
		}

		public int getTxtY() {
			return txty;
		}
	}
	
	// Some values for the engine
	private final String engineTitle = "v360e";
	private final String engineVersion = "1.0.1";
	private final String engineRelDate = "17.11.2003";
	private final String engineAuthor = "Sample Author";

	// Configurable strings
	private LanguageText title;

	private String version;

	private String relDate;

	private String author;

	/**
	 * Number of place parameters read, shown in the bottom text.
	 */
	private int placeCount;

	// The language listener
	private LanguageSelectionListener langListener;

	//
	// General variables for drawing and other stuff
	//
	private int languageCount;

	/**
	 * Language file key mapped to its description. The selection index picked in run and the list
	 * drawn in getImage both follow the enumeration order of this table's keys, which never
	 * changes after init.
	 */
	private Hashtable languages;

	private LanguageText txtPlaces;

	private Image image;

	/**
	 * All drawing goes into this buffer, whose size matches screenWidth and screenHeight; getImage
	 * returns null until init creates it.
	 */
	private BufferedImage offscreenI;

	private Graphics2D offscreen;

	/**
	 * Half-transparent black used to dim everything outside the highlighted move area.
	 */
	private Color faderColor = new Color(0, 0, 0, 128);

	private Color whiteFaderColor = new Color(255, 255, 255, 128);

	private String currentPlaceName;

	private Place currentPlace;

	private MoveArea[] moveAreas;

	private MoveArea activeMoveArea;

	/**
	 * Screen rectangle of activeMoveArea, computed in mouseMoved and read by getImage to draw the
	 * highlight.
	 */
	private int activeAreaOnScreenX, activeAreaOnScreenY,
			activeAreaOnScreenWidth, activeAreaOnScreenHeight;

	private Person[] persons;

	private Person activePerson;

	/**
	 * x is the image column shown at the screen's left edge. speed is pixels added to x per tick,
	 * negative meaning leftward.
	 */
	private int x = 0, speed = 0, imageWidth = 0, screenWidth = 400,
			screenHeight = 250, mousex, mousey;

	// The drawing thread
	public Thread runner;

	@SuppressWarnings("unused")
	private MediaTracker tracker;

	// The data structure for the places
	private Hashtable places;

	/**
	 * MapLocation by name; a place's location name is looked up here.
	 */
	private Hashtable mapLocations;

	private MapLocation currentMapLocation;

	// The scrolling zones for the user's mouse pointer
	private Cursor leftScrollCursor;

	private Image leftScrollImage;

	private Cursor rightScrollCursor;

	private Image rightScrollImage;

	private Cursor speakCursor;

	private Image speakCursorImage;

	// The logo or map images
	private Image logo;

	private Image hiLogo;

	/**
	 * Logo hit rectangle; its width and height are set in init from the logo image.
	 */
	private int logoX = 10, logoY = 10, logoWidth, logoHeight;

	private boolean logoActive = false;

	private Image mainMap;

	// The top images
	private boolean topImageVisible = false;

	/**
	 * Either an intermediate transition image loaded from file, or the destination view rendered
	 * in changePlace.
	 */
	private Image topImage;

	/**
	 * currentTopImageIndex is the 1-based step passed to changePlace, topImageCounter counts ticks
	 * since that step began, and topImageCount holds the transfer count.
	 */
	private int currentTopImageIndex = 0, topImageCounter = 0, topImageCount = 0;

	/**
	 * True only when topImage is the rendered destination, which lets getImage stop its zoom at
	 * full size.
	 */
	private boolean finalTopImage = false;

	private String movingToName;

	private int movingToDir;

	/**
	 * Set by getImage once the destination view reaches full size; run then ends the transition.
	 */
	private boolean stopTopImages = false;

	// The initial language selection & intro texts
	private boolean languageSelection = true;

	/**
	 * The intro title is shown for 250 ticks after the language is chosen.
	 */
	private boolean startTexts = true;

	private int startTextCounter = 0;

	private Font startTextFont = new Font("Dialog", Font.BOLD, 50);
	
	private Font standardFont;

	// Map container
	private boolean mainMapVisible = false;

	// Screen texts
	private String screenBottomText;

	private int screenBottomTextWidth;

	private int screenBottomTextLeftX;

	// This variable forces a drawing update, if it is set to true
	private boolean update = true;

	// The parent application (for clean exit and mainMapVisible purposes)
	private AppApp father;

	// The parent container for the applet - required to get the MouseListener
	// and Cursor functions able to access correct container
	private Container fatherContainer;

	// Move the window with mouse from the border?
	private boolean exitable = false;

	private boolean movable = false;

	/**
	 * Width of the left and right scroll zones in pixels; a 5-pixel frame inside them
	 * (borderWidth) grabs the window instead.
	 */
	private int scrollWidth = 50;

	private int borderWidth = 5;

	private boolean borderClick = false;

	private int borderGrabX, borderGrabY;

	// Counter for usage with animation sequences
	private int counter = 0;

	public View360Engine(AppApp father, Container fatherContainer) {
		this.father = father;
		this.fatherContainer = fatherContainer;

		// Give the engine info back to father
		father.setEngineInfo("[" + engineTitle + " " + engineVersion + " ("
				+ engineRelDate + "). Copyright " + engineAuthor + "]");
	}

	public void setExitable(boolean exitable) {
		this.exitable = exitable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	/**
	 * Must run once, before any frame is requested. Each numbered parameter family is read from 1
	 * up to the first missing index, so a gap ends that list. Short entries throw
	 * NoSuchElementException and bad numbers throw NumberFormatException. Persons are read after
	 * places because they are attached to places by name.
	 */
	public void init() {
		// Initialize data structures
		places = new Hashtable();
		mapLocations = new Hashtable();
		// Get the applet construction info
		title = new LanguageText(father.getParameter("txt-title"), "/");

		version = father.getParameter("version");
		relDate = father.getParameter("reldate");
		author = father.getParameter("author");

		// Read pre-construction data from the parameters
		txtPlaces = new LanguageText(father.getParameter("txt-places"), "/");

		languages = new Hashtable();
		languageCount = 0;

		// Format "file;description".
		for (int i = 1; father.getParameter("language" + i) != null; i++) {
			languageCount++;

			String parameter = father.getParameter("language" + i);
			StringTokenizer tokenizer = new StringTokenizer(parameter, ";");
			String file = tokenizer.nextToken();
			String desc = tokenizer.nextToken();

			languages.put(file, desc);
		}

		// Read mapping from parameters
		for (int i = 1; father.getParameter("mappoint" + i) != null; i++) {
			String parameter = father.getParameter("mappoint" + i);
			StringTokenizer tokenizer = new StringTokenizer(parameter, ";");

			String name = tokenizer.nextToken().trim();
			int x = Integer.parseInt(tokenizer.nextToken().trim());
			int y = Integer.parseInt(tokenizer.nextToken().trim());
			int txtx = Integer.parseInt(tokenizer.nextToken().trim());
			int txty = Integer.parseInt(tokenizer.nextToken().trim());

			mapLocations.put(name, new MapLocation(name, x, y, txtx, txty));
		}

		// Read through all the parameters (!): place%
		placeCount = 0;

		// Format "name;image;width;location;type", then any number of ";"-separated move areas.
		for (int i = 1; father.getParameter("place" + i) != null; i++) {
			String parameter = father.getParameter("place" + i);
			StringTokenizer tokenizer = new StringTokenizer(parameter, ";");

			String name = tokenizer.nextToken().trim();
			String imageName = tokenizer.nextToken().trim();
			int width = Integer.parseInt(tokenizer.nextToken().trim());
			String location = tokenizer.nextToken().trim();
			String type = tokenizer.nextToken().trim();

			Place place = new Place(imageName, width, location, type);

			// Read all the move areas (x1,y1,x2,y2,direction,transfers,to,text)
			// in that order and add them to the Place
			while (tokenizer.hasMoreTokens()) {
				String moveAreaLine = tokenizer.nextToken();
				StringTokenizer moveTokenizer = new StringTokenizer(
						moveAreaLine, ",");

				int x1 = Integer.parseInt(moveTokenizer.nextToken().trim());
				int y1 = Integer.parseInt(moveTokenizer.nextToken().trim());
				int x2 = Integer.parseInt(moveTokenizer.nextToken().trim());
				int y2 = Integer.parseInt(moveTokenizer.nextToken().trim());
				int direction = Integer.parseInt(moveTokenizer.nextToken()
						.trim());
				// Unlike the other fields, transfers is parsed without trim, so it must carry no
				// surrounding spaces.
				int transfers = Integer.parseInt(moveTokenizer.nextToken());
				String to = moveTokenizer.nextToken().trim();
				String text = moveTokenizer.nextToken().trim();

				place.addMoveArea(x1, y1, x2, y2, direction, transfers, to,
						new LanguageText(text, "/"));
			}

			// Add the place to the data structures
			places.put(name, place);
			placeCount++;
		}

		// Read all the persons from the parameters
		for (int i = 1; father.getParameter("person" + i) != null; i++) {
			String parameter = father.getParameter("person" + i);
			StringTokenizer tokenizer = new StringTokenizer(parameter, ";");

			String name = tokenizer.nextToken().trim();
			String images = tokenizer.nextToken().trim();
			String animation = tokenizer.nextToken().trim();
			String talkAnimation = tokenizer.nextToken().trim();
			String mode = tokenizer.nextToken().trim();
			String sounds = tokenizer.nextToken().trim();
			String placeName = tokenizer.nextToken().trim();
			int x = Integer.parseInt(tokenizer.nextToken().trim());
			int y = Integer.parseInt(tokenizer.nextToken().trim());

			boolean canTalk = false;
			boolean canWave = false;

			if (mode.equals("full")) {
				canTalk = true;
				canWave = true;
			} else if (mode.equals("wave")) {
				canTalk = false;
				canWave = true;
			} else if (mode.equals("talk")) {
				canTalk = true;
				canWave = false;
			} else if (mode.equals("anim")) {
				canTalk = false;
				canWave = false;
			}

			StringTokenizer imageTokenizer = new StringTokenizer(images, ",");

			// Get the first image
			String fileName = imageTokenizer.nextToken();
			Image img;

			// A failed image load returns from init entirely, so the later persons, the start
			// place, the cursors and the drawing thread are never set up.
			try {
				img = father.loadImage(fileName);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			StringTokenizer soundTokenizer = new StringTokenizer(sounds, ",");

			AudioClip clip = null;
			String soundFileName = soundTokenizer.nextToken();

			// A "-" as the first sound stores null as the person's first clip.
			if (!soundFileName.equals("-")) {
				// If its not a dash, load the soundclip
				clip = father.loadAudioClip(soundFileName);
			}

			StringTokenizer animationTokenizer = new StringTokenizer(animation,
					",");
			int[] animationSequence = new int[animationTokenizer.countTokens()];
			int seqSize = 0;

			while (animationTokenizer.hasMoreTokens()) {
				animationSequence[seqSize] = Integer.parseInt(animationTokenizer
						.nextToken().trim());
				seqSize++;
			}

			StringTokenizer talkTokenizer = new StringTokenizer(talkAnimation,
					",");
			int[] talkAnimationSequence = new int[talkTokenizer.countTokens()];
			int talkSize = 0;

			while (talkTokenizer.hasMoreTokens()) {
				talkAnimationSequence[talkSize] = Integer.parseInt(talkTokenizer
						.nextToken().trim());
				talkSize++;
			}
			
			// Add the person and his first image to its place
			((Place) places.get(placeName)).addPerson(x, y, name, img, clip,
					animationSequence, talkAnimationSequence, canTalk, canWave);

			// Add further images to the current person
			while (imageTokenizer.hasMoreTokens()) {
				fileName = imageTokenizer.nextToken();

				try {
					img = father.loadImage(fileName);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				((Place) places.get(placeName)).addImageToLastPerson(img);
			}

			// Add further sounds to the current person
			while (soundTokenizer.hasMoreTokens()) {
				soundFileName = soundTokenizer.nextToken();

				// Only clips that come back non-null are added; entries after the first get no "-"
				// handling.
				clip = father.loadAudioClip(soundFileName);

				if (clip != null) {
					((Place) places.get(placeName)).addSoundToLastPerson(clip);
				}
			}
		}

		// Set up the starting place for the viewer, after its persons are read
		currentPlaceName = father.getParameter("startplace");

		// startdir is a pixel column. Zero transfers with step 1 goes straight to rendering the
		// destination, which then zooms in like the end of any move.
		changePlace(currentPlaceName, Integer.parseInt(father
				.getParameter("startdir")), 0, 1);

		// Try to load all images
		try {
			speakCursorImage = father.loadImage("speakCursor.png");
			leftScrollImage = father.loadImage("leftScroll.gif");
			rightScrollImage = father.loadImage("rightScroll.gif");
			logo = father.loadImage(father.getParameter("logo1"));
			hiLogo = father.loadImage(father.getParameter("logo2"));
			mainMap = father.loadImage(father.getParameter("mainmap"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Get the best possible cursor size
		Dimension bestDimension = getToolkit().getBestCursorSize(30, 50);

		leftScrollCursor = getToolkit().createCustomCursor(leftScrollImage,
				new Point(0, bestDimension.height / 2), "Left Scroll Cursor");
		rightScrollCursor = getToolkit().createCustomCursor(
				rightScrollImage,
				new Point(bestDimension.width - 1, bestDimension.height / 2),
				"Right Scroll Cursor");
		
		// Get the best possible cursor size
		bestDimension = getToolkit().getBestCursorSize(speakCursorImage.getWidth(this), speakCursorImage.getHeight(this));
		speakCursor = getToolkit().createCustomCursor(speakCursorImage,
				new Point(bestDimension.width / 2, bestDimension.height - 1),
				"Speak Cursor");

		// getWidth returns -1 while the logo's size is still unknown, and then the logo hover test
		// in mouseMoved never matches.
		logoWidth = logo.getWidth(this);
		logoHeight = logo.getHeight(this);

		// Get graphics to draw the screen on
		offscreenI = new BufferedImage(screenWidth, screenHeight,
				BufferedImage.TYPE_INT_ARGB);
		offscreen = offscreenI.createGraphics();
		
		standardFont = offscreen.getFont();

		// Thread's creation point
		runner = new Thread(this);
		runner.start();
	}

	/**
	 * Steps 1 to transfers load "current-new-step.jpg". Step transfers + 1 renders the
	 * destination. A larger step ends the transition. With transfers 2: a click calls step 1, run
	 * calls steps 2 and 3 after more than 100 ticks each, and getImage then sets stopTopImages, so
	 * run calls step 1000 and the else branch hides the top image. currentPlaceName changes only
	 * at the render step, so every intermediate file name uses the source place.
	 */
	private void changePlace(String newPlace, int newDir, int transfers, int tcounter) {
		finalTopImage = false;

		if (transfers + 1 >= tcounter) {
			if (tcounter == transfers + 1) {
				try {
					// Get the data for the place and image from father into
					// engine
					// Load the place stuff into variables
					currentPlaceName = newPlace;
					currentPlace = (Place) places.get(currentPlaceName);
					moveAreas = currentPlace.getMoveAreas();
					activeMoveArea = null;
					persons = currentPlace.getPersons();
					activePerson = null;
					imageWidth = currentPlace.getImageWidth();
					currentMapLocation = (MapLocation) mapLocations
							.get(currentPlace.getLocationName());
					// Set up image on screen
					x = newDir - (screenWidth / 2);

					if (x < 0) {
						x = x + imageWidth;
					}

					// Load image from new place
					image = father.loadImage(((Place) places.get(newPlace))
							.getImageName());
					
					topImage = createImage(screenWidth, screenHeight);
					
					// Get a graphics object to use
					Graphics graphics = topImage.getGraphics();
					
					// Get the image width
					imageWidth = image.getWidth(this);
					
					// Paint the background image
					graphics.drawImage(image, 0 - newDir + (screenWidth / 2), 0, this);

					// Check if part of the image should be drawn ahead
					if(0 - newDir + (screenWidth / 2) > 0) {
						graphics.drawImage(image, 0 - newDir + (screenWidth / 2) - imageWidth,
								0, this);
					}
					
					// When the view runs past the image end, the remainder comes from the image
					// start. With width 2000 and newDir 1900, screen columns 300..400 show source
					// 0..100.
					if ((newDir + (screenWidth / 2))>imageWidth) {
						graphics.drawImage(image, imageWidth - newDir + (screenWidth / 2), 0,
								screenWidth, screenHeight, 0, 0, screenWidth - (imageWidth - newDir + (screenWidth / 2)), screenHeight, this);
					}
					
					paintPersons(graphics);
					finalTopImage = true;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else {
				try {
					topImage = father.loadImage(currentPlaceName + "-"
							+ newPlace + "-" + tcounter + ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			
			// Set up blackening and scaling of background image
			topImageVisible = true;
			topImageCounter = 0;
			movingToName = newPlace;
			movingToDir = newDir;
			topImageCount = transfers;
			currentTopImageIndex = tcounter;
		} else {
			// Leaving the transition: currentPlace was already switched at the render step, so
			// this reloads the new place's background.
			stopTopImages = false;
			topImageVisible = false;

			try {
				image = father.loadImage(currentPlace.getImageName());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// The run method draws the screen continuously
	public void run() {
		// Language selection
		langListener = LanguageSelectionListener
				.getListener(languageCount);

		fatherContainer.addMouseListener(langListener);
		fatherContainer.addMouseMotionListener(langListener);

		while (languageSelection) {
			update = true;

			// Load selected language (if mouse clicked)
			if (langListener.getSelectedLanguage() > -1) {
				Enumeration enumeration = languages.keys();
				String selectedLanguage = "en";
				
				for (int i = 0; i <= langListener.getSelectedLanguage(); i++) {
					selectedLanguage = ((String)enumeration.nextElement());
				}
				
				languageSelection = false;
				LanguageText.setDefaultLanguage(selectedLanguage);
			}

			// Update on screen
			father.repaint();

			// Waste some time
			try {
				// Selection is polled every 100 ms until a click arrives.
				runner.sleep(100);
			} catch (Exception e) {
			}
		}

		// Remove language selection listeners
		fatherContainer.removeMouseListener(langListener);
		fatherContainer.removeMouseMotionListener(langListener);

		// Prepare texts for the viewer
		screenBottomText = title + " " + version + " (" + placeCount + " "
				+ txtPlaces + "). Copyright " + author + " 2003.";
		screenBottomTextWidth = offscreen.getFontMetrics().stringWidth(
				screenBottomText);
		screenBottomTextLeftX = (screenWidth - screenBottomTextWidth) / 2;

		// Set drawing timings and start getting mouse data
		fatherContainer.addMouseListener(this);
		fatherContainer.addMouseMotionListener(this);
		fatherContainer.addKeyListener(this);

		// The thread is checking itself, so isAlive stays true and the loop ends only if run exits
		// by an exception.
		while (this.runner.isAlive()) {
			this.counter++;
			
			if (startTexts) {
				update = true;
				startTextCounter++;

				// At 10 ms per tick, 250 ticks keep the intro on screen for at least 2.5 seconds.
				if (startTextCounter > 250) {
					startTexts = false;
				}
			} else {
				if (topImageVisible) {
					update = true;
					topImageCounter++;

					// stopTopImages is checked first, so the render step is cut short as soon as
					// it reaches full size.
					if (stopTopImages) {
						// Val: some big number
						changePlace(movingToName, movingToDir, 0, 1000);
					} else if (topImageCounter > 100) {
						changePlace(movingToName, movingToDir,
								topImageCount, ++currentTopImageIndex);
					}
				} else {
					update = true;
					// Move the image (the image part to be drawn not the person images)
					x = x + speed;

					// A flat image is clamped so x stays between 0 and imageWidth - screenWidth.
					if (currentPlace.is360() == false) {
						if (x >= imageWidth - screenWidth)
							x = imageWidth - screenWidth;

						if (x < 0)
							x = 0;
					} else {
						if (x >= imageWidth)
							x = 0;

						if (x < 0)
							x = imageWidth - 1;
					}
				}	
			}

			father.repaint();

			// Waste some time
			try {
				runner.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	public boolean hasImageChanged() {
		return update;
	}

	/**
	 * Draws the frame for the current state — language list, intro, transition zoom, map, or live
	 * view — then the shared overlays, and clears update. The parent calls it, and it reads fields
	 * that the runner thread and the handlers write.
	 */
	public Image getImage() {
		if(offscreen == null) return null;
		
		if (languageSelection) {
			offscreen.setColor(Color.black);
			offscreen.fillRect(0, 0, screenWidth, screenHeight);

			Enumeration enumeration = languages.keys();

			int i = 0;

			while (enumeration.hasMoreElements()) {
				if(langListener.getHilitedLanguage() == i) {
					offscreen.setColor(Color.white);
				} else {
					offscreen.setColor(Color.gray);
				}
				
				String file = (String) enumeration.nextElement();
				String desc = (String) languages.get(file);

				// Descriptions go upward from baseline 230 in 15-pixel steps, and i matches the
				// listener's hovered index.
				offscreen.drawString(desc, 10, 230 - 15 * i);
				i++;
			}
		} else {
			if (startTexts) {
				offscreen.setColor(Color.black);
				offscreen.fillRect(0, 0, screenWidth, screenHeight);

				offscreen.setColor(Color.white);
				offscreen.setFont(startTextFont);

				int titleWidth = offscreen.getFontMetrics().stringWidth(
						this.title.getText());
				int leftX = (screenWidth - titleWidth) / 2;

				offscreen.drawString(title.getText(), leftX, 100);
				
				offscreen.setFont(standardFont);
			} else {
				// Draw the current picture part and move areas
				// Draw the background image
				if (topImageVisible) {
					offscreen.setColor(Color.white);
					
					// The top image is drawn at scale/25 of its size, centered on (200, 125),
					// inside a 10-pixel white frame. Growth slows in stages: counter 20 gives 20,
					// counter 30 gives 25 (full size), counter 50 gives 30 + 3 = 33 (1.32x), and
					// after 80 the scale stays at 42. The destination view is capped at 25, which
					// also sets stopTopImages.
					int maxScale = 25;
					
					int scale = topImageCounter;
					
					if(topImageCounter > 20) {
						scale = 20 + (topImageCounter-20)/2;
					}
					
					if(topImageCounter > 40) {
						scale = 30 + (topImageCounter-40)/3;
					}
					
					if(topImageCounter > 60) {
						scale = 37 + (topImageCounter-60)/4;
					}
					
					if(topImageCounter > 80) {
						scale = 42;
					}
					
					if (scale > maxScale && finalTopImage) {
						scale = maxScale;
						stopTopImages = true;
					}
					
					offscreen.fillRect(
							screenWidth / 2
									- topImage.getWidth(this) * scale / maxScale
									/ 2 - 10,
							125 - topImage.getHeight(this) * scale / maxScale
									/ 2 - 10,
							topImage.getWidth(this) * scale / maxScale + 20, topImage
									.getHeight(this)
									* scale / maxScale + 20);
					offscreen.drawImage(
							topImage,
							screenWidth / 2
									- topImage.getWidth(this) * scale / maxScale
									/ 2,
							125 - topImage.getHeight(this) * scale / maxScale
									/ 2,
							topImage.getWidth(this) * scale / maxScale, topImage
									.getHeight(this)
									* scale / maxScale, Color.black, this);
				} else {
					// The map is centered, and the marker and label are shifted by the map's
					// top-left corner. The label keeps its offset from the marker point.
					if(mainMapVisible) {
						offscreen.drawImage(mainMap, (screenWidth - mainMap.getWidth(this)) / 2, (screenHeight - mainMap.getHeight(this)) / 2, this);
						
						offscreen.setColor(Color.black);
						
						int imageLeftX = (screenWidth - mainMap.getWidth(this)) / 2;
						int imageTopY = (screenHeight - mainMap.getHeight(this)) / 2;
						int placeLeftX = currentMapLocation.getX() + imageLeftX;
						int placeTopY = currentMapLocation.getY() + imageTopY;
						int txtLeftX = currentMapLocation.getTxtX() - currentMapLocation.getX() + placeLeftX;
						int txtTopY = currentMapLocation.getTxtY() - currentMapLocation.getY() + placeTopY;
						
						offscreen.drawOval(placeLeftX - 2, placeTopY - 2, 5, 5);
			            offscreen.drawString(currentMapLocation.getName(), txtLeftX, txtTopY);
					} else {
						// Shows image columns x to x + 400. When x is past width - 400, which only
						// a 360 image allows, the remainder comes from the image start. With width
						// 2000 and x 1900, screen columns 100..400 show source 0..300.
						offscreen.drawImage(image, 0, 0, screenWidth, screenHeight, x, 0, x + screenWidth,
								screenHeight, Color.black, this);
			
						if (x > (imageWidth - screenWidth))
							offscreen.drawImage(image, 0 - x + imageWidth, 0,
									screenWidth, screenHeight, 0, 0,
									screenWidth - (0 - x + imageWidth), screenHeight,
									Color.black, this);
			
						paintPersons(offscreen);
			
						// The highlight is a two-pixel white border and a label drawn white, then
						// black one pixel up and left. Four bands of faderColor above, below, left
						// and right then dim the rest.
						if (activeMoveArea != null) {
							int width = offscreen.getFontMetrics().stringWidth(
									activeMoveArea.getToText());
			
							offscreen.setColor(Color.white);
							offscreen.drawRect(activeAreaOnScreenX - 1,
									activeAreaOnScreenY - 1, activeAreaOnScreenWidth,
									activeAreaOnScreenHeight);
							offscreen.drawRect(activeAreaOnScreenX, activeAreaOnScreenY,
									activeAreaOnScreenWidth - 1,
									activeAreaOnScreenHeight - 1);
							offscreen.drawString(activeMoveArea.getToText(),
									activeAreaOnScreenX + activeAreaOnScreenWidth / 2
											- width / 2, activeAreaOnScreenY
											+ activeAreaOnScreenHeight / 2);
							offscreen.setColor(Color.black);
							offscreen.drawString(activeMoveArea.getToText(),
									activeAreaOnScreenX + activeAreaOnScreenWidth / 2
											- width / 2 - 1, activeAreaOnScreenY
											+ activeAreaOnScreenHeight / 2 - 1);
							offscreen.setColor(faderColor);
			
							offscreen.fillRect(0, 0, screenWidth, activeAreaOnScreenY);
							offscreen.fillRect(0,
									activeAreaOnScreenY + activeAreaOnScreenHeight,
									screenWidth, screenHeight);
							offscreen.fillRect(0, activeAreaOnScreenY,
									activeAreaOnScreenX, activeAreaOnScreenHeight);
							offscreen.fillRect(activeAreaOnScreenX
									+ activeAreaOnScreenWidth, activeAreaOnScreenY,
									screenWidth, activeAreaOnScreenHeight);
						}	
					}					
				}		
			}
		}

		// Draw the screen bottom text and logo
		offscreen.setColor(Color.black);
		
		if (screenBottomText != null) {
			offscreen.drawString(screenBottomText, screenBottomTextLeftX, 243);
		}

		if (!logoActive) {
			offscreen.drawImage(logo, logoX, logoY, this);
		} else {
			offscreen.drawImage(hiLogo, logoX, logoY, this);
		}

		// Five nested one-pixel rectangles form a 5-pixel half-white frame, the same width as the
		// grab border.
		offscreen.setColor(whiteFaderColor);
		offscreen.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		offscreen.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
		offscreen.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
		offscreen.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
		offscreen.drawRect(4, 4, screenWidth - 9, screenHeight - 9);

		update = false;
		
		return offscreenI;
	}

	/**
	 * A person's x1 is an image column, so its screen position is x1 - x. When the view spans the
	 * seam, a second copy is drawn one image width to the right, and getActionImageAtCounter is
	 * then called twice for that person.
	 */
	private void paintPersons(Graphics graphics) {
		// Paint the persons from the current area
		for (int i = 0; i < persons.length; i++) {
			graphics.drawImage(persons[i].getActionImageAtCounter(counter),
					persons[i].getX1() - x, persons[i].getY1(), this);

			// If the background can be cycled, draw the necessary part
			// of the image again in another place
			if (x > (imageWidth - screenWidth)) {
				graphics.drawImage(persons[i].getActionImageAtCounter(counter),
						persons[i].getX1() - x + imageWidth,
						persons[i].getY1(), this);
			}
		}
	}

	/**
	 * Calls paint directly, skipping the background clear that Component.update does first.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * A click on the logo opens the map, and any click while the map is open closes it. Otherwise,
	 * a click in the middle band outside a transition either starts the move of the hovered area,
	 * or makes the hovered person talk and play a sound.
	 */
	public void mouseClicked(MouseEvent e) {
		update = true;
		
		if (logoActive) {
			mainMapVisible = true;
		} else {
			if(mainMapVisible) {
				mainMapVisible = false;
			} else {
				// If we are screen scrolling, don't evaluate the movables
				if (!topImageVisible && (!mainMapVisible) && e.getX() > scrollWidth && e.getX() < screenWidth - scrollWidth) {
					if(activeMoveArea != null) {
						// Move to the new place
						father.repaint();
						changePlace(activeMoveArea.getTo(), activeMoveArea.getDirection(), activeMoveArea.getTransferImageCount(), 1);
					} else {
						if(activePerson != null) {
							activePerson.playRandomSound();
							activePerson.setTalking();
						}
					}
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
		update = true;
	}

	/**
	 * activePerson is not cleared here; mouseMoved resets it on the next move.
	 */
	public void mouseExited(MouseEvent e) {
		update = true;
		logoActive = false;
		activeMoveArea = null;
	}

	/**
	 * A press on the 5-pixel frame records the grab point for mouseDragged. A press in a scroll
	 * zone sets speed by distance to the edge: x 3 gives -5, x 12 gives -(5 - 1) = -4, x 49 gives
	 * -1, and on the right x 395 gives 5 and x 355 gives 1.
	 */
	public void mousePressed(MouseEvent e) {
		update = true;
		
		if(!mainMapVisible && !logoActive) {
			if (e.getX() < borderWidth
					|| e.getX() > screenWidth - borderWidth
					|| e.getY() < borderWidth
					|| e.getY() > screenHeight - borderWidth) {
				borderClick = true;
				borderGrabX = e.getX();
				borderGrabY = e.getY();
			} else {
				if (e.getX() < scrollWidth) {
					speed = -1 * (5 - e.getX() / 10);
				}
	
				if (e.getX() > screenWidth - scrollWidth) {
					speed = 5 - (screenWidth - e.getX()) / 10;
				}
			}
		}
	}

	/**
	 * Releasing stops both scrolling and window dragging.
	 */
	public void mouseReleased(MouseEvent e) {
		update = true;
		speed = 0;
		borderClick = false;
	}

	/**
	 * Checks run in priority order: logo, frame, scroll zones (only where scrolling can move),
	 * speaking person, move area. A pointer that matches none of them gets a crosshair.
	 */
	public void mouseMoved(MouseEvent e) {
		update = true;
		mousex = e.getX();
		mousey = e.getY();
		
		// Check if the mouse is over the logo
		logoActive = false;
		
		if (e.getX() > logoX && e.getX() < logoX + logoWidth && e.getY() > logoY
				&& e.getY() < logoY + logoHeight) {
			logoActive = true;
			fatherContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			// Check if the mouse is over the border
			if (e.getX() < borderWidth
					|| e.getX() > screenWidth - borderWidth
					|| e.getY() < borderWidth
					|| e.getY() > screenHeight - borderWidth) {
				fatherContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				// First check if the mouse is over a scroll zone
				if (e.getX() < scrollWidth && (currentPlace.is360() || x > 0)) {
					fatherContainer.setCursor(leftScrollCursor);
					activeMoveArea = null;
				} else if (e.getX() > screenWidth - scrollWidth
						&& (currentPlace.is360() || x < (imageWidth - screenWidth) )) {
					fatherContainer.setCursor(rightScrollCursor);
					activeMoveArea = null;
				} else {
					// Then check if the mouse is over a speaking person
					int personIndex = -1;
					
					for (int i = 0; i < persons.length && personIndex == -1; i++) {
						// (x + pointer) % imageWidth turns a screen column into an image column
						// across the seam: x 1900, pointer 250 and width 2000 give 150. Edges are
						// excluded, and the first match wins.
						if ( (x+e.getX())%imageWidth > persons[i].getX1() && (x+e.getX())%imageWidth < persons[i].getX2()
								&& e.getY() > persons[i].getY1()
								&& e.getY() < persons[i].getY2()) {
							
							personIndex = i;
						}
					}
					
					// A purely animated person under the pointer falls through to the move-area
					// test.
					if (personIndex != -1 && !persons[personIndex].isJustAnimation()) {
						fatherContainer.setCursor(speakCursor);
						activePerson = persons[personIndex]; 
						activeMoveArea = null;
					} else {
						activePerson = null;
						
						// Then check if the mouse is over a move area
						int areaIndex = -1;
						
						for (int i = 0; i < moveAreas.length && areaIndex == -1; i++) {
							if (moveAreas[i].getX1() < moveAreas[i].getX2()) {
								if ( (x+e.getX())%imageWidth > moveAreas[i].getX1() && (x+e.getX())%imageWidth < moveAreas[i].getX2()
										&& 0 + e.getY() > moveAreas[i].getY1()
										&& 0 + e.getY() < moveAreas[i].getY2()) {
									areaIndex = i;
									// Example: x1 100, x 1900, pointer 250, width 2000 gives
									// -1800, and the check below shifts it to 200, the pointer's
									// area.
									activeAreaOnScreenX = moveAreas[i].getX1() - x;
									
									// An area at the image start seen past the seam under the pointer has a
									// negative offset and is shifted one image width to the right.
									if(x + e.getX() > imageWidth && activeAreaOnScreenX < 0) {
										activeAreaOnScreenX += imageWidth;
									}
									
									activeAreaOnScreenY = moveAreas[i].getY1();
									activeAreaOnScreenWidth = moveAreas[i].getX2() - moveAreas[i].getX1();
									activeAreaOnScreenHeight = moveAreas[i].getY2() - moveAreas[i].getY1();
								}
							} else {
								// The area wraps around the image seam
								if ( ((x+e.getX())%imageWidth > moveAreas[i].getX1() || (x+e.getX())%imageWidth < moveAreas[i].getX2())
										&& 0 + e.getY() > moveAreas[i].getY1()
										&& 0 + e.getY() < moveAreas[i].getY2()) {
									areaIndex = i;
									// Java's % keeps the dividend's sign. With x 1900 and pointer
									// 100, x1 1950 gives 50, which is left of the pointer and
									// kept. With x 0 and pointer 20, it gives 1950, so the check
									// below moves it to -50 and the area spans -50..50.
									activeAreaOnScreenX = (moveAreas[i].getX1() - x) % imageWidth;

									// An area can't start right of the pointer: seen past the seam near the
									// image start, it starts one image width further left.
									if(activeAreaOnScreenX > e.getX()) {
										activeAreaOnScreenX -= imageWidth;
									}

									activeAreaOnScreenY = moveAreas[i].getY1();
									activeAreaOnScreenWidth = imageWidth - moveAreas[i].getX1() + moveAreas[i].getX2();
									activeAreaOnScreenHeight = moveAreas[i].getY2() - moveAreas[i].getY1();
								}
							}	
						}
	
						if (areaIndex != -1) {
							fatherContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							activeMoveArea = moveAreas[areaIndex];
						} else {
							fatherContainer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
							activeMoveArea = null;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * A frame drag moves the parent container by the pointer's offset from the grab point, if
	 * movable. Otherwise, once scrolling, speed follows the pointer inside a zone and keeps its
	 * last value outside both zones.
	 */
	public void mouseDragged(MouseEvent e) {
		update = true;
		if(borderClick && movable) {
			fatherContainer.setLocation(fatherContainer.getLocation().x + e.getX() - borderGrabX,
					fatherContainer.getLocation().y + e.getY() - borderGrabY);
		} else {
			if(speed != 0) {
				if (e.getX() < scrollWidth) {
					speed = -1 * (5 - e.getX() / 10);
				} else {
					if (e.getX() > screenWidth - scrollWidth) {
						speed = 5 - (screenWidth - e.getX()) / 10;
					}
				}
			}
		}
	}
	
	/**
	 * Arrow keys start a fixed speed of 5 only when not already scrolling, so a mouse-driven speed
	 * is kept.
	 */
	public void keyPressed(KeyEvent keyEvent) {
		if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			father.exit();
		}
		
		update = true;
		
		if(speed == 0) {
			if(keyEvent.getKeyCode() == KeyEvent.VK_LEFT) {
				speed = -5;
			} else {
				if(keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) {
					speed = 5;
				}
			}
		}
	}
	
	/**
	 * Releasing any key stops scrolling, including scrolling started with the mouse.
	 */
	public void keyReleased(KeyEvent keyEvent) {
		update = true;
		if(speed != 0) {
			speed = 0;
		}
	}
	
	public void keyTyped(KeyEvent keyEvent) {
		update = true;
	}
}
