/*
 * Builds the keyboard's emoji panel: a row of category radio tabs, a RecyclerView grid, and delete
 * and done keys that send "\b" and "\n" to the TextSink listener. createView runs its steps in a
 * fixed order. Views are found, tabs are tagged with category names, the change listener is bound,
 * and only then is the saved tab checked, which fires that listener. The first selection runs with
 * restoring set, so the grid starts empty while EmojiCacheLoader fills emojiCache in the
 * background. Later tab changes read emojiCache or the history directly.
 */
package com.prilanor.privirel.emoji;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bolts.Continuation;
import bolts.Task;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FancyApplication;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.EmojiHelper;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.input.TextSink;
import com.prilanor.privirel.model.KeyCodeTag;
import com.prilanor.privirel.ui.base.ContextHolder;
import com.prilanor.privirel.utils.DensityUtils;
import com.prilanor.privirel.view.LongPressDeleteButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiPanel extends ContextHolder{

    private LinearLayout rootView;
    RecyclerView emojiGrid;
    private EmojiAdapter adapter;

    private RadioGroup categoryGroup;
    private RadioButton historyButton;
    private RadioButton peopleButton;
    private RadioButton natureButton;
    private RadioButton symbolButton;
    private RadioButton objectButton;
    private RadioButton placeButton;
    /**
     * Read by EmojiAdapter to choose each cell's text view and color.
     */
    RadioButton kaomojiButton;


    /**
     * The list the adapter shows, reassigned on every tab change and after the background load; it
     * is null when a cache entry is missing.
     */
    List<String> emojiList;
    private String currentCategory;
    TextPaint textPaint;
    /**
     * Maps each category name to its emoji list and is filled by EmojiCacheLoader, so it stays
     * empty until that load completes.
     */
    Map<String, List<String>> emojiCache = new HashMap();
    /**
     * True only while the saved tab is being checked at startup; it makes loadCategory show an
     * empty list and start the background load.
     */
    private boolean restoring =false;
    TextSink listener;


    public EmojiPanel(Context context) {
        super(context);
    }

    /**
     * Order matters: tags must exist before the listener reads them, and the listener must be
     * bound before selectSavedCategory checks a tab, or the first category would never load.
     */
    public ViewGroup createView(){
        initViews();
        setupTags();
        bindCategoryListener();
        selectSavedCategory();
        return rootView;
    }

    private void initViews() {
        rootView = (LinearLayout)(LayoutInflater.from(context).inflate(R.layout.emoji_view, null));
        emojiGrid = (RecyclerView)rootView.findViewById(R.id.rv_emojiGrid);
        categoryGroup = (RadioGroup)rootView.findViewById(R.id.rg_emojiCategory);

        DrawableManager.INSTANCE.setBackgroundDrawable(rootView.findViewById(R.id.hsv_emojiType), DrawableManager.INSTANCE.create("ekb_tab_bg"));

        LongPressDeleteButton deleteButton = (LongPressDeleteButton)rootView.findViewById(R.id.ib_delete);
        // Delete sends a backspace character and done sends a newline; both do nothing while no
        // listener is set.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.insertText("\b", false);
                }
            }
        });
        DrawableManager.INSTANCE.createForButtonFromFile(deleteButton,"ekb_btn_function15_pressed",  "ekb_btn_function15");
        deleteButton.setDeleteIcon(DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_delete_pressed","kb_btnimage_delete"));


        Button doneButton = (Button) rootView.findViewById(R.id.ib_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.insertText("\n", false);
                }
            }
        });
        DrawableManager.INSTANCE.createForButtonFromFile(doneButton, "ekb_btn_function15_pressed", "ekb_btn_function15");
        doneButton.setTag(new KeyCodeTag("return"));

        // ColorStateList takes the first row whose states match, so a pressed button gets the
        // pressed color and any other button gets the normal one.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_pressed},
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key"),
                ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Pressed_Color_Key"),
                ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key")
        };

        ColorStateList csl = new ColorStateList(states, colors);
        doneButton.setTextColor(csl);

        // Fills the tab fields that setupTags and selectSavedCategory rely on.
        findTabButtons();

        // Since the first matching row wins, a checked or pressed tab gets the pressed cell color
        // and any other tab gets the normal one.
        int [][] state = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_checked, android.R.attr.state_pressed},
                new int[] {}
        };

        int [] color = new int[] {
                ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Color_Key")
        };

        // Styles every child of the group, so each child must be a RadioButton or the cast fails.
        for (int i = 0; i < categoryGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton)categoryGroup.getChildAt(i);
            radioButton.setPadding(DensityUtils.dpToPx(8.0F), 0, DensityUtils.dpToPx(8.0F), 0);
            radioButton.setTextColor(new ColorStateList(state, color));
        }
    }

    private void setupTags(){
        applyCategoryTags();
    }



    /**
     * The tag is each tab's category name; the change listener reads it back, so it must match the
     * keys used in emojiCache.
     */
    private void applyCategoryTags(){
        historyButton.setTag(Constant.EmojiCategory.HISTORY.getName());
        peopleButton.setTag(Constant.EmojiCategory.PEOPLE.getName());
        natureButton.setTag(Constant.EmojiCategory.NATURE.getName());
        symbolButton.setTag(Constant.EmojiCategory.SYMBOL.getName());
        objectButton.setTag(Constant.EmojiCategory.OBJECT.getName());
        placeButton.setTag(Constant.EmojiCategory.PLACE.getName());
        kaomojiButton.setTag(Constant.EmojiCategory.KAOMOJI.getName());
    }

    private void bindCategoryListener(){
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // currentCategory is updated before loading because the background continuation
                // reads it. The choice is also saved in the application, where the next createView
                // restores it.
                String category = (String) ((RadioButton) group.findViewById(checkedId)).getTag();
                currentCategory = category;
                loadCategory(category);

                ((FancyApplication) context.getApplicationContext()).setEmojiCategory(category);
            }
        });
    }

    private void selectSavedCategory(){
        String category = ((FancyApplication) context.getApplicationContext()).getEmojiCategory();
        // Set before setChecked so the listener's loadCategory call takes the restoring path. If
        // the saved name matches no tab, nothing is checked and restoring stays true until the
        // user picks a tab.
        restoring = true;
        currentCategory = category;
        if (category.equals(Constant.EmojiCategory.HISTORY.getName())) {
            historyButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.PEOPLE.getName())) {
            peopleButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.NATURE.getName())) {
            natureButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.SYMBOL.getName())) {
            symbolButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.OBJECT.getName())) {
            objectButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.PLACE.getName())) {
            placeButton.setChecked(true);
        }
        else if (category.equals(Constant.EmojiCategory.KAOMOJI.getName())) {
            kaomojiButton.setChecked(true);
        }
    }

    /**
     * Points emojiList at the chosen category's list, then rebuilds the grid's layout manager and
     * adapter for it.
     */
    private void loadCategory(String category) {
       if (restoring) {
           emojiList = new ArrayList<>();// empty until the category cache has loaded
        } else if (category.equals(Constant.EmojiCategory.HISTORY.getName())) {
            emojiList = EmojiHelper.INSTANCE.getEmojiHistroy();
        } else {
            // Before the background load finishes this is null, shown as an empty grid until the
            // continuation below fills it for the current tab.
            emojiList = emojiCache.get(category);
            // Same pre-M tip rule as in EmojiCacheLoader, applied here to the list taken from the
            // cache.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (category
                        .equals(Constant.EmojiCategory.PEOPLE.getName())) {
                    if (!SharedPreferenceManager.INSTANCE.hasShowEmojiTip()
                            && emojiList != null
                            && !emojiList.isEmpty()
                            && !"EMOJI_TIP"
                            .equals(emojiList.get(emojiList.size() - 1))) {
                        emojiList.add("EMOJI_TIP");
                    }
                }
            }
        }
        // Entries are measured at kaomoji text size by the span lookup used on the history and
        // kaomoji tabs.
        textPaint = new TextPaint();
        int kaomojiSize = context.getResources().getDimensionPixelSize(R.dimen.kaomoji_text_size);
        textPaint.setTextSize(kaomojiSize);
        // Kaomoji use 4 columns; other tabs use 6 when the emoji style is above 0 and 7 otherwise.
        final int spanCount;
        if (category.equals(Constant.EmojiCategory.KAOMOJI.getName())) {
            spanCount = 4;
        } else {
            if (SharedPreferenceManager.INSTANCE.getEmojiStyle() > 0) {
                spanCount = 6;
            } else {
                spanCount = 7;
            }
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        if (category.equals(Constant.EmojiCategory.PEOPLE.getName())) {
            // The tip entry takes a whole row; any other entry, or an exception while checking,
            // takes one column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        if (!SharedPreferenceManager.INSTANCE.hasShowEmojiTip() && !emojiList.isEmpty() && "EMOJI_TIP".equals(emojiList.get(position)))
                            return spanCount;
                    } catch (Exception e) {
                        FkLog.error(e.getLocalizedMessage());
                    }
                    return 1;
                }
            });
        }
        // The categories here differ from the people check above, so at most one span lookup is
        // installed.
        if (category.equals(Constant.EmojiCategory.HISTORY.getName()) ||
                category.equals(Constant.EmojiCategory.KAOMOJI.getName())) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        // Span is the measured width divided by one column's width, rounded up and
                        // capped at spanCount. A 250 px entry with 180 px columns gets ceil(1.39)
                        // = 2 columns.
                        float realWidth = textPaint.measureText(emojiList.get(position));
                        int span = (int) Math.ceil(realWidth / DensityUtils.dpToPx(Constant.screenWidthDp
                                / spanCount));
                        return span > spanCount ? spanCount : span;
                    } catch (Exception e) {
                        FkLog.error(e.getLocalizedMessage());
                        return 1;
                    }
                }
            });
        }
        emojiGrid.setLayoutManager(layoutManager);
        // A fresh adapter is made on each tab change. It reads emojiList through the panel, so
        // reassigning the list and calling notifyDataSetChanged is enough to refresh.
        adapter = new EmojiAdapter(this);
        emojiGrid.setAdapter(adapter);
        // Builds every category list in the background, then on the UI thread shows the category
        // selected by then; a null result leaves the empty list in place.
        if (restoring) {
            Task.callInBackground(new EmojiCacheLoader(EmojiPanel.this, category)).onSuccess(new
                                                                             Continuation<String, Void>() {
                                                                                 @Override
                                                                                 public Void then(final Task<String> task)
                                                                                         throws Exception {
                                                                                     if (task.getResult() != null) {
                                                                                         emojiList = emojiCache.get(currentCategory);
                                                                                         emojiGrid.getAdapter()
                                                                                                 .notifyDataSetChanged();
                                                                                     }
                                                                                     return null;
                                                                                 }
                                                                             }, Task.UI_THREAD_EXECUTOR);
            // Cleared right after scheduling, so tab changes made before the load finishes read
            // emojiCache directly and may see null until the continuation runs.
            restoring = false;
        }

    }

    /**
     * Finds each tab button in the inflated root and applies the selected and normal tab
     * drawables.
     */
    public void findTabButtons(){
        historyButton = (RadioButton)rootView.findViewById(R.id.rb_history);
        peopleButton = (RadioButton)rootView.findViewById(R.id.rb_face);
        natureButton = (RadioButton)rootView.findViewById(R.id.rb_nature);
        symbolButton = (RadioButton)rootView.findViewById(R.id.rb_symbols);
        objectButton = (RadioButton)rootView.findViewById(R.id.rb_objects);
        placeButton = (RadioButton)rootView.findViewById(R.id.rb_others);
        kaomojiButton = (RadioButton) rootView.findViewById(R.id.rb_kaomoji);

        styleTabButton(historyButton);
        styleTabButton(peopleButton);
        styleTabButton(natureButton);
        styleTabButton(symbolButton);
        styleTabButton(objectButton);
        styleTabButton(placeButton);
        styleTabButton(kaomojiButton);
    }

    private void styleTabButton(RadioButton button){
        DrawableManager.INSTANCE.createForRadioButtonFromFile(button,"ekb_tab_tag_selected",  "ekb_tab_tag");
    }

    /**
     * The emoji is recorded in history before insertion, so the history tab shows it the next time
     * that tab is selected; it is recorded even when no listener is set.
     */
    final void insertEmoji(String emoji) {
        EmojiHelper.INSTANCE.addEmojiHistory(emoji);
        if (listener != null) {
            listener.insertText(emoji, false);
        }
    }


    /**
     * Can be set before or after createView, since the key and cell handlers read the field on
     * each tap.
     */
    public void setListener(TextSink listener) {
        this.listener = listener;
    }
}
