package com.privirel.theme.minecube;

/**
 * Holds one int ID per XML resource of this package, to pass to a lookup such as Resources.getXml.
 * Like the string IDs, these are compile-time constants copied into the classes that use them. A
 * changed value only reaches classes rebuilt against it.
 */
public final class R$xml {
    /**
     * 2131034112 is 0x7F050000: package 0x7F, type 0x05 (shared by every ID in this class), entry
     * 0. Each following name adds one. Here the names run in a single alphabetical sequence, so
     * name order and entry index agree.
     */
    public static final int keyboard_arabic = 2131034112;
    public static final int keyboard_arabicpc = 2131034113;
    public static final int keyboard_azerty = 2131034114;
    public static final int keyboard_bengali = 2131034115;
    public static final int keyboard_croatian = 2131034116;
    public static final int keyboard_czech = 2131034117;
    public static final int keyboard_danish = 2131034118;
    public static final int keyboard_dutch = 2131034119;
    public static final int keyboard_dutchbelgium = 2131034120;
    public static final int keyboard_finnish = 2131034121;
    public static final int keyboard_french = 2131034122;
    public static final int keyboard_frenchcanada = 2131034123;
    public static final int keyboard_frenchqwertz = 2131034124;
    public static final int keyboard_frenchswitzerland = 2131034125;
    public static final int keyboard_german = 2131034126;
    public static final int keyboard_germanqwerty = 2131034127;
    public static final int keyboard_germanswitzerland = 2131034128;
    public static final int keyboard_greek = 2131034129;
    public static final int keyboard_gujarati = 2131034130;
    public static final int keyboard_gujarati_upper = 2131034131;
    public static final int keyboard_hebrew = 2131034132;
    public static final int keyboard_hindi = 2131034133;
    public static final int keyboard_hindi_full = 2131034134;
    public static final int keyboard_hindi_full_upper = 2131034135;
    public static final int keyboard_hindi_upper = 2131034136;
    public static final int keyboard_hinglish_hindi = 2131034137;
    public static final int keyboard_italian = 2131034138;
    public static final int keyboard_italianswitzerland = 2131034139;
    public static final int keyboard_kannada = 2131034140;
    public static final int keyboard_latvian = 2131034141;
    public static final int keyboard_malayalam = 2131034142;
    public static final int keyboard_malayalam_upper = 2131034143;
    public static final int keyboard_norsk = 2131034144;
    public static final int keyboard_number_row = 2131034145;
    public static final int keyboard_phone = 2131034146;
    public static final int keyboard_polish = 2131034147;
    public static final int keyboard_portuguese = 2131034148;
    public static final int keyboard_punjabi = 2131034149;
    public static final int keyboard_punjabi_upper = 2131034150;
    public static final int keyboard_qwerty = 2131034151;
    public static final int keyboard_qwertz = 2131034152;
    public static final int keyboard_qzerty = 2131034153;
    public static final int keyboard_romanian = 2131034154;
    public static final int keyboard_russian = 2131034155;
    public static final int keyboard_serbian = 2131034156;
    public static final int keyboard_slovenian = 2131034157;
    public static final int keyboard_spanish = 2131034158;
    public static final int keyboard_swedish = 2131034159;
    public static final int keyboard_symbols_num = 2131034160;
    public static final int keyboard_symbols_num_other = 2131034161;
    public static final int keyboard_symbols_others = 2131034162;
    public static final int keyboard_tamil = 2131034163;
    public static final int keyboard_telugu = 2131034164;
    public static final int keyboard_turkish = 2131034165;
    /**
     * Last entry: 2131034166 minus 2131034112 is 54, index 0x36. That gives 55 XML IDs from
     * 0x7F050000 to 0x7F050036. Their type byte differs from the string IDs, so the two classes
     * never share a value.
     */
    public static final int keyboard_vietnamese = 2131034166;
}
