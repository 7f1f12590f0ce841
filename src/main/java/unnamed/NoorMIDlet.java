package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;

import ixribex.microedition.midlet.PersiaMidlet;
import ixribex.microedition.midlet.XmlResources;

import app.ui2.MenuPopup;
import app.ui2.ScrollPanel;
import app.ui2.ScrollContainer;
import app.ui2.Component;
import app.ui2.DialogPanel;
import app.ui2.LinkedScreen;
import app.ui2.ScreenCanvas2;
import app.ui2.TextSource;
import app.ui.Color;
import app.ui.StreamImage;
import app.ui.Dimension;
import app.ui.SkinManager;
import app.xml.ItemGroup;
import app.xml.BaseItem;
import layout.SolidBorder;
import layout.ImagePaint;
import textflow.StyleRegistry;
import textflow.Style;
import document.Document;
import document.NumericDocument;
import document.TextDocument;
import app.sms.SmsSender;
import app.callback.ActionListener;
import app.callback.KeyHandler;
import app.callback.ItemHandler;
import app.io.MenuData;
import app.io.ByteSource;

/**
 * The application's MIDlet. Shows a splash screen with a progress bar
 * while skins, fonts, styles, input modes and the main menu are loaded,
 * then asks for the interface language if needed and handles the SMS
 * registration.
 */
public class NoorMIDlet extends PersiaMidlet implements Runnable, ActionListener, KeyHandler, ItemHandler {

	/** Splash progress bar, updated via {@link #setSplashPosition(int)}. */
	private static ScrollPanel splashScreen;

	// Registration SMS whose delivery status is awaited
	private Message pendingMessage;

	// Set by the first startApp; a resume after pauseApp keeps the running app as it is
	private boolean started;

