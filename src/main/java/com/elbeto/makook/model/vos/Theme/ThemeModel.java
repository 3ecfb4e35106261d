/*
 * Builds a theme from XML by pull-parsing <path>/<id>_<density>/theme.xml into plain fields.
 * Images and icons are stored as relative names, and the getters prefix them with fullPath. Both
 * full constructors set path, id and fullPath first and then call init, which needs all three.
 * Empty maps and slot lists are returned as null, so callers must null-check them. The no-arg
 * constructor skips parsing and leaves every field at its default.
 */
package com.elbeto.makook.model.vos.Theme;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.model.vos.AnimatedModel;
import com.elbeto.makook.model.vos.PeriodModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeModel {

	/**
	 * These codes are compared with the integer read from the root-level <type> element.
	 */
	public static int THEME_STATIC = 1;
	public static int THEME_ANIMATION = 2;
	public static int THEME_MULTILAYER = 3;

	public static String TYPE_IMG = "IMG";
	public static String TYPE_COLOR = "COLOR";

	/**
	 * Stays 0, matching none of the THEME_ constants, when theme.xml is missing or has no
	 * root-level type.
	 */
	private int type;
	private String path = "";
	private String fullPath = "";
	private String id = "";
	private String bg = "";
	private String appsbg = "";
	private String phone = "";
	private String msgs = "";
	private String apps = "";
	private String web = "";
	private String contacts = "";
	private String indicator_selected = "";
	private String indicator_notselected = "";
	/**
	 * control holds "type" and "value"; appsLayout can also hold "font".
	 */
	private Map<String, String> control = new HashMap<String, String>();
	private Map<String, String> appsLayout = new HashMap<String, String>();
	private Launcher caller;

	private ArrayList<PeriodModel> slots = new ArrayList<PeriodModel>();

	private AnimatedModel animatedObject = null;

	public int getType() {
		return type;
	}

	public String getAppsbg() {
		// The empty check makes a missing entry give "" rather than the bare folder path.
		return appsbg.isEmpty() ? "" : fullPath + appsbg;
	}

	public String getPhone() {
		return phone.isEmpty() ? "" : fullPath + phone;
	}

	public String getMsgs() {
		return msgs.isEmpty() ? "" : fullPath + msgs;
	}

	public String getApps() {
		return apps.isEmpty() ? "" : fullPath + apps;
	}

	public String getWeb() {
		return web.isEmpty() ? "" : fullPath + web;
	}

	public String getContacts() {
		return contacts.isEmpty() ? "" : fullPath + contacts;
	}

	public String getIndicator_selected() {
		return indicator_selected.isEmpty() ? "" : fullPath + indicator_selected;
	}

	public String getIndicator_notselected() {
		return indicator_notselected.isEmpty() ? "" : fullPath + indicator_notselected;
	}

	public Map<String, String> getControl() {
		// An empty map is reported as null, not as an empty map.
		return control.isEmpty() ? null : control;
	}

	public Map<String, String> getAppsLayout() {
		return appsLayout.isEmpty() ? null : appsLayout;
	}

	public ArrayList<PeriodModel> getSlots() {
		if (slots.isEmpty()) {
			return null;
		} else {
			return slots;
		}
	}

	public AnimatedModel getAnimatedObject() {
		return animatedObject;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getBg() {
		// This getter has no empty check, so a theme without <bg> returns fullPath alone.
		return fullPath + bg;
	}

	public ThemeModel(String path, String id, Activity app) {
		this.path = path;
		// The density is appended to the id. For example, id "blue" with density 2 becomes
		// "blue_2", and with path "/t" fullPath is "/t/blue_2/content/".
		this.id = id + "_" + Launcher.density;
		this.fullPath = this.path + "/" + this.id + "/content/";
		setCaller(LauncherSharedData.getSharedData().getLauncher());
		// Must run last, because init builds the file location from path and id.
		this.init();
	}

	public ThemeModel(String path, String id, Launcher app) {
		this.path = path;
		this.id = id + "_" + Launcher.density;
		this.fullPath = this.path + "/" + this.id + "/content/";
		setCaller(app);
		this.init();
	}

	public ThemeModel() {}

	/**
	 * Parses the theme.xml file of this theme into the model fields.
	 */
	private void init() {
		File file = new File(path + "/" + id + "/theme.xml");
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			Log.e("DEVTAG", "Couldn't find or open favorites file " + file);
			return;
		}
		try {
			String TAG = "theme";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fileReader);
			// Positions the parser on the <theme> root and throws if the root has another name;
			// the loop below starts on that START_TAG.
			beginDocument(parser, TAG);
			int event = parser.getEventType();
			// lastTag records the context that a later type, value, font, when, position or
			// duration element belongs to. The root <type> is read only while lastTag is still
			// "theme", so it must come before bg, appsbg, the buttons, the indicators or any
			// context element.
			String lastTag = TAG;
			boolean endDoc = false;
			PeriodModel pm = null;
			while (event != XmlPullParser.END_DOCUMENT && !endDoc) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// nextText consumes the element up to its end tag, so the END_TAG case below
					// never sees these elements.
					if (name.equals("bg")) {
						bg = parser.nextText();
						lastTag = name;
					}
					if (name.equals("appsbg")) {
						appsbg = parser.nextText();
						lastTag = name;
					}
					if (name.equals("BtnPhone")) {
						phone = parser.nextText();
						lastTag = name;
					}
					if (name.equals("BtnMsgs")) {
						msgs = parser.nextText();
						lastTag = name;
					}
					if (name.equals("BtnApps")) {
						apps = parser.nextText();
						lastTag = name;
					}
					if (name.equals("BtnWeb")) {
						web = parser.nextText();
						lastTag = name;
					}
					if (name.equals("BtnContacts")) {
						contacts = parser.nextText();
						lastTag = name;
					}
					if (name.equals("selected")) {
						indicator_selected = parser.nextText();
						lastTag = name;
					}
					// A <slots> element resets the list, discarding any periods collected before
					// it.
					if (name.equals("slots")) {
						slots = new ArrayList<PeriodModel>();
					}
					if (name.equals("notselected")) {
						indicator_notselected = parser.nextText();
						lastTag = name;
					}
					if (name.equals("control") || name.equals("appslayout") || name.equals("period")) {
						lastTag = name;
						if (name.equals("period")) {
							String from = "", to = "";
							int pid = 0;
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("from")) {
									from = parser.getAttributeValue(i);
								}
								if (parser.getAttributeName(i).equals("to")) {
									to = parser.getAttributeValue(i);
								}
								if (parser.getAttributeName(i).equals("id")) {
									// A non-numeric id throws NumberFormatException, which the
									// catch blocks below do not handle, so it escapes the
									// constructor.
									pid = Integer.parseInt(parser.getAttributeValue(i));
								}
							}
							// The new period is held in pm until its end tag adds it to slots.
							pm = new PeriodModel(from, to, pid);
						}
					}

					if (name.equals("type") && event == XmlPullParser.START_TAG) {
						if (lastTag.equals(TAG)) {
							type = Integer.parseInt(parser.nextText());
						}
						if (lastTag.equals("control")) {
							control.put("type", parser.nextText());
						}
						if (lastTag.equals("appslayout")) {
							appsLayout.put("type", parser.nextText());
						}
						if (lastTag.equals("period")) {
							String v = parser.nextText();
							// In period context, the type goes into that period's bg map.
							pm.bg.put("type", v);
						}
						if (lastTag.equals("object")) {
							// This branch needs an earlier <object>, because that element creates
							// animatedObject.
							animatedObject.setType(Integer.parseInt(parser.nextText()));
						}
					}

					if (name.equals("value")) {
						if (lastTag.equals("control")) {
							control.put("value", parser.nextText());
						}
						if (lastTag.equals("appslayout")) {
							appsLayout.put("value", parser.nextText());
						}
						if (lastTag.equals("period")) {
							pm.bg.put("value", parser.nextText());
						}
					}

					if (name.equals("font")) {
						if (lastTag.equals("appslayout")) {
							appsLayout.put("font", parser.nextText());
						}
					}

					if (name.equals("object")) {
						animatedObject = new AnimatedModel();
						lastTag = name;
					}

					// floating, imgs and img do not check lastTag; they write to whatever
					// animatedObject exists.
					if (name.equals("floating")) {
						animatedObject.setFloating(Boolean.parseBoolean(parser.nextText()));
					}

					if (name.equals("imgs")) {
						animatedObject.imgs = new ArrayList<String>();
					}

					// The first attribute is used as the list index, and add(index) requires index
					// ≤ size. Entries must therefore appear in order 0, 1, 2…; index 1 on an empty
					// list throws.
					if (name.equals("img")) {
						animatedObject.imgs.add(Integer.parseInt(parser.getAttributeValue(0)),
								parser.nextText());
					}

					// Comma-separated times fill a fixed five-slot array. "3,7" gives [3,7,0,0,0]
					// and "4" gives [4,0,0,0,0]; more than five values overflow the array.
					if (name.equals("when") && lastTag.equals("object")) {
						String t = parser.nextText();
						int times[] = new int[5];
						if (!t.equals("0")) {
							if (t.contains(",")) {
								String tt[] = t.split(",");
								for (int i = 0; i < tt.length; i++) {
									times[i] = Integer.parseInt(tt[i]);
								}
							} else {
								times[0] = Integer.parseInt(t);
							}
						} else {
							times[0] = 0;
						}
						animatedObject.setWhen(times);
					}

					if (name.equals("position") && lastTag.equals("object")) {
						animatedObject.setPosition(Integer.parseInt(parser.nextText()));
					}

					if (name.equals("duration") && lastTag.equals("object")) {
						animatedObject.setDuration(Long.parseLong(parser.nextText()));
					}

					break;
				// Only the root and period end tags reach this point; the other elements were
				// consumed by nextText.
				case XmlPullParser.END_TAG:
					if (name.equals(TAG)) {
						endDoc = true;
					}

					if (name.equals("period")) {
						// By the time its end tag arrives, the period's type and value children
						// have already filled pm.
						slots.add(pm);
						pm = null;
					}

					break;
				}
				event = parser.next();
			}
			// The reader is closed only when parsing completes normally.
			fileReader.close();
		} catch (XmlPullParserException e) {
			Log.w("DEVTAG", "Got exception parsing favorites.", e);
		} catch (IOException e) {
			Log.w("DEVTAG", "Got exception parsing favorites.", e);
		}
	}

	/**
	 * Skips any leading non-element events, then checks that the first element has the expected
	 * name.
	 */
	private static void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException,
			IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			;
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected "
					+ firstElementName);
		}
	}

	private static void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			;
		}
	}

	public Launcher getCaller() {
		return caller;
	}

	public void setCaller(Launcher caller) {
		this.caller = caller;
	}
}
