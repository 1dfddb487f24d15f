/*
 * Holds a font's numeric code and display name; the code -2 marks the tip row that the font panel
 * appends.
 */
package com.prilanor.privirel.font;

public class FontItem {
    private Integer code;
    private String name;

    public FontItem() {
    }

    public FontItem(Integer code) {
        this.code = code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