	/**
	 * Boots the app: builds the screen canvas and splash, loads skins,
	 * fonts, styles, input modes and the main menu from the resource
	 * files matching the screen size, then either starts the background
	 * thread or asks the user for the interface language. Any exception
	 * is passed to {@link PersiaMidlet#showError}. Runs once: on a resume
	 * the platform shows the current screen again.
	 */
	public void startApp () {
		if (started)
			return;
		started = true;
		try {
			ScreenCanvas2 canvas = new ScreenCanvas2();
			canvas.setBackground(SolidBorder.create(Color.rgb(0xA9, 0xAE, 0xAA)));
			canvas.showAsCurrent();
			LinkedScreen screen = canvas.getActivePanel();

			// Resource sets come in three sizes, chosen by the smaller screen side
			int min = Math.min(canvas.getWidth(), canvas.getHeight());
			// With a 240-pixel short side this picks file 28, with 320 it picks 29, and with 400
			// or more it picks 30. The same thresholds pick the button and menu files below.
			int splashPageNo = (min < 250) ? 28 :
					(min < 350) ? 29 : 30;
			MenuData splashPage = new MenuData(new ByteSource(buildPagePath(splashPageNo)));

			// Splash background skin from entry 0
			SkinManager.registerDrawable("splashBG", ImagePaint.createAt(new StreamImage(splashPage.getEntryStream(0)), Color.WHITE, 20));

			// Splash image from entry 1, placed around the screen centre on top of the bg
			StreamImage splashImage = new StreamImage(splashPage.getEntryStream(1));
			Dimension splashAnchor = splashImage.getLayout();
			Component bgContainer = new Component();
			bgContainer.setAlignments(1, 2, 1, 2);
			// Anchored at the centre, the bounds span from minus half to plus half minus one. A
			// 100 by 60 image gives -50,-30 to 49,29.
			bgContainer.setOffsets(-splashAnchor.getHalfWidth(false), -splashAnchor.getHalfHeight(false), splashAnchor.getHalfWidth(false) - 1, splashAnchor.getHalfHeight(false) - 1);
			bgContainer.setBackground(SkinManager.getDrawable("splashBG"));
			screen.addChild(bgContainer);

			splashScreen = new ScrollPanel(null, ImagePaint.create(splashImage), 0);
			splashScreen.setRange(100); // progress runs 0..100
			splashScreen.setMode((byte) 1);
			splashScreen.setAlignments(1, 2, 1, 2);
			splashScreen.setOffsets(-splashAnchor.getHalfWidth(false), -splashAnchor.getHalfHeight(false), splashAnchor.getHalfWidth(false) - 1, splashAnchor.getHalfHeight(false) - 1);
			screen.addChild(splashScreen);
			setSplashPosition(2);

			// transparentBG: image entry 3 if present, else the solid background colour
			if (splashPage.getEntryCount() > 3) {
				SkinManager.registerDrawable("transparentBG", ImagePaint.createTiled(new StreamImage(splashPage.getEntryStream(3)), 0xFFFFFF, 0, 3));
			} else {
				SkinManager.registerDrawable("transparentBG", SolidBorder.create(Color.rgb(0xA9, 0xAE, 0xAA)));
			}
			SkinManager.registerDrawable("end", ImagePaint.createAt(new StreamImage(splashPage.getEntryStream(2)), 0xFFFFFF, 3));

			AppSettings.getInstance();

			// Skin images for the current screen size
			int buttonImgsPageNo = (min < 250) ? 35 :
					(min < 350) ? 36 : 37;
			MenuData buttonImgsPage = new MenuData(new ByteSource(buildPagePath(buttonImgsPageNo)));

			setSplashPosition(5);
			SkinManager.getParser().loadSkin(buildPagePath(39), buttonImgsPage);

			setSplashPosition(7);
			// This must run after the skin load above, which has to have registered
			// "scroll_thumb", or getDrawable likely yields nothing.
			ScrollContainer.setButtonSize(SkinManager.getDrawable("scroll_thumb").getWidth());

			setSplashPosition(10);

			// Fonts
			StyleRegistry.defineFont("default", true, (byte) 8, (short) 3, (short) 3, (short) 0);
			StyleRegistry.defineFont("title",   true, (byte) 4, (short) 3, (short) 3, (short) 5);
			StyleRegistry.defineFont("page",    true, (byte) 4, (short) 3, (short) 3, (short) 5);

			setSplashPosition(13);

			StyleRegistry.defineFont("left", false, (byte) 8, (short) 3, (short) 3, (short) 0);

			StyleRegistry.putFont("biDirectional", new Style(AppSettings.isRtlLanguage(AppSettings.getInstance().getLanguage()), (short) 5));

			setSplashPosition(16);

			// Text styles
			StyleRegistry.defineStyle("default", AppSettings.getInstance().getPrimaryFont(), Color.BLACK, 0xFFFFFF, (short) 0);
			StyleRegistry.defineStyle("dialog",  AppSettings.getInstance().getPrimaryFont(), Color.BLACK, 0xFFFFFF, (short) 0);

			setSplashPosition(20);

			StyleRegistry.defineStyle("menubar", AppSettings.getInstance().getPrimaryFont(), Color.WHITE, 0xFFFFFF, (short) -2);
			StyleRegistry.defineStyle("menu",    AppSettings.getInstance().getSecondaryFont(), Color.BLACK, 0xFFFFFF, (short) -2);

			setSplashPosition(23);

			StyleRegistry.defineStyle("setting", AppSettings.getInstance().getPrimaryFont(), Color.BLACK, 0xFFFFFF, (short) -2);
			StyleRegistry.defineStyle("edit",    AppSettings.getInstance().getPrimaryFont(), Color.BLACK, 0xFFFFFF, (short) -4);

			setSplashPosition(26);

			StyleRegistry.defineStyle("titlebar", AppSettings.getInstance().getSecondaryFont(), Color.WHITE, 0xFFFFFF, (short) 0);
			StyleRegistry.defineStyle("small",    AppSettings.getInstance().getSecondaryFont(), Color.BLACK, 0xFFFFFF, (short) 0);

			setSplashPosition(29);

			StyleRegistry.defineStyle("ayah",   AppSettings.getInstance().getPrimaryFont(), Color.GREEN, 0xFFFFFF, (short) 0);

			setSplashPosition(32);

			StyleRegistry.defineStyle("page",   AppSettings.getInstance().getSecondaryFont(), Color.BLACK, 0xFFFFFF, (short) 0);

			setSplashPosition(35);

			StyleRegistry.defineStyle("header", AppSettings.getInstance().getPrimaryFont(), Color.RED, 0xFFFFFF, (short) 0);

			setSplashPosition(38);

			StyleRegistry.defineStyle("lfnt",   AppSettings.getInstance().getPrimaryFont(), Color.RED, 0xFFFFFF, (short) -6);

			setSplashPosition(41);

			// Dialog style and background skin
			DialogPanel.setMessageStyle(StyleRegistry.findStyle("dialog"), "message_bg");

			// Input modes
			Document.register("numeric", new NumericDocument());

			setSplashPosition(45);

			// Nokia devices get their own farsi/english resources
			boolean isNokia = System.getProperty("microedition.platform").toLowerCase().indexOf("nokia") >= 0;
			if (isNokia) {
				Document.register("farsi",   new TextDocument(buildPagePath(12)));
				setSplashPosition(50);
				Document.register("english", new TextDocument(buildPagePath(13)));
				setSplashPosition(55);
			} else {
				Document.register("farsi",   new TextDocument(buildPagePath(10)));
				setSplashPosition(50);
				Document.register("english", new TextDocument(buildPagePath(11)));
				setSplashPosition(55);
			}

			// Reclaim boot garbage
			System.gc();
			setSplashPosition(60);

			setSplashPosition(63);
			setSplashPosition(66);

			setSplashPosition(68);
			setSplashPosition(72);

			setSplashPosition(76);
			// The button images must be read before buttonImgsPage is released and closed further
			// down.
			MainMenuScreen.getInstance().refreshContent(
				new StreamImage(buttonImgsPage.getEntryStream(4)),
				new StreamImage(buttonImgsPage.getEntryStream(5)),
				new StreamImage(buttonImgsPage.getEntryStream(6))
			);

			// Link the main menu page and the main canvas
			MainMenuPage.getInstance().showOn(MainCanvas.getInstance());
			MainCanvas.getInstance().pushScreen(MainMenuPage.getInstance());

			setSplashPosition(78);

			MainCanvas.getInstance().relayout(true);

			// Open the menu resources for the current screen size
			int menuPageNo = (min < 250) ? 31 :
					(min < 350) ? 32 : 33;

			setSplashPosition(80);
			MenuData menuData = new MenuData(new ByteSource(buildPagePath(menuPageNo)));
			MainMenuPage.getInstance().loadMenu(menuData);

			setSplashPosition(100);

			// Release the resource files
			menuData.clearCache();
			try {
				menuData.close();
			} catch (IOException e) {
			}

			buttonImgsPage.clearCache();
			try {
				buttonImgsPage.close();
			} catch (IOException e) {
			}

			splashPage.clearCache();
			try {
				splashPage.close();
			} catch (IOException e) {
			}

			System.gc();

			Thread.sleep(200L);

			// Either branch ends by starting the background thread, directly here or from
			// onCommand once a language is chosen.
			if (AppSettings.getInstance().isLangChosen()) {
				startBackgroundThread();
			} else {
				// prompt for a language
				String ui_lang = AppSettings.getInstance().getProperty("ui_lang");
				// This throws if the ui_lang property is missing.
				if (ui_lang.equals("user")) {
					LinkedScreen langScreen = new LinkedScreen();
					langScreen.setBackgroundSkin("transparentBG");
					langScreen.showOn(canvas);

					ItemGroup root = new ItemGroup("lang", "lang");
					root.add(new BaseItem(XmlResources.getString("farsi"), "farsi"));
					root.add(new BaseItem(XmlResources.getString("arabic"), "arabic"));
					root.add(new BaseItem(XmlResources.getString("english"), "english"));

					MenuPopup menu = new MenuPopup(StyleRegistry.findStyle("menubar"), null, "langbar_focus", null, null);
					menu.getMenu().setAlignment((byte) 4);

					menu.selectItem(root);
					menu.showAt(canvas, canvas.getViewport().getSize().getHalfWidth(true), canvas.getViewport().getSize().getHalfHeight(true), 3, this);
				} else {
					AppSettings.getInstance().setLanguageByName(ui_lang, false);
					startBackgroundThread();
				}
			}
		} catch (Exception e) {
			PersiaMidlet.showError(getClass().getName(), e);
		}
	}

