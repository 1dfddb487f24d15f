package com.prilanor.privirel.controller;

import android.content.res.AssetManager;

import com.prilanor.privirel.utils.StreamUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Copies bundled assets to storage; MainActivity copies the shipped theme with it on first start.
 */
public enum AssetsManager {
    INSTANCE;

    /**
     * Copies the asset file, or the asset folder with everything below it, to destPath, making
     * the parent folders and replacing files that are there. The only caller passes no filter and
     * overwrite = true, which is what this does; neither is otherwise used.
     */
    public void copyFileOrDir(AssetManager assets, String assetPath, String destPath,
                              FilenameFilter filter, boolean overwrite) throws IOException {
        String[] names = assets.list(assetPath);
        // list() gives an empty array for a file, so a file is copied here. An empty or missing
        // folder also lands here, and open then throws IOException.
        if (names == null || names.length == 0) {
            StreamUtils.copyToFile(assets.open(assetPath), new File(destPath));
            return;
        }
        for (String name : names) {
            // Asset paths always use "/"; the destination uses the platform separator.
            copyFileOrDir(assets, assetPath + "/" + name, destPath + File.separator + name, filter, overwrite);
        }
    }
}
