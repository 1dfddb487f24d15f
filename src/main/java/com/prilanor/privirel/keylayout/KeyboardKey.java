/*
 * Builds one keyboard key from the LRKey attributes of the XML tag the parser currently points at,
 * holding its position, size, labels and type. It then picks normal and pressed icon resource
 * names from the key kind, the type and the label. getStates turns the checkable and checked flags
 * into Android drawable state arrays for drawing. Reads and writes of the highlight flag through
 * its accessors share the instance lock; the other public fields are read and written directly.
 */
package com.prilanor.privirel.keylayout;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.privirel.theme.minecube.R;
import com.prilanor.privirel.controller.ThemeManager;

public class KeyboardKey {
    /**
     * resolveIconNames and KeyboardLayout dereference label, so each LRKey tag is expected to set
     * keyLabel.
     */
    public final CharSequence label;
    /**
     * Mutable: KeyboardLayout.localizeLabels overwrites it, and findKeyByLabel matches on it
     * rather than on label.
     */
    public CharSequence displayLabel;
    public final CharSequence topLabel;
    public final CharSequence bottomLabel;
    public final CharSequence hintLabel;
    public final CharSequence secondaryLabel;
    public CharSequence extraLabel;
    /**
     * Pixel offset from the keyboard's top-left; parseRows passes the running sum of earlier key
     * widths in the row.
     */
    public float xPosition;
    public float yPosition;
    public float width;
    public float height;
    /**
     * Defaults to 1 when keyType is absent; kinds 15 and 20 pick a different icon family for 1 and
     * 3.
     */
    public final int type;
    /**
     * Defaults to 0; selects the icon family in resolveIconNames.
     */
    private final int keyKind;
    /**
     * KeyboardLayout.setShifted sets this on the shift keys.
     */
    public boolean checkable;
    public boolean checked;
    public boolean highlighted;
    /**
     * 0 for keys inside a row; parseRows sets 1 on a row's first key and 2 on its last, so a
     * one-key row ends with 2.
     */
    public int rowPosition = 0;

    /**
     * Both names stay null when resolveIconNames matches no branch.
     */
    private String normalIconName;
    private String pressedIconName;


    //Handle Key State
    private static final int[] checkableStates = new int[] { android.R.attr.state_checkable, android.R.attr.state_checked };
    /**
     * These shared arrays are returned directly by getStates, so callers must not modify them.
     */
    private static final int[] checkedPressedStates = new int[] { android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked };
    private static final int[] pressedStates = new int[] { android.R.attr.state_pressed };
    private static final int[] noStates = new int[0];



    /**
     * The parser must sit on an LRKey start tag, since every attribute is read from its current
     * tag. Width is a fraction with both bases set to the screen width, so keyWidth="10%" or
     * "10%p" on a 1080 px screen gives 108; without the attribute keyW is used. Height is always
     * rowH.
     */
    public KeyboardKey(Resources res, float x, float y, float keyW, float rowH, float screenW, XmlResourceParser parser) {
        xPosition = x;
        yPosition = y;

        int screenWidth = (int)screenW;
        TypedArray lrKeyAttrs = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.LRKey);
        width = lrKeyAttrs.getFraction(R.styleable.LRKey_keyWidth, screenWidth, screenWidth, keyW);
        height = rowH;

        label = lrKeyAttrs.getText(R.styleable.LRKey_keyLabel);
        displayLabel = lrKeyAttrs.getText(R.styleable.LRKey_keyDisplayLabel);
        topLabel = lrKeyAttrs.getText(R.styleable.LRKey_keyTopLabel);
        bottomLabel = lrKeyAttrs.getText(R.styleable.LRKey_keyBottomLabel);
        hintLabel = lrKeyAttrs.getText(R.styleable.LRKey_keyHintLabel);
        type = lrKeyAttrs.getInt(R.styleable.LRKey_keyType, 1);
        keyKind = lrKeyAttrs.getInt(R.styleable.LRKey_keyKind, 0);
        secondaryLabel = lrKeyAttrs.getText(R.styleable.LRKey_keySecondaryLabel);
        extraLabel = lrKeyAttrs.getText(R.styleable.LRKey_keyExtraLabel);

        // Must follow the assignments of label, type and keyKind above, which it reads; it does
        // not use the typed array.
        resolveIconNames();

