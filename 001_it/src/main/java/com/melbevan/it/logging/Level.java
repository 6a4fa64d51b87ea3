/*
 * Defines seven shared severity levels, where a higher number is more severe, and parses level
 * names into them.
 */
package com.melbevan.it.logging;

public class Level {

	public static final String SEVERE_STRING = "SEVERE";
	public static final int LEVEL_SEVERE = 1000;
	public static final Level SEVERE = new Level(LEVEL_SEVERE);

	public static final String WARNING_STRING = "WARNING";
	public static final int LEVEL_WARNING = 900;
	public static final Level WARNING = new Level(LEVEL_WARNING);

	public static final String INFO_STRING = "INFO";
	public static final int LEVEL_INFO = 800;
	public static final Level INFO = new Level(LEVEL_INFO);

	public static final String CONFIG_STRING = "CONFIG";
	public static final int LEVEL_CONFIG = 700;
	public static final Level CONFIG = new Level(LEVEL_CONFIG);

	public static final String FINE_STRING = "FINE";
	public static final int LEVEL_FINE = 500;
	public static final Level FINE = new Level(LEVEL_FINE);

	public static final String FINER_STRING = "FINER";
	public static final int LEVEL_FINER = 400;
	public static final Level FINER = new Level(LEVEL_FINER);

	public static final String FINEST_STRING = "FINEST";
	public static final int LEVEL_FINEST = 300;
	public static final Level FINEST = new Level(LEVEL_FINEST);

	/**
	 * Numeric weight of the level, for example 1000 for SEVERE and 300 for FINEST.
	 */
	private int level = 0;

	/**
	 * Protected, so other levels can come only from subclasses; Log4JMapper matches the seven
	 * constants by identity and logs any other instance as ERROR.
	 */
	protected Level(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Matching ignores case, so "warning" returns the shared WARNING instance. A null name throws
	 * NullPointerException from equalsIgnoreCase, and any other string throws
	 * LogConfigurationException.
	 */
	public static Level getLevel(String levelName)
			throws LogConfigurationException {
		if (levelName.equalsIgnoreCase(SEVERE_STRING))
			return SEVERE;
		if (levelName.equalsIgnoreCase(WARNING_STRING))
			return WARNING;
		if (levelName.equalsIgnoreCase(INFO_STRING))
			return INFO;
		if (levelName.equalsIgnoreCase(CONFIG_STRING))
			return CONFIG;
		if (levelName.equalsIgnoreCase(FINE_STRING))
			return FINE;
		if (levelName.equalsIgnoreCase(FINER_STRING))
			return FINER;
		if (levelName.equalsIgnoreCase(FINEST_STRING))
			return FINEST;
		throw new LogConfigurationException(
				"The Level String specified is invalid: [" + levelName + "]");
	}

}
