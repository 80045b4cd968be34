/*
 * Holds process-wide settings and numeric command codes as static members of one class, so any
 * code can use them without an instance. The non-final fields are mutable defaults: connection
 * targets, database file names, current mixer levels, login flags and screen size. Any caller may
 * overwrite them and later readers see the new value, with no synchronization here. The final int
 * constants are key codes grouped by purpose, and some numbers are shared across groups.
 */
package cn.com.selnolin.pad12a.value;

public class GreatValue {
	// Socket server address
	public static String SOCKET_SERVER_IP = "192.168.10.1";
	/**
	 * The socket port is an int, while HTTP_SERVER_PORT below is a String, so the two cannot be
	 * used interchangeably without conversion.
	 */
	public static int SOCKET_SERVER_PORT = 1688;

	public static String SOCKET_SERVICE_SERVER_IP = "192.168.10.1";

	// HTTP server address
	public static String HTTP_SERVER_IP = "";
	public static String HTTP_SERVER_PORT = "4666";

	public static String VERIFICATION_CODE = "";

	// Song database paths
	public static String KTV_DB = "/shinektv.db";
	public static String KTV_TEMP_DB = "/shinektv_temp.db";

	public static int SELECTED_SONG_COUNT = 0;

	/**
	 * Levels and switches are kept as text, so readers must parse them: Integer.parseInt(MIC_NUM)
	 * gives 50 and Boolean.parseBoolean(IS_MUTE) gives false.
	 */
	public static String MIC_NUM = "50";
	public static String MUSIC_NUM = "50";
	public static String TONE_NUM = "0";
	public static String IS_MUTE = "false";
	public static String IS_TRACK = "false";
	public static String IS_PLAY = "false";

	public static boolean LOGIN_STATE = false;
	public static boolean IS_RELOGIN = false;

	/**
	 * Starts as an empty array rather than null, so length checks work before any assignment.
	 * SELECTED_SONG_COUNT is a separate field, and nothing here keeps it equal to this length.
	 */
	public static String[] SELECTED_SONGS = {};

	/**
	 * Both stay 0 until assigned, so integer division by either before then throws
	 * ArithmeticException.
	 */
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static int CAMERA_FACING_TYPE = 0;

	// Playback control keys
	public final static int SONG_MUTE = 125;
	public final static int SONG_NAME = 9999;
	public final static int SONG_NEXT = 139;
	public final static int SONG_PLAY_PAUSE = 135;
	public final static int SONG_PREVIOUS = 122;
	/**
	 * 147 is also REVERBERATION_DOWN, so a switch over these constants cannot list both as
	 * separate cases.
	 */
	public final static int SONG_REPLAY = 147;
	public final static int SONG_ACCOMPANY_ORIGINAL = 138;
	/**
	 * Category codes use thousands ranges: singers 1001–1008, themes 2001–2008, top songs
	 * 3001–3008 and new songs 4001–4003.
	 */
	public final static int SINGER_CHINESE_MAN = 1001;
	public final static int SINGER_CHINESE_WOMAN = 1002;
	public final static int SINGER_CHINESE_GROUP = 1003;
	public final static int SINGER_JPKOR = 1004;
	public final static int SINGER_EUROPE = 1005;
	public final static int SINGER_FOREIGN = 1006;
	public final static int SINGER_HOT = 1007;
	public final static int SINGER_ALL = 1008;

	public final static int SONG_ENJOYMENT = 127;

	// Client commands
	public final static int CLIENT_MIC_UP = 173;
	public final static int CLIENT_MIC_DOWN = 174;
	public final static int CLIENT_MUSIC_UP = 170;
	public final static int CLIENT_MUSIC_DOWN = 171;
	public final static int CLIENT_MUTE = 155;
	/**
	 * 148 is also REVERBERATION_UP, so the same number arrives for both.
	 */
	public final static int CLIENT_SILENCE = 148;
	public final static int CLIENT_TUNE_UP = 175;
	public final static int CLIENT_TUNE_DOWN = 176;
	public final static int CLIENT_TUNE_STANDARD = 177;
	public final static int CLIENT_SETVOICE = 136;

