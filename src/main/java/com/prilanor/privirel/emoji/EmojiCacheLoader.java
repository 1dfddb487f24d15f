/*
 * Fills the panel's emoji cache with every category list and runs through call(), so it can go to
 * a background task. It returns the category it was given, which lets the caller tell a completed
 * load from a null result. The history list comes from the saved history and the others from the
 * helper's per-category map. On Android versions before M, the people list gets a trailing tip
 * entry until the tip has been shown.
 */
package com.prilanor.privirel.emoji;

import android.os.Build;

import com.prilanor.privirel.Constant;
import com.prilanor.privirel.controller.EmojiHelper;
import com.prilanor.privirel.controller.SharedPreferenceManager;

import java.util.List;
import java.util.concurrent.Callable;

class EmojiCacheLoader implements Callable {
    final EmojiPanel panel;
    private String category;

    @Override
    public Object call() throws Exception {
        return loadEmojiCache();
    }

    EmojiCacheLoader(EmojiPanel panel, String category) {
        this.panel = panel;
        this.category = category;
    }

    public String loadEmojiCache() {
        panel.emojiCache.put(Constant.EmojiCategory.HISTORY.getName(), EmojiHelper.INSTANCE.getEmojiHistroy());
        List<String> peopleList = EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.PEOPLE.getName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The tip is added only when the list is non-empty and does not already end with it,
            // so repeated loads never stack a second marker.
            if (!SharedPreferenceManager.INSTANCE.hasShowEmojiTip() && !peopleList.isEmpty() && !"EMOJI_TIP".equals(peopleList.get(peopleList.size() - 1)))
                peopleList.add("EMOJI_TIP");
        }
        panel.emojiCache.put(Constant.EmojiCategory.PEOPLE.getName(), peopleList);
        panel.emojiCache.put(Constant.EmojiCategory.NATURE.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.NATURE.getName()));
        panel.emojiCache.put(Constant.EmojiCategory.OBJECT.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.OBJECT.getName()));
        panel.emojiCache.put(Constant.EmojiCategory.PLACE.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.PLACE.getName()));
        panel.emojiCache.put(Constant.EmojiCategory.SYMBOL.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.SYMBOL.getName()));
        panel.emojiCache.put(Constant.EmojiCategory.KAOMOJI.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.KAOMOJI.getName()));
        return category;
    }

}
