/*
 * Feeds a ViewPager with at most eight pages of randomly drawn promotional banners, and one of
 * those pages may be a native ad. setSlaves and refresh redraw the banners from the source list
 * and request a new ad. The ad callbacks then rebuild the list with the ad inserted at a random
 * slot, or redraw it without one. adPosition links that rebuild to instantiateItem, which hands
 * the ad page to the ad SDK and gives every other page a Play Store click.
 */
package com.prilanor.privirel.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.LogEventManager;
import com.prilanor.privirel.controller.ParseManager;
import com.prilanor.privirel.model.AndroidSlaveBean;
import com.prilanor.privirel.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AdsPagerAdapter extends PagerAdapter implements AdListener {

    /**
     * The shown pages, refilled in place by clear and addAll, so getCount and instantiateItem
     * always read the same list.
     */
    List<AndroidSlaveBean> slaves;
    Context context;
    private NativeAd nativeAd;
    /**
     * Index of the ad entry in slaves, or -1; only onAdLoaded sets it, and onError clears it.
     */
    private int adPosition = -1;
    /**
     * The caller's full list, kept for redraws; pickRandomSlaves removes entries from this same
     * list.
     */
    private List<AndroidSlaveBean> sourceSlaves;
    /**
     * Packed ARGB colour ints; one, picked at random, is multiplied into each placeholder.
     */
    private int[] placeholderColors = {
            -11058721, -41121, -18681, -2304,
            -8396993,
            -11554817, -12623873};

    /**
     * Draws the first banners only; an ad is requested only by setSlaves, refresh or an ad click.
     */
    public AdsPagerAdapter(Context context, List<AndroidSlaveBean> slaves) {
        this.context = context;
        this.slaves = new ArrayList<>();
        this.sourceSlaves = slaves;
        refreshItems(sourceSlaves);
    }

    public void setSlaves(List<AndroidSlaveBean> slaves) {
        sourceSlaves = slaves;
        refreshItems(slaves);
        loadNativeAd();
    }

    /**
     * Reshuffles the banners from the current source list and asks for a fresh ad.
     */
    public void refresh() {
        setSlaves(sourceSlaves);
    }

    /**
     * A null list leaves the pages unchanged; otherwise up to min(8, size) draws replace them, for
     * example 8 draws from 20 sources or 5 from 5.
     */
    private void refreshItems(List<AndroidSlaveBean> slaves) {
        if (slaves != null) {
            ArrayList<AndroidSlaveBean> randomSlaves = pickRandomSlaves(Math.min(8, slaves.size()), slaves);
            this.slaves.clear();
            this.slaves.addAll(randomSlaves);
            notifyDataSetChanged();
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.slave_banner_item, null);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image_ad);
        final ImageView cornerImage = (ImageView) view
                .findViewById(R.id.image_ad_corner);
        cornerImage.setVisibility(View.GONE);
        // The ad page is the slot at adPosition while an ad object exists; every other slot takes
        // the banner branch below.
        if (position == adPosition && nativeAd != null) {
            if (!nativeAd.isAdLoaded()) {
                Drawable placeholder = context
                        .getResources()
                        .getDrawable(R.drawable.placeholder);
                if (placeholder != null) {
                    Random rand = new Random();
                    placeholder.setColorFilter(placeholderColors[rand
                                    .nextInt(placeholderColors.length)],
                            PorterDuff.Mode.MULTIPLY);
                }
                imageView.getHierarchy().setPlaceholderImage(
                        placeholder);
            }
            if (slaves != null && !slaves.isEmpty()
                    && slaves.get(position) != null) {
                try {

                    // At adPosition the list holds the synthetic ad entry, so this loads the ad's
                    // cover image.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(slaves.get(position)
                                    .getImageUrl())).build();
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setImageRequest(
                            imageRequest);
                    controller.setAutoPlayAnimations(true);
                    // The corner badge stays hidden until Fresco has set the final image.
                    controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id,
                                                    ImageInfo imageInfo,
                                                    Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            cornerImage.setVisibility(View.VISIBLE);
                        }
                    });
                    imageView.setController(controller.build());

                } catch (Exception e) {
                }
            }
            // The ad SDK handles clicks on this image, so no click listener is set on this page.
            nativeAd.registerViewForInteraction(imageView);
        } else if (slaves != null && !slaves.isEmpty()
                && slaves.get(position) != null) {
            Drawable placeholder = context
                    .getResources()
                    .getDrawable(R.drawable.placeholder);
            if (placeholder != null) {
                Random rand = new Random();
                placeholder.setColorFilter(
                        placeholderColors[rand
                                .nextInt(placeholderColors.length)],
                        PorterDuff.Mode.MULTIPLY);
            }
            try {
                imageView.getHierarchy().setPlaceholderImage(
                        placeholder);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(slaves.get(position)
                                .getImageUrl())).build();
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setImageRequest(
                        imageRequest);
                controller.setAutoPlayAnimations(true);
                imageView.setController(controller.build());
                // The banner is read from slaves at click time, using the position this page was
                // built for.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String packageName = resolveTargetPackage(slaves
                                .get(position));
                        IntentUtils.openInPlayStore(context, packageName);
                        LogEventManager.INSTANCE.clickOtherSlave();
                    }
                });

            } catch (Exception e) {
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slaves.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    /**
     * Returns up to count distinct banners with an image URL, drawn at random after removing
     * entries whose resolved package is this app's own. The removal goes through the iterator, so
     * the given list shrinks and must allow removal. A draw that hits an already chosen banner is
     * retried by stepping i back, but a null or image-less draw is spent, so fewer than count may
     * come back: 8 draws over 10 entries, 2 of them without images, return 0 to 8 banners.
     */
    private ArrayList<AndroidSlaveBean> pickRandomSlaves(int count, List<AndroidSlaveBean> sourceSlaves) {
        ArrayList<AndroidSlaveBean> randomsSlaves = new ArrayList<>(35);
        if (sourceSlaves != null && !sourceSlaves.isEmpty()) {
            // remove self
            Iterator<AndroidSlaveBean> iterator = sourceSlaves.iterator();
            while (iterator.hasNext()) {
                AndroidSlaveBean slaveBean = iterator.next();
                if (slaveBean != null && context.getPackageName().equals(resolveTargetPackage(slaveBean))) {
                    iterator.remove();
                }
            }
            // Clamped after the self-removal, which may leave fewer entries than the caller's
            // min(8, size).
            if (count > sourceSlaves.size()) {
                count = sourceSlaves.size();
            }
            Random rand = new Random(System.currentTimeMillis());

            for (int i = 0; i < count; i++) {
                int randomPosition = rand.nextInt(sourceSlaves.size());
                AndroidSlaveBean randomSlave = sourceSlaves.get(randomPosition);
                if (!randomsSlaves.contains(randomSlave)) {
                    if (randomSlave != null
                            && !TextUtils.isEmpty(randomSlave.getImageUrl())) {
                        randomsSlaves.add(randomSlave);
                    }
                } else {
                    i--;
                }
            }
        }
        return randomsSlaves;
    }

    /**
     * Without a package name the target is the fixed prefix plus the redirect URL, so a redirect
     * URL of "abc" gives "com.emoji.keyboard.privirel.abc"; slaveBean must not be null.
     */
    private String resolveTargetPackage(AndroidSlaveBean slaveBean) {
        return TextUtils.isEmpty(slaveBean.getPackageName()) ? "com.emoji.keyboard.privirel."
                + slaveBean.getRedirectUrl()
                : slaveBean.getPackageName();
    }

    /**
     * load facebook ad
     */
    private void loadNativeAd() {
        if (ParseManager.INSTANCE.isDefaultNativeAdInSlaveShow()) {
            if (nativeAd != null) {
                // The old ad is destroyed before it is replaced; onAdLoaded ignores any ad that is
                // no longer nativeAd.
                nativeAd.destroy();
            }
            FkLog.info("AdsPagerAdapter : try to load native ad.");
            nativeAd = new NativeAd(context,
                    "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
        }
    }

    @Override
    public void onError(Ad ad,
                        AdError adError) {
        FkLog.error("AdsPagerAdapter : load facebook ad failed. message = "
                + adError.getErrorMessage());
        // Without a placed ad slot the shown banners are left as they are.
        if (adPosition != -1) {
            adPosition = -1;
            refreshItems(sourceSlaves);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        FkLog.info("AdsPagerAdapter : onAdLoaded.");
        if (ad == nativeAd) {
            List<AndroidSlaveBean> randomSlaves = new ArrayList<>();
            if (sourceSlaves != null && !sourceSlaves.isEmpty()) {
                randomSlaves = pickRandomSlaves(
                        Math.min(8, sourceSlaves.size()),
                        sourceSlaves);
            }
            // The slot is drawn from [0, size) before insertion, so the ad never ends up last, and
            // an empty draw gives slot 0. With 8 banners and a roll of 3, the ad goes to index 3
            // and the old banners 3 to 7 move down one.
            int position = randomSlaves.isEmpty() ? 0 : new Random().nextInt(randomSlaves.size());
            // Cleared first so that an ad without a cover image URL yields a list with no ad page.
            adPosition = -1;
            if (nativeAd.getAdCoverImage() != null) {
                if (!TextUtils.isEmpty(nativeAd.getAdCoverImage().getUrl())) {
                    AndroidSlaveBean facebookSlave = new AndroidSlaveBean();
                    facebookSlave.setRedirectUrl("facebookAD");
                    facebookSlave.setImageUrl(nativeAd.getAdCoverImage().getUrl());
                    adPosition = position;
                    randomSlaves.add(adPosition, facebookSlave);
                }
                // remove extra banners
                if (randomSlaves.size() > 8) {
                    // Inserting into eight banners gives nine, so the last banner is dropped; the
                    // ad sits at index 7 or lower and is never the one removed.
                    randomSlaves.remove(randomSlaves.size() - 1);
                }
            }
            slaves.clear();
            slaves.addAll(randomSlaves);
            notifyDataSetChanged();

        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click on the ad requests a replacement, which rebuilds the pages through onAdLoaded.
        loadNativeAd();
    }

}
