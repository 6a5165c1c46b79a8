package unnamed;

/**
 * 常量类
 */
public class Constants {
	/** A layout digest the splash screen expects; its value is hidden. */
	public static String fixedValue;
}