	/**
	 * Background thread: activates the main canvas, waits until it is
	 * shown, then shows the registration prompt unless registration is
	 * done or the {@code register} property is {@code "none"}. The
	 * answer is handled in {@link #onCommand(Object, String)}.
	 */
	public void run () {
		MainCanvas.getInstance().showAsCurrent();
		MainCanvas.getInstance().setKeyHandler(this);
		// This busy-waits with no sleep, using up CPU on the background thread until the canvas is
		// shown.
		while (!MainCanvas.getInstance().isShown()) {
		}

		String register = AppSettings.getInstance().getProperty("register");
		if (!AppSettings.getInstance().isTutorialDone()) {
			// The check throws if the register property is missing. The value "none" turns off the
			// prompt entirely.
			if (!register.equals("none")) {
				DialogPanel.showPrompt("register", XmlResources.getString("register"),
					5, this);
			}
		}
	}

	private void startBackgroundThread () {
		new Thread(this).start();
	}

	/**
	 * Sets the splash progress bar to {@code v}. Safe to call before
	 * the splash is built.
	 */
	public static void setSplashPosition (int v) {
		if (splashScreen != null) splashScreen.setPosition(v);
	}

	/**
	 * Composes the resource path for data file {@code n}, i.e.
	 * {@code "/files/dat" + (4-digit padded n) + ".psd"}.
	 */
	public static String buildPagePath (int n) {
		String s = Integer.toString(n);
		// Numbers are padded to four digits, so 28 becomes "0028.psd" and the path is
		// "/files/dat0028.psd". A number of five or more digits makes substring throw.
		s = new StringBuffer().append("0000".substring(0, 4 - s.length())).append(s).append(".psd").toString();
		return new StringBuffer().append("/files/dat").append(s).toString();
	}


