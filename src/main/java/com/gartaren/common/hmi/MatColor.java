/*
 * Lists a fixed palette of colors, each parsed once from a hex string into an Android color int
 * when the enum loads. Each constant is classed as dark or light by the last letter of its name.
 * getPreferredTextCode returns one of two static text colors shared by every constant, chosen by
 * that class. The two static setters replace those shared colors for all constants at once. Some
 * shades appear twice with the same hex and opposite suffixes, so the same background can be
 * paired with either text color.
 */
package com.gartaren.common.hmi;

import android.graphics.Color;

public enum MatColor
{
	// suffix w = dark color, white text by default
	// suffix b = light color, black text by default

	Red50b("#fde0dc"),
	Red100b("#f9bdbb"),
	Red200b("#f69988"),
	Red300b("#f36c60"),
	/**
	 * Same hex as Red300b; only the suffix differs, so getPreferredTextCode returns the white-text
	 * color here.
	 */
	Red300w("#f36c60"),
	Red400b("#e84e40"),
	Red500w("#e51c23"),
	Red600w("#dd191d"),
	Red700w("#d01716"),
	Red800w("#c41411"),
	Red900w("#b0120a"),
	RedA100b("#ff7997"),
	RedA200w("#ff5177"),
	RedA400w("#ff2d6f"),
	RedA700w("#e00032"),


	// ************************************************
	// Pink (MATERIAL DESIGN)
	// ************************************************
	Pink50b("#fce4ec"),
	Pink100b("#f8bbd0"),
	Pink200b("#f48fb1"),
	Pink300b("#f06292"),
	/**
	 * Duplicate of Pink300b's hex with the dark suffix, selecting white text.
	 */
	Pink300w("#f06292"),
	Pink400b("#ec407a"),
	Pink500w("#e91e63"),
	Pink600w("#d81b60"),
	Pink700w("#c2185b"),
	Pink800w("#ad1457"),
	Pink900w("#880e4f"),
	PinkA100b("#ff80ab"),
	PinkA200w("#ff4081"),
	PinkA400w("#f50057"),
	PinkA700w("#c51162"),


	Purple50b("#f3e5f5"),
	Purple100b("#e1bee7"),
	Purple200b("#ce93d8"),
	Purple300w("#ba68c8"),
	Purple400w("#ab47bc"),
	Purple500w("#9c27b0"),
	Purple600w("#8e24aa"),
	Purple700w("#7b1fa2"),
	Purple800w("#6a1b9a"),
	Purple900w("#4a148c"),
	PurpleA100b("#ea80fc"),
	PurpleA200w("#e040fb"),
	PurpleA400w("#d500f9"),
	PurpleA700w("#aa00ff"),


	DeepPurple50b("#ede7f6"),
	DeepPurple100b("#d1c4e9"),
	DeepPurple200b("#b39ddb"),
	DeepPurple300w("#9575cd"),
	DeepPurple400w("#7e57c2"),
	DeepPurple500w("#673ab7"),
	DeepPurple600w("#5e35b1"),
	DeepPurple700w("#512da8"),
	DeepPurple800w("#4527a0"),
	DeepPurple900w("#311b92"),
	DeepPurpleA100b("#b388ff"),
	DeepPurpleA200w("#7c4dff"),
	DeepPurpleA400w("#651fff"),
	DeepPurpleA700w("#6200ea"),

	Indigo50b("#e8eaf6"),
	Indigo100b("#c5cae9"),
	Indigo200b("#9fa8da"),
	Indigo300w("#7986cb"),
	Indigo400w("#5c6bc0"),
	Indigo500w("#3f51b5"),
	Indigo600w("#3949ab"),
	Indigo700w("#303f9f"),
	Indigo800w("#283593"),
	Indigo900w("#1a237e"),
	IndigoA100b("#8c9eff"),
	IndigoA200w("#536dfe"),
	IndigoA400w("#3d5afe"),
	IndigoA700w("#304ffe"),

	Blue50b("#e7e9fd"),
	Blue100b("#d0d9ff"),
	Blue200b("#afbfff"),
	Blue300b("#91a7ff"),
	Blue400b("#738ffe"),
	Blue500w("#5677fc"),
	Blue600w("#4e6cef"),
	Blue700w("#455ede"),
	Blue800w("#3b50ce"),
	Blue900w("#2a36b1"),
	BlueA100b("#a6baff"),
	BlueA200w("#6889ff"),
	BlueA400w("#4d73ff"),
	BlueA700w("#4d69ff"),

