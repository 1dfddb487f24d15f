/*
 * Draws one row of prediction candidates and turns taps and long presses on them into callbacks.
 * onDraw measures each suggestion plus padding and records its start and width in parallel arrays,
 * stopping at the first one that does not fit. drawCandidates then spreads the leftover width
 * evenly over the visible items and colors them. Drawing also sets selectedIndex, from the item
 * under touchX or from a lone candidate. onTouchEvent reads that index on ACTION_UP to call
 * mainActivity.chooseSuggestion, and the long-press runnable reads it 500 ms after ACTION_DOWN, so
 * setMainActivity must be called before the first tap.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.input.Candidate;
import com.prilanor.privirel.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {

    // Distance a touch may move before it no longer counts as a long press.
    private static int touchSlop;
    /**
     * Extra width added to every measured word; leftPadding, half of it, is the x where the first
     * item starts.
     */
    private static final int itemPadding = DensityUtils.dpToPx(48.0F);
    private static final int leftPadding = itemPadding / 2;
    private int textColor;
    private Paint paint;
    private int autoCorrectColor;
    /**
     * -1 means no finger is down, so no item lies under it and none is highlighted.
     */
    private int touchX = -1;
    /**
     * Filled by onDraw for indices below visibleCount, then read by drawCandidates and
     * drawCandidate in the same frame.
     */
    private int[] itemWidths = new int[48];
    private int[] itemStarts = new int[48];
    private int visibleCount = 0;

    /**
     * Set by onTouchEvent and checked by the long-press runnable, so lifting or dragging before
     * 500 ms stops the long-press callback.
     */
    boolean moved = false;
    boolean released = false;
    OnItemSelectedListener longTouchListener;
    Candidate pressedSuggestion = null;
    List<Candidate> suggestions;
    /**
     * Index to commit on release, set during drawing; -1 means nothing is selected.
     */
    int selectedIndex;
    // used to fix 1 possible suggestion case
    private int ellipsisLength;
    //最长按下的runnable
    private Runnable longPressRunnable;
    //点下时坐标
    private int downX;
    private int downY;
    private MainActivity mainActivity;

    public CandidateView(Context context) {
        super(context);
        initView(context);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Plain text and the initial paint color both come from the same theme key; auto-correct color
     * is used for emphasis and touch highlight.
     */
    public void initView(Context context) {
        Resources res = context.getResources();
        int normalTextColor = ThemeManager.INSTANCE.getColor("Predict_Text_Color_Key");
        autoCorrectColor = ThemeManager.INSTANCE.getColor("Predict_AutoCorrection_Color_Key");
        textColor = ThemeManager.INSTANCE.getColor("Predict_Text_Color_Key");
        paint = new Paint();
        paint.setColor(normalTextColor);
        paint.setAntiAlias(true);
        float fontHeight = res.getDimensionPixelSize(R.dimen.candidate_font_height);
        paint.setTextSize(fontHeight);
        paint.setStrokeWidth(0);
        initLongPressRunnable();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(canvas != null) {
            super.onDraw(canvas);
        }
        // Null only before the first setSuggestions or clear; clear installs an empty list, which
        // draws nothing.
        if(suggestions == null) return;
        int x = leftPadding;
        int count = suggestions.size();

        int y = (int) Constant.candidateBarHeight;
        int viewWidth = getWidth();
        Paint paint = this.paint;
        int touchX = this.touchX;
        // Baseline that centers the text in the bar: half the spare height minus ascent, which is
        // negative. Example: bar 120, text size 40, ascent -37 gives 40 + 37 = 77.
        y = (int) ((y - paint.getTextSize()) / 2.0F - paint.ascent());
        String oneCandidateText = null;
        int candidateWidth = 0;
        visibleCount = 0;
        for (int i = 0; i < count; i++) {
            String suggestion = suggestions.get(i).getText();
            int wordWidth = (int) paint.measureText(suggestion) + itemPadding;
            if (i == 0) {
                candidateWidth = wordWidth;
                oneCandidateText = suggestion;
            }
            // An overflowing item after the first ends the row with the items laid out so far. If
            // the first item overflows, it is still kept alone, so x passes viewWidth.
            if (x + wordWidth > viewWidth) {

                if (i > 0) {
                    // 只显示1行
                    drawCandidates(canvas, paint, touchX, x, y, viewWidth, oneCandidateText, candidateWidth);
                    return;
                }
                itemStarts[i] = x;
                itemWidths[i] = wordWidth;
                visibleCount++;
                x += wordWidth;
                drawCandidates(canvas, paint, touchX, x, y, viewWidth, oneCandidateText, candidateWidth);
                return;
            }
            itemStarts[i] = x;
            itemWidths[i] = wordWidth;
            visibleCount++;
            x += wordWidth;
            // Without an overflow, the row is drawn once, when the last item has been laid out.
            if (count == 1 || i == count - 1) {
                drawCandidates(canvas, paint, touchX, x, y, viewWidth, oneCandidateText, candidateWidth);
            }
        }
    }

    private void drawCandidates(Canvas canvas, Paint paint, int touchX, int x, int y, int viewWidth, String oneCandidateText, int candidateWidth) {

        if (visibleCount > 0) {
            // Leftover width is shared out: item i shifts right by paddingX times i. Example:
            // width 1080, items ending at x 780, 3 visible gives paddingX 100 and shifts 0, 100,
            // 200.
            int paddingX = (viewWidth - x) / visibleCount;
            for (int i = 0; i < visibleCount; i++) {
                int usedLeft = itemStarts[i] + paddingX * i;

                // Type 3 in first place, or type 3 or 7 in second place right after type 1 or 2,
                // is drawn bold in the auto-correct color.
                boolean isFormatting = i == 0 && suggestions.get(i).getType() == 3;
                boolean isFormattingEmojiPhrase = i == 1 && (suggestions.get(i).getType() ==
                        3 || suggestions.get(i).getType() == 7) && (suggestions.get(i - 1).getType() == 1
                        || suggestions.get(i - 1).getType() == 2);
                if (isFormatting || isFormattingEmojiPhrase) {
                    paint.setFakeBoldText(true);
                    paint.setColor(autoCorrectColor);
                } else {
                    paint.setFakeBoldText(false);
                    paint.setColor(textColor);
                }
                // A lone candidate is drawn at leftPadding, trimmed if too wide, and becomes
                // selectedIndex 0 whatever the touch position, so any tap on the bar commits it.
                if (visibleCount == 1 && i == 0) {
                    if (oneCandidateText == null || candidateWidth <= 0) return;
                    try {
                        String shownText = oneCandidateText;
                        int n = 1;
                        if (candidateWidth >= viewWidth) {
                            // The kept head length is computed once per overlong word and reused
                            // on later frames until new suggestions or a word that fits reset it
                            // to 0.
                            ellipsisLength = ellipsisLength == 0 ? (shownText.length() - 3) / 2 : ellipsisLength;
                            while (candidateWidth >= viewWidth && ellipsisLength - n > 0) {
                                shownText = shownText.substring(0, ellipsisLength) + "..." + shownText.substring(shownText.length() - ellipsisLength + n);
                                candidateWidth = (int) paint.measureText(shownText) + itemPadding;
                                n++;
                            }
                        } else {
                            ellipsisLength = 0;
                        }
                        canvas.drawText(shownText, leftPadding, y, paint);
                        selectedIndex = i;
                    } catch (Exception e) {
                        // Any exception while trimming falls back to drawing the full text at its
                        // laid-out position.
                        drawCandidate(canvas, paint, touchX, usedLeft, y, i);
                    }
                } else {
                    drawCandidate(canvas, paint, touchX, usedLeft, y, i);
                }
            }
        }
    }

    /**
     * Draws the text, then, if touchX falls in [usedLeft, usedLeft + width), redraws it non-bold
     * in the auto-correct color and records it as the selection.
     */
    private void drawCandidate(Canvas canvas, Paint paint, int touchX, int usedLeft, int y, int i) {
        canvas.drawText(suggestions.get(i).getText(), usedLeft, y, paint);
        if (touchX >= usedLeft && touchX < (usedLeft + itemWidths[i])) {
            paint.setFakeBoldText(false);
            paint.setColor(autoCorrectColor);
            canvas.drawText(suggestions.get(i).getText(), usedLeft, y, paint);
            selectedIndex = i;
        }
    }

    /**
     * set candidate suggestions
     *
     * @param suggestions suggestions provided by predicting
     */
    public void setSuggestions(List<Candidate> suggestions) {
        // Copies the list, so later changes to the caller's list do not reach this view; null
        // leaves the empty list set by clear.
        clear();
        if (suggestions != null) {
            this.suggestions = new ArrayList<>(suggestions);
        }
        invalidate();
        requestLayout();
    }

    public void clear() {
        suggestions = new ArrayList<>();
        ellipsisLength = 0;
        touchX = -1;
        selectedIndex = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent me) {
        int action = me.getAction();
        // touchX is updated on every event, so the next draw highlights the item under the finger
        // and updates selectedIndex from it.
        int x = touchX = (int) me.getX();
        int y = (int) me.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                invalidate();
                this.downX = x;
                this.downY = y;
                moved = false;
                released = false;
                // Removing first leaves at most one long-press check pending per gesture.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                // mark as moved once the finger leaves the touch slop
                if (!moved) {
                    if ((Math.abs(downX - x) > touchSlop) || (Math.abs(downY - y) > touchSlop)) {
                        moved = true;
                    }
                }
                invalidate();
                break;
            // ACTION_UP leaves the posted runnable in place; released makes it skip the listener
            // when it runs.
            case MotionEvent.ACTION_UP:
                released = true;
                if (selectedIndex >= 0 && suggestions != null) {
                    // Commits whatever the last draw selected, then clears touchX and the
                    // selection.
                    mainActivity.chooseSuggestion(suggestions.get(selectedIndex));
                }
                selectedIndex = -1;
                resetSelection();
                requestLayout();
                break;
        }
        return true;
    }

    private void resetSelection() {
        touchX = -1;
        invalidate();
    }

    public void initLongPressRunnable() {
        longPressRunnable = new Runnable() {

            @Override
            public void run() {
                // Uses the selection from the most recent draw, which reflects the finger position
                // at the time of posting or later.
                pressedSuggestion = null;
                if (selectedIndex > -1) {
                    pressedSuggestion = suggestions.get(selectedIndex);
                }
                // Notifies the listener only while the finger is still down, has stayed within the
                // slop, and the text is valid.
                if (!released && !moved && isValidSuggestion(pressedSuggestion) && null != longTouchListener) {
                    longTouchListener.onItemSelected(pressedSuggestion);
                    pressedSuggestion = null;
                }
            }
        };
    }

    public void setonCandidateLongTouchListener(OnItemSelectedListener listener) {
        this.longTouchListener = listener;
    }

    /**
     * Returns the display text of the first candidate, or an empty string when there are none.
     */
    public String getFirstSuggestion() {
        if (suggestions == null) return "";
        if (suggestions.size() == 0) return "";
        return suggestions.get(0).getDisplayText();
    }

    /**
     * Rejects null, empty text, and text containing a double quote.
     */
    private boolean isValidSuggestion(Candidate candidate) {
        return (candidate != null
                && !TextUtils.isEmpty(candidate.getText())
                && !candidate.getText().contains("\""));
    }
}