	public final static int CLIENT_PLAYLIST = 149;
	public final static int CLIENT_PLAYLIST_ADD = 150;
	public final static int CLIENT_PLAYLIST_REMOVE = 151;
	public final static int CLIENT_PLAYLIST_AHEAD = 152;
	public final static int CLIENT_PLAYSTATUS = 38;

	public final static int NEWSONG_MONTH = 4001;
	public final static int NEWSONG_SEASON = 4002;
	public final static int NEWSONG_YEAR = 4003;

	public final static int THEME_DJ = 2001;
	public final static int THEME_DANCE = 2002;
	public final static int THEME_ARMY = 2003;
	public final static int THEME_DUET = 2004;
	public final static int THEME_CLASSIC = 2005;
	public final static int THEME_CHILDREN = 2006;
	public final static int THEME_BLESS = 2007;
	public final static int THEME_FOLK = 2008;

	public final static int TOPSONG_CHINESE = 3001;
	public final static int TOPSONG_CANTONESE = 3002;
	public final static int TOPSONG_MINNAN = 3003;
	public final static int TOPSONG_ENGLISH = 3004;
	public final static int TOPSONG_JAPAN = 3005;
	public final static int TOPSONG_KOR = 3006;
	public final static int TOPSONG_OTHER = 3007;
	public final static int TOPSONG_ALL = 3008;

	// All service calls share the same key
	public final static int CALL_CLEANER = 154;
	public final static int CALL_ATTENDANT = 154;
	public final static int CALL_DUTY_MANAGER = 154;
	public final static int CALL_PAY_MONEY = 154;
	public final static int CALL_PR_MANAGER = 154;
	/**
	 * Because all six are equal, a handler receiving 154 cannot tell which service was asked for
	 * from the number alone.
	 */
	public final static int CALL_ACOUSTICS_ENGINEER = 154;

	// Tune and volume keys
	public static final int TUNE_UP = 144;
	public static final int TUNE_DOWN = 145;
	public static final int TUNE_ORIGINAL = 146;
	public static final int REVERBERATION_UP = 148;
	public static final int REVERBERATION_DOWN = 147;
	public static final int MUSIC_VOLUME_UP = 140;
	public static final int MUSIC_VOLUME_DOWN = 141;
	public static final int MICROPHONE_VOLUME_UP = 142;
	public static final int MICROPHONE_VOLUME_DOWN = 143;

	// Air conditioning keys
	public static final int AIR_CONDITION_STRONG = 420;

	public static final int AIR_CONDITION_MID = 421;
	public static final int AIR_CONDITION_WEAK = 422;
	public static final int DISCHARGE_AIR_FUNCTION = 440;

	// Atmosphere sound effect keys
	public final static int ATMOSPHERE_CHEER = 20;
	public final static int ATMOSPHERE_APPLAUSE = 21;
	public final static int ATMOSPHERE_OUTCRY = 22;
	public final static int ATMOSPHERE_WHISTLE = 23;

	// Environment audio keys
	public final static int ENVIRONMENT_AUDIO_CLOSE = 180;
	public final static int ENVIRONMENT_AUDIO_MEETING = 181;
	public final static int ENVIRONMENT_AUDIO_AIRPORT = 182;
	public final static int ENVIRONMENT_AUDIO_ROAD = 183;
	public final static int ENVIRONMENT_AUDIO_STATION = 184;

	// Lighting mode keys
	public final static int LIGHT_CLOSE = 190;
	public final static int LIGHT_STANDARD = 191;
	public final static int LIGHT_BACKGROUND = 192;
	public final static int LIGHT_STAGE = 193;
	public final static int LIGHT_SCINTILLATION = 194;

	/**
	 * Like CLIENT_PLAYSTATUS and the atmosphere keys, this sits in the low range below 100.
	 */
	public final static int REQUEST_SERVER_IP = 40;
}