	LightBlue50b("#e1f5fe"),
	LightBlue100b("#b3e5fc"),
	LightBlue200b("#81d4fa"),
	LightBlue300b("#4fc3f7"),
	LightBlue400b("#29b6f6"),
	LightBlue500w("#03a9f4"),
	LightBlue600w("#039be5"),
	LightBlue700w("#0288d1"),
	LightBlue800w("#0277bd"),
	LightBlue900w("#01579b"),
	LightBlueA100b("#80d8ff"),
	LightBlueA200b("#40c4ff"),
	LightBlueA400b("#00b0ff"),
	LightBlueA700w("#0091ea"),

	Cyan50b("#e0f7fa"),
	Cyan100b("#b2ebf2"),
	Cyan200b("#80deea"),
	Cyan300b("#4dd0e1"),
	/**
	 * Duplicate of Cyan300b's hex; the "w" suffix makes this constant dark.
	 */
	Cyan300w("#4dd0e1"),
	Cyan400b("#26c6da"),
	Cyan500w("#00bcd4"),
	Cyan600w("#00acc1"),
	Cyan700w("#0097a7"),
	Cyan800w("#00838f"),
	Cyan900w("#006064"),
	CyanA100b("#84ffff"),
	CyanA200b("#18ffff"),
	CyanA400b("#00e5ff"),
	CyanA700b("#00b8d4"),

	Teal50b("#e0f2f1"),
	Teal100b("#b2dfdb"),
	Teal200b("#80cbc4"),
	Teal300b("#4db6ac"),
	Teal400b("#26a69a"),
	Teal500w("#009688"),
	Teal600w("#00897b"),
	Teal700w("#00796b"),
	Teal800w("#00695c"),
	Teal900w("#004d40"),
	TealA100b("#a7ffeb"),
	TealA200b("#64ffda"),
	TealA400b("#1de9b6"),
	TealA700b("#00bfa5"),

	Green50b("#d0f8ce"),
	Green100b("#a3e9a4"),
	Green200b("#72d572"),
	Green300b("#42bd41"),
	Green400b("#2baf2b"),
	Green500w("#259b24"),
	Green600w("#0a8f08"),
	Green700w("#0a7e07"),
	Green800w("#056f00"),
	Green900w("#0d5302"),
	GreenA100b("#a2f78d"),
	GreenA200b("#5af158"),
	GreenA400b("#14e715"),
	GreenA700b("#12c700"),

	LightGreen50b("#f1f8e9"),
	LightGreen100b("#dcedc8"),
	LightGreen200b("#c5e1a5"),
	LightGreen300b("#aed581"),
	LightGreen400b("#9ccc65"),
	LightGreen500b("#8bc34a"),
	LightGreen600b("#7cb342"),
	LightGreen700b("#689f38"),
	/**
	 * Same hex as LightGreen700b, but classed as dark by its suffix.
	 */
	LightGreen700w("#689f38"),
	LightGreen800w("#558b2f"),
	LightGreen900w("#33691e"),
	LightGreenA100b("#ccff90"),
	LightGreenA200b("#b2ff59"),
	LightGreenA400b("#76ff03"),
	LightGreenA700b("#64dd17"),

	Lime50b("#f9fbe7"),
	Lime100b("#f0f4c3"),
	Lime200b("#e6ee9c"),
	Lime300b("#dce775"),
	Lime400b("#d4e157"),
	Lime500b("#cddc39"),
	Lime600b("#c0ca33"),
	Lime700b("#afb42b"),
	Lime800b("#9e9d24"),
	Lime900w("#827717"),
	LimeA100b("#f4ff81"),
	LimeA200b("#eeff41"),
	LimeA400b("#c6ff00"),
	LimeA700b("#aeea00"),

	Yellow50b("#fffde7"),
	Yellow100b("#fff9c4"),
	Yellow200b("#fff59d"),
	Yellow300b("#fff176"),
	Yellow400b("#ffee58"),
	Yellow500b("#ffeb3b"),
	Yellow600b("#fdd835"),
	Yellow700b("#fbc02d"),
	Yellow800b("#f9a825"),
	Yellow900b("#f57f17"),
	YellowA100b("#ffff8d"),
	YellowA200b("#ffff00"),
	YellowA400b("#ffea00"),
	YellowA700b("#ffd600"),

	Amber50b("#fff8e1"),
	Amber100b("#ffecb3"),
	Amber200b("#ffe082"),
	Amber300b("#ffd54f"),
	Amber400b("#ffca28"),
	Amber500b("#ffc107"),
	Amber600b("#ffb300"),
	Amber700b("#ffa000"),
	Amber800b("#ff8f00"),
	Amber900b("#ff6f00"),
	AmberA100b("#ffe57f"),
	AmberA200b("#ffd740"),
	AmberA400b("#ffc400"),
	AmberA700b("#ffab00"),