	public void destroyApp (boolean force) {
	}

	public void pauseApp() {
	}

	/**
	 * Handles the language menu and the registration dialogs.
	 *
	 * <p>From a {@link DialogPanel}: "ok" on the "register" prompt sends
	 * the registration SMS; "cancel" on it, or the "register_fail"
	 * notice, ends the app when registration is mandatory.</p>
	 *
	 * <p>Otherwise {@code value} names the chosen language, which is
	 * applied if the main canvas is not shown yet, after which the
	 * background thread starts.</p>
	 */
	public final synchronized void onCommand (Object panel, String value) {
		if (panel instanceof DialogPanel) {
			String registerMode = AppSettings.getInstance().getProperty("register");
			// The dialog name comes from a static getter, so it reflects the most recent dialog
			// shown, not necessarily this panel.
			if (DialogPanel.getName().equals("register")) {
				if (value.equals("ok")) {
					SmsSender.setListener(this);
					// The returned message is kept so onItem can ignore status reports for
					// any other message.
					pendingMessage = SmsSender.send(AppSettings.getInstance().toJson(), "5550000000");
					return;
				}
				if (value.equals("cancel") && registerMode.equals("mandatory")) {
					destroyApp(false);
					notifyDestroyed();
					return;
				}
			} else if (DialogPanel.getName().equals("register_fail") &&
					registerMode .equals("mandatory")) {
				destroyApp(false);
				notifyDestroyed();
				return;
			}
			return;
		}
		// Any non-dialog action is treated as the language choice. The check stops the background
		// thread from starting twice once the canvas is up.
		if (!MainCanvas.getInstance().isShown()) {
			AppSettings.getInstance().setLanguageByName(value, true);
			startBackgroundThread();
		}
	}

	/**
	 * Delivery status of the registration SMS: state 5 marks the
	 * registration as done, any other state shows the
	 * {@code register_fail} notice.
	 */
	public final synchronized void onItem (Object message, int state) {
		// Compared by reference, so only the message returned from send counts.
		if (message == pendingMessage) {
			switch (state) {
				case 5:
					AppSettings.getInstance().markTutorialDone();
					return;
				default:
					// Any state other than 5 leads here. The notice reuses this object as
					// listener, so mandatory mode then exits in onCommand.
					DialogPanel.showPrompt("register_fail", XmlResources.getString("register_fail"), 1, this);
					break;
			}
		}
	}

	/**
	 * Key intercept. Keys -7 and -6 trigger the main canvas's soft key
	 * actions and key 8 the header action of the current text screen,
	 * once the canvas is shown. Key -11 is swallowed; all other keys
	 * are left unhandled.
	 */
	public final boolean handleKeyPressed (int keyCode) {
		switch (keyCode) {
			case -7:
				if (MainCanvas.getInstance().isShown()) {
					MainCanvas.getInstance().onCommand(null, MainCanvas.getInstance().softKeys.rightButton.getActionCommand());
				}
				// The key counts as handled even before the canvas is shown, so it never reaches
				// any other handler.
				return true;
			case -6:
				if (MainCanvas.getInstance().isShown()) {
					MainCanvas.getInstance().onCommand(null, MainCanvas.getInstance().softKeys.leftButton.getActionCommand());
				}
				return true;
			case 8:
			{
				if (MainCanvas.getInstance().isShown()) {
					if (MainCanvas.getInstance().getActivePanel() instanceof TextSource) {
						MainCanvas.getInstance().onCommand(null, ((TextSource) MainCanvas.getInstance().getActivePanel()).getHeader());
					}
				}
				return true;
			}
			// Key -11 is consumed with no action.
			case -11:
				return true;
		}
		return false;
	}

	/**
	 * Leaves every key unhandled.
	 */
	public final boolean handleKeyReleased (int keyCode) {
		return false;
	}
}
