package at.evterel.hotelvienna.model;

import at.evterel.hotelvienna.json.AppConfig;

/**
 * Keeps both the key and the settings record.
 */
public class SettingsEntry extends NamedBase
{
	public AppConfig settings = null;
	
	/**
	 * Constructs a new SettingsEntry.
	 *
	 * @param key
	 *            the key
	 * @param settings
	 *            the underlying record
	 */
	public SettingsEntry( String key, AppConfig settings )
	{
		this.code = key;
		// Holds the same AppConfig instance, so its menu list is shared.
		this.settings = settings;
	}
}