        // After recycle the TypedArray goes back to the pool and must not be read again.
        lrKeyAttrs.recycle();
    }

    /**
     * This function returns the key's state.
     */
    public int[] getStates() {

        // Checkable and checked gives pressed, checkable and checked; checkable alone gives
        // checkable and checked; checked alone gives pressed; neither gives the empty array.
        int[] states = noStates;

        if (checkable) {
            states = checked ? checkedPressedStates : checkableStates;

        } else if (checked) {
            states = pressedStates;
        }
        return states;
    }

    /**
     * Maps keyKind to an icon family, e.g. kind 15 with type 3 gives kb_btn_function15; kinds 110
     * and 120 ignore type, and any other kind leaves both names null.
     */
    private void resolveIconNames(){
        switch(keyKind){
            case 0:
                // For kind 0 only the space label gets an icon.
                if(this.label.equals(" ")){
                    normalIconName = "kb_btn_space20";
                    pressedIconName = "kb_btn_space20_pressed";
                }
                break;
            case 10:
                if(type == 1){
                    // Per-letter icons need the theme flag and a non-empty label; only a lowercase
                    // first character a to z qualifies, so "A" or "1" falls back to the common
                    // icon.
                    if(ThemeManager.INSTANCE.getBoolean("is_support_various_char_key")&& this.label.length()!=0){
                        char code = this.label.charAt(0);
                        if(code >= 'a'&& code <= 'z'){
                            resolveLetterIcon(code);
                        }else {
                            normalIconName = "kb_btn_common10";
                            pressedIconName = "kb_btn_common10_pressed";
                        }
                    }else {
                        normalIconName = "kb_btn_common10";
                        pressedIconName = "kb_btn_common10_pressed";
                    }
                }
                break;
            case 15:
                if(type == 1) {
                    normalIconName = "kb_btn_common15";
                    pressedIconName = "kb_btn_common15_pressed";
                }else if(type == 3){
                    normalIconName = "kb_btn_function15";
                    pressedIconName = "kb_btn_function15_pressed";
                }
                break;
            case 20:
                if(type == 1) {
                    normalIconName = "kb_btn_common20";
                    pressedIconName = "kb_btn_common20_pressed";
                }else if(type == 3){
                    normalIconName = "kb_btn_function20";
                    pressedIconName = "kb_btn_function20_pressed";
                }
                break;
            case 110:
                normalIconName = "kb_btn_num10";
                pressedIconName = "kb_btn_num10_pressed";
                break;
            case 120:
                normalIconName = "kb_btn_num20";
                pressedIconName = "kb_btn_num20_pressed";
                break;
        }
    }

    /**
     * Builds kb_btn_common10_ plus the letter; the caller only passes a to z, so exactly one case
     * matches.
     */
    private void resolveLetterIcon(char code){
        switch(code){
            case 'a':
                normalIconName = "kb_btn_common10_a";
                pressedIconName = "kb_btn_common10_a_pressed";
                break;
            case 'b':
                normalIconName = "kb_btn_common10_b";
                pressedIconName = "kb_btn_common10_b_pressed";
                break;
            case 'c':
                normalIconName = "kb_btn_common10_c";
                pressedIconName = "kb_btn_common10_c_pressed";
                break;
            case 'd':
                normalIconName = "kb_btn_common10_d";
                pressedIconName = "kb_btn_common10_d_pressed";
                break;
            case 'e':
                normalIconName = "kb_btn_common10_e";
                pressedIconName = "kb_btn_common10_e_pressed";
                break;
            case 'f':
                normalIconName = "kb_btn_common10_f";
                pressedIconName = "kb_btn_common10_f_pressed";
                break;
            case 'g':
                normalIconName = "kb_btn_common10_g";
                pressedIconName = "kb_btn_common10_g_pressed";
                break;
            case 'h':
                normalIconName = "kb_btn_common10_h";
                pressedIconName = "kb_btn_common10_h_pressed";
                break;
            case 'i':
                normalIconName = "kb_btn_common10_i";
                pressedIconName = "kb_btn_common10_i_pressed";
                break;
            case 'j':
                normalIconName = "kb_btn_common10_j";
                pressedIconName = "kb_btn_common10_j_pressed";
                break;
            case 'k':
                normalIconName = "kb_btn_common10_k";
                pressedIconName = "kb_btn_common10_k_pressed";
                break;
            case 'l':
                normalIconName = "kb_btn_common10_l";
                pressedIconName = "kb_btn_common10_l_pressed";
                break;
            case 'm':
                normalIconName = "kb_btn_common10_m";
                pressedIconName = "kb_btn_common10_m_pressed";
                break;
            case 'n':
                normalIconName = "kb_btn_common10_n";
                pressedIconName = "kb_btn_common10_n_pressed";
                break;
            case 'o':
                normalIconName = "kb_btn_common10_o";
                pressedIconName = "kb_btn_common10_o_pressed";
                break;
            case 'p':
                normalIconName = "kb_btn_common10_p";
                pressedIconName = "kb_btn_common10_p_pressed";
                break;
            case 'q':
                normalIconName = "kb_btn_common10_q";
                pressedIconName = "kb_btn_common10_q_pressed";
                break;
            case 'r':
                normalIconName = "kb_btn_common10_r";
                pressedIconName = "kb_btn_common10_r_pressed";
                break;
            case 's':
                normalIconName = "kb_btn_common10_s";
                pressedIconName = "kb_btn_common10_s_pressed";
                break;
            case 't':
                normalIconName = "kb_btn_common10_t";
                pressedIconName = "kb_btn_common10_t_pressed";
                break;
            case 'u':
                normalIconName = "kb_btn_common10_u";
                pressedIconName = "kb_btn_common10_u_pressed";
                break;
            case 'v':
                normalIconName = "kb_btn_common10_v";
                pressedIconName = "kb_btn_common10_v_pressed";
                break;
            case 'w':
                normalIconName = "kb_btn_common10_w";
                pressedIconName = "kb_btn_common10_w_pressed";
                break;
            case 'x':
                normalIconName = "kb_btn_common10_x";
                pressedIconName = "kb_btn_common10_x_pressed";
                break;
            case 'y':
                normalIconName = "kb_btn_common10_y";
                pressedIconName = "kb_btn_common10_y_pressed";
                break;
            case 'z':
                normalIconName = "kb_btn_common10_z";
                pressedIconName = "kb_btn_common10_z_pressed";
                break;
        }
    }

    /**
     * check and uncheck feed getStates.
     */
    public void check() {
        this.checked = true;
    }

    public void uncheck() {
        this.checked = false;
    }

    public boolean isChecked() {
        return this.checked;
    }


    public String getNormalIconName() {
        return normalIconName;
    }

    public String getPressedIconName() {
        return pressedIconName;
    }

    /**
     * Only accesses through these two methods share the lock; the field itself is public.
     */
    public synchronized boolean isHighlighted() {
        return highlighted;
    }

    public synchronized void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

}
