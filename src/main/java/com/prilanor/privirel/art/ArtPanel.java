/*
 * Builds the art keyboard page: a row of category tabs, a staggered grid of art items, and delete
 * and done buttons that send a backspace and a newline to the text sink. createView must bind the
 * views before tagging them, and it must attach the tab listener before restoreSelection.
 * Restoring checks the saved tab, and that check-change is what loads the category's list. Each
 * category switch replaces artItems and the adapter, and it stores the category in the application
 * object so a rebuilt panel opens on the same tab. Tapping an item adds it to history and then
 * inserts its text.
 */
package com.prilanor.privirel.art;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant.ArtCategory;
import com.prilanor.privirel.FancyApplication;
import com.prilanor.privirel.controller.ArtHelper;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.input.TextSink;
import com.prilanor.privirel.model.KeyCodeTag;
import com.prilanor.privirel.ui.base.ContextHolder;
import com.prilanor.privirel.utils.DensityUtils;
import com.prilanor.privirel.view.LongPressDeleteButton;

import java.util.List;

public class ArtPanel extends ContextHolder{
    private LinearLayout root;
    private RecyclerView artGrid;
    private Button doneButton;
    private RadioGroup categoryGroup;
    private RadioButton historyTab;
    private RadioButton greetingTab;
    private RadioButton moodTab;
    private RadioButton loveTab;
    private RadioButton celebrationTab;
    private RadioButton dailyLifeTab;
    private RadioButton symbolTab;

    /**
     * May be null; every text insertion checks it first, so taps before setListener do nothing
     * beyond recording history.
     */
    TextSink listener;

    /**
     * Read directly by ArtGridAdapter. It is replaced wholesale by showCategory and is null if the
     * category name has no entry in the art types map.
     */
    List<ArtEntry> artItems;

    /**
     * Columns of the grid: 2 in portrait, 3 in landscape. It is computed only once, in setupViews.
     */
    private int spanCount;
    /**
     * Set by restoreSelection so the next check-change loads currentCategory instead of reading
     * the checked button's tag. The listener clears it after one use.
     */
    boolean ignoreNextCheck = false;
    String currentCategory;
    private ArtGridAdapter artAdapter;

    public ArtPanel(Context context) {
        super(context);
    }

    public ViewGroup createView() {
        bindViews();
        setupViews();
        // Must come before restoreSelection; otherwise the restoring setChecked call would not
        // load any items.
        bindCategoryListener();
        restoreSelection();

        return root;
    }

    private void bindViews() {
        root = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.art_view, null);
        artGrid = (RecyclerView)root.findViewById(R.id.rv_artGrid);
        categoryGroup = (RadioGroup)root.findViewById(R.id.rg_artCategory);
        DrawableManager.INSTANCE.setBackgroundDrawable(root.findViewById(R.id.hsv_artType),
                DrawableManager.INSTANCE.create("ekb_tab_bg"));

