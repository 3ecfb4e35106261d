package com.elbeto.makook.model.vos.Theme;

import android.content.Context;

import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.model.parser.BeanParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * This class manages loading a specific theme component; it decompresses the
 * theme zip into the application's themes directory and parses it.
 */
public class ThemeHandler {

	/**
	 * Shared instance built on the first newInstance call. Later calls return it and ignore their
	 * context.
	 */
	static ThemeHandler themeHandler;

	public static ThemeHandler newInstance(Context context) {
		if (themeHandler == null) {
			themeHandler = new ThemeHandler(context);
		}

		return themeHandler;
	}

	/**
	 * Directory holding the theme zip files and their extracted folders
	 */
	public File themesDir;

	/**
	 * Everything in this class resolves against this private "themes" directory.
	 */
	public void createDirectory(Context context) {
		themesDir = context.getDir(Constants.THEMES_DIR, Context.MODE_PRIVATE);
		if (!themesDir.isDirectory()) {
			themesDir.mkdirs();
		}
	}

	public ThemeHandler(Context activity) {
		createDirectory(activity);
	}

	/**
	 * This method loads the theme with the given id. If the theme folder
	 * doesn't exist yet, the theme zip file is extracted first.
	 * 
	 * @param themeId
	 * @return the parsed theme model
	 */
	public NewThemeModel loadTheme(String themeId) {
		NewThemeModel newModel = null;
		// The folder's existence is the only extraction check. decompressedTheme creates the
		// folder before extracting and removes it again when the zip can't be read.
		File dir = new File(themesDir.getAbsolutePath() + File.separator + themeId);

		if (dir.exists()) {
			newModel = parseTheme(themeId);
		} else {
			decompressedTheme(themeId);
			newModel = parseTheme(themeId);
		}

		return newModel;
	}

	/**
	 * This method parse a specific theme, and return it
	 * 
	 * @param themeId
	 * @return the parsed theme model
	 */
	private NewThemeModel parseTheme(String themeId) {
		BeanParser dataParser = new BeanParser();
		// Reads file.json from whichever directory getFullThemeDir picks.
		File themeFile = new File(getFullThemeDir(themeId) + "/file.json");
		return (NewThemeModel) dataParser.parse(NewThemeModel.class, getFileData(themeFile));
	}

	/**
	 * This method extract theme(zip file) to a specific folder in the themes
	 * directory to be loaded after
	 * 
	 * @param themeId
	 */
	public void decompressedTheme(String themeId) {
		// The zip sits beside its target folder: themes/name.zip extracts into themes/name.
		File dir = new File(themesDir.getPath() + File.separator + themeId);
		dir.mkdir();
		try {
			ZipFile zipFile = new ZipFile(dir.getPath() + ".zip");
			zipFile.extractAll(dir.getPath());
		} catch (ZipException e) {
			e.printStackTrace();
			// A missing or unreadable zip leaves the folder empty: it goes, so a later load unpacks
			// again.
			dir.delete();
		}
	}

	/**
	 * Joins the lines with the platform separator and trims the result. Returns null if reading
	 * throws.
	 */
	public static String getFileData(File file) {
		FileReader fileReader = null;
		String EMPTY_CHARACTER = "";
		String NEW_LINE = System.getProperty("line.separator");
		StringBuilder stringBuilder = null;
		try {
			fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String s = EMPTY_CHARACTER;
			stringBuilder = new StringBuilder();
			while ((s = bufferedReader.readLine()) != null) {
				stringBuilder.append(s).append(NEW_LINE);
			}
			bufferedReader.close();
			return stringBuilder.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getFullThemeDir(String themeId) {
		File dir = new File(themesDir.getPath() + File.separator + themeId);
		File[] filesList = dir.listFiles();
		// If the first listed entry is a directory, it becomes the theme root. Otherwise
		// Constants.THEME_FOLDER_NAME under the package folder is used.
		if (filesList != null && filesList.length > 0 && filesList[0].isDirectory()) {
			return filesList[0].getAbsolutePath() + File.separator;
		} else {
			return dir.getAbsolutePath() + File.separator + Constants.THEME_FOLDER_NAME + File.separator;
		}
	}
}
