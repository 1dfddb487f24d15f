/*
 * Holds one text edit: a delete count and text, a cursor move, and text to insert. `getInsertText`
 * returns an empty string instead of null.
 */
package com.prilanor.privirel.engine;

public class TextEdit {

  public TextEdit(String deleteString, int deleteCount, int cursorMove,
                  String insertString) {
    this.deleteCount = deleteCount;
    this.cursorMove = cursorMove;
    this.deleteText = deleteString;
    this.insertText = insertString;
  }


  private int deleteCount;
  private int cursorMove;
  private String deleteText;
  private String insertText;

  public String getInsertText() {
    return insertText != null ? insertText : "";
  }
}