        LongPressDeleteButton deleteButton = (LongPressDeleteButton) root.findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // A backspace character sent as text; LongPressDeleteButton may repeat deletes
                    // on its own.
                    listener.insertText("\b", false);
                }
            }
        });
        DrawableManager.INSTANCE.createForButtonFromFile(deleteButton, "ekb_btn_function15_pressed", "ekb_btn_function15");
        deleteButton.setDeleteIcon(DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_delete_pressed", "kb_btnimage_delete"));

        doneButton = (Button)root.findViewById(R.id.ib_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.insertText("\n", false);
                }
            }
        });
        // Tags the done button with a "return" key code so code that reads the tag treats it as
        // the return key.
        doneButton.setTag(new KeyCodeTag("return"));
        DrawableManager.INSTANCE.createForButtonFromFile(doneButton, "ekb_btn_function15_pressed", "ekb_btn_function15");
        // The first matching state set wins: not pressed uses the normal color, pressed uses the
        // pressed color, and the empty set is the fallback.
        doneButton.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key"),
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Pressed_Color_Key"),
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key")
        }));

        historyTab = (RadioButton)root.findViewById(R.id.rb_history);
        greetingTab = (RadioButton)root.findViewById(R.id.rb_greeting);
        moodTab = (RadioButton)root.findViewById(R.id.rb_mood);
        loveTab = (RadioButton)root.findViewById(R.id.rb_love);
        celebrationTab = (RadioButton)root.findViewById(R.id.rb_celebration);
        dailyLifeTab = (RadioButton)root.findViewById(R.id.rb_dailylife);
        symbolTab = (RadioButton)root.findViewById(R.id.rb_symbol);
        bindTabButtons();
        // Styles every child of the group, which is cast to RadioButton, so the group must hold
        // only radio buttons.
        for (int i = 0; i < categoryGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) categoryGroup.getChildAt(i);
            radioButton.setPadding(DensityUtils.dpToPx(8.0f), 0, DensityUtils.dpToPx(8.0f), 0);
            // A tab that is checked or pressed takes the pressed cell color; any other tab takes
            // the normal cell color.
            radioButton.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, new int[0]},
                    new int[]{
                            ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                            ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                            ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                            ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Color_Key")
                    }));
        }
    }

    private void setupViews() {
        tagCategories();
        updateSpanCount();
    }

    private void updateSpanCount() {
        spanCount = 2;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {spanCount = 3;}
    }

    private void tagCategories() {
        historyTab.setTag(ArtCategory.HISTORY.getName());
        greetingTab.setTag(ArtCategory.GREETING.getName());
        moodTab.setTag(ArtCategory.MOOD.getName());
        loveTab.setTag(ArtCategory.LOVE.getName());
        celebrationTab.setTag(ArtCategory.CELEBRATION.getName());
        dailyLifeTab.setTag(ArtCategory.DAILYLIFE.getName());
        symbolTab.setTag(ArtCategory.SYMBOL.getName());
    }

    private void bindCategoryListener() {
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String cate;
                if (!ignoreNextCheck) {
                    RadioButton b = (RadioButton) group.findViewById(checkedId);
                    // The category name comes from the tag set in tagCategories, so a tab without
                    // a tag would yield null here.
                    cate = (String) b.getTag();
                } else {
                    ignoreNextCheck = false;
                    cate = currentCategory;
                }
                showCategory(cate);
                ((FancyApplication) context.getApplicationContext()).setArtCategory(cate);
            }
        });
    }

    private void restoreSelection() {
        String cate = ((FancyApplication) context.getApplicationContext()).getArtCategory();
        ignoreNextCheck = true;
        currentCategory = cate;
        // Compares the saved name against each category name in turn. A name that matches none
        // checks no tab and loads nothing.
        if (cate.equals(ArtCategory.HISTORY.getName())) {
            historyTab.setChecked(true);
        } else if (cate.equals(ArtCategory.GREETING.getName())) {
            greetingTab.setChecked(true);
        } else if (cate.equals(ArtCategory.MOOD.getName())) {
            moodTab.setChecked(true);
        } else if (cate.equals(ArtCategory.LOVE.getName())) {
            loveTab.setChecked(true);
        } else if (cate.equals(ArtCategory.CELEBRATION.getName())) {
            celebrationTab.setChecked(true);
        } else if (cate.equals(ArtCategory.DAILYLIFE.getName())) {
            dailyLifeTab.setChecked(true);
        } else if (cate.equals(ArtCategory.SYMBOL.getName())) {
            symbolTab.setChecked(true);
        }
    }

    private void showCategory(String cate) {
        if (cate.equals(ArtCategory.HISTORY.getName())) {
            // History comes from its own list; every other category is looked up by name in the
            // art types map.
            artItems = ArtHelper.INSTANCE.getArtHistroy();
        } else {
            artItems = ArtHelper.INSTANCE.getArtTypes().get(cate);
        }
        // A new layout manager is built on every switch, so the current spanCount is applied each
        // time.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between columns to close gaps left by cells of different
        // heights.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        artGrid.setLayoutManager(staggeredGridLayoutManager);

        // Halts any fling on the old list before its adapter is replaced.
        artGrid.stopScroll();

        // A fresh adapter per category makes the grid rebind from position 0 against the new
        // artItems.
        artAdapter = new ArtGridAdapter(this);
        artGrid.setAdapter(artAdapter);
    }

    private void bindTabButtons() {
        styleTab(historyTab);
        styleTab(greetingTab);
        styleTab(moodTab);
        styleTab(loveTab);
        styleTab(celebrationTab);
        styleTab(dailyLifeTab);
        styleTab(symbolTab);
    }

    private void styleTab(RadioButton rb) {
        DrawableManager.INSTANCE.createForRadioButtonFromFile(rb, "ekb_tab_tag_selected", "ekb_tab_tag");
    }

    void recordHistory(ArtEntry entry) {
        // History is updated even when no listener is set, and before the text is inserted.
        ArtHelper.INSTANCE.addArtHistory(entry);
        if (null != listener) {
            listener.insertText(entry.getText(), false);
        }
    }

    public void setListener(TextSink listener) {
        this.listener = listener;
    }

    final void setTextBackground(TextView text, int pressedColor, int normalColor, int radius) {
        RoundedStateDrawable drawable = new RoundedStateDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. So pressed must be added before the normal color, or it would never show.
        drawable.addColorState(new int[]{android.R.attr.state_pressed}, pressedColor);
        drawable.addColorState(new int[]{}, normalColor);
        drawable.setCornerRadius(radius);
        DrawableManager.INSTANCE.setBackgroundDrawable(text, drawable);
    }
}