	Orange50b("#fff3e0"),
	Orange100b("#ffe0b2"),
	Orange200b("#ffcc80"),
	Orange300b("#ffb74d"),
	Orange400b("#ffa726"),
	Orange500b("#ff9800"),
	Orange600b("#fb8c00"),
	Orange700b("#f57c00"),
	Orange800w("#ef6c00"),
	Orange900w("#e65100"),
	OrangeA100b("#ffd180"),
	OrangeA200b("#ffab40"),
	OrangeA400b("#ff9100"),
	OrangeA700b("#ff6d00"),

	DeepOrange50b("#fbe9e7"),
	DeepOrange100b("#ffccbc"),
	DeepOrange200b("#ffab91"),
	DeepOrange300b("#ff8a65"),
	DeepOrange400b("#ff7043"),
	DeepOrange500w("#ff5722"),
	DeepOrange600w("#f4511e"),
	DeepOrange700w("#e64a19"),
	DeepOrange800w("#d84315"),
	DeepOrange900w("#bf360c"),
	DeepOrangeA100b("#ff9e80"),
	DeepOrangeA200b("#ff6e40"),
	DeepOrangeA400w("#ff3d00"),
	DeepOrangeA700w("#dd2c00"),


	Brown50b("#efebe9"),
	Brown100b("#d7ccc8"),
	Brown200b("#bcaaa4"),
	Brown300w("#a1887f"),
	Brown400w("#8d6e63"),
	Brown500w("#795548"),
	Brown600w("#6d4c41"),
	Brown700w("#5d4037"),
	Brown800w("#4e342e"),
	Brown900w("#3e2723"),


	Grey50b("#fafafa"),
	Grey100b("#f5f5f5"),
	Grey200b("#eeeeee"),
	Grey300b("#e0e0e0"),
	Grey400b("#bdbdbd"),
	Grey500b("#9e9e9e"),
	Grey600w("#757575"),
	Grey700w("#616161"),
	Grey800w("#424242"),
	Grey900w("#212121"),
	/**
	 * The suffix marks black as dark, so it gets the white-text color; Whiteb is light and gets
	 * the black-text color.
	 */
	Blackw("#000000"),
	Whiteb("#ffffff"),


	BlueGrey50b("#eceff1"),
	BlueGrey100b("#cfd8dc"),
	BlueGrey200b("#b0bec5"),
	BlueGrey300b("#90a4ae"),
	BlueGrey400w("#78909c"),
	BlueGrey500w("#607d8b"),
	BlueGrey600w("#546e7a"),
	BlueGrey700w("#455a64"),
	BlueGrey800w("#37474f"),
	BlueGrey900w("#263238")
	;


	/**
	 * Color int produced by Color.parseColor in the constructor; it is never changed afterwards.
	 */
	private final int code;
	/**
	 * Static fields of an enum are set only after all constants are constructed, so the
	 * constructor must not read these. Not final: the setters below replace them for every
	 * constant.
	 */
	private static int darkTextColor = Color.parseColor("#000000");
	private static int lightTextColor = Color.parseColor("#ffffff");
	/**
	 * True when the constant name ends in "w", fixed at construction.
	 */
	private final boolean isDark;


	MatColor(String colorString)
	{
		this.code = Color.parseColor(colorString);
		// Any name not ending in "w" counts as light, e.g. Red500w is dark and Red50b is light.
		this.isDark = name().endsWith("w");
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * call for changing default Black text color
	 *
	 * @param color new text color for light colors
	 */
	public static void setPreferredBlackText(MatColor color)
	{
		// Stores the given constant's color int; every later getPreferredTextCode call on any
		// light constant returns it.
		darkTextColor = color.getCode();
	}

	/**
	 * call for changing default White text color
	 *
	 * @param color new text color for dark colors
	 */
	public static void setPreferredWhiteText(MatColor color)
	{
		// Affects every dark constant from the next getPreferredTextCode call on.
		lightTextColor = color.getCode();
	}

	/**
	 * Gets preferred text color {@link #setPreferredBlackText(MatColor)} /
	 * {@link #setPreferredWhiteText(MatColor)}
	 *
	 * @return preferred text color
	 */
	public int getPreferredTextCode()
	{
		// For example, Red500w returns lightTextColor (white by default) and Yellow500b returns
		// darkTextColor (black by default).
		return (isDark) ? lightTextColor : darkTextColor;
	}

	public boolean isLight()
	{
		return !isDark;
	}

	public boolean isDark()
	{
		return isDark;
	}

}
