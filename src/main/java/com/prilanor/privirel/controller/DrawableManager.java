/*
 * Turns theme image keys into Bitmaps and Drawables for keyboard views. Each key is resolved
 * through ThemeManager's dictionary to a path under Constant.portraitDir. The file is read from
 * bundled assets or from the file system, the latter with an encrypted fallback for plain bitmaps.
 * Results go into three soft-reference caches, for bitmaps, drawables and two-image state lists,
 * and the higher-level methods combine key pairs into state lists for image views, buttons and
 * radio buttons. init must supply the context before any load, because asset access, resources and
 * BitmapLoader all use it.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.utils.Storage.SimpleStorage;
import com.prilanor.privirel.utils.Storage.StorageConfig;
import com.prilanor.privirel.utils.Storage.StorageFileReader;
import com.prilanor.privirel.utils.StreamUtils;
import com.prilanor.privirel.utils.BitmapLoader;

import org.cysarix.particleeffect.particle.ParticleEffectDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

public enum DrawableManager {
    INSTANCE;

	/**
	 * Joins two image names into one state-list cache key: "a" and "b" give "a_PN_b".
	 */
	private static final String PN = "_PN_";

	private Context mContext;

	/**
	 * Soft values may be reclaimed under memory pressure, and a cleared value reads as a miss. The
	 * weak String keys can also drop entries whose key string is no longer referenced elsewhere.
	 */
	private Map<String, SoftReference<Bitmap>> mBitmapCache = new WeakHashMap<String, SoftReference<Bitmap>>();// 二级缓存  避免OOM
	private Map<String, SoftReference<Drawable>> mDrawableCache = new WeakHashMap<String, SoftReference<Drawable>>();// 二级缓存
	private Map<String, SoftReference<StateListDrawable>> mStateListDrawableCache = new WeakHashMap<String, SoftReference<StateListDrawable>>();// 二级缓存

	/**
	 * init  initialize DrawableManager
	 *
	 * @param ctx context
	 */
	public void init(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Clears all cached bitmaps and drawables
	 */
	public void refreshDrawableCache() {
		// Swapping in new empty maps after clearing means every key is read again from its current
		// path on next use.
		mBitmapCache.clear();
		mBitmapCache = new WeakHashMap<String, SoftReference<Bitmap>>();
		mDrawableCache.clear();
		mDrawableCache = new WeakHashMap<String, SoftReference<Drawable>>();
		mStateListDrawableCache.clear();
		mStateListDrawableCache = new WeakHashMap<String, SoftReference<StateListDrawable>>();
	}

	/**
	 * A live entry is kept rather than overwritten; one whose referent was cleared is replaced. A
	 * null bitmap is stored as an empty reference that later reads as a miss, so a failed load is
	 * retried on the next call.
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);// 软引用
			mBitmapCache.put(key, softBitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = null;
		// Gives null both for an unknown key and for a bitmap the collector has reclaimed.
		SoftReference<Bitmap> bitmapReference = mBitmapCache.get(key);
		if (bitmapReference != null && bitmapReference.get() != null)
			bitmap = bitmapReference.get();
		return bitmap;
	}

	private void addDrawableToMemoryCache(String key, Drawable drawable) {
		// Same keep-if-live rule as the bitmap cache; these keys are shared by create and
		// createNinePatch.
		if (getDrawableFromMemCache(key) == null) {
			SoftReference<Drawable> softDrawable = new SoftReference<Drawable>(drawable);// 软引用
			mDrawableCache.put(key, softDrawable);
		}
	}

	private Drawable getDrawableFromMemCache(String key) {
		Drawable drawable = null;
		SoftReference<Drawable> drawableReference = mDrawableCache.get(key);
		if (drawableReference != null && drawableReference.get() != null)
			drawable = drawableReference.get();
		return drawable;
	}

	private void addStateListDrawableToMemoryCache(String key,
												   StateListDrawable stateListDrawable) {
		// Same keep-if-live rule; an existing live state list is never replaced by a newly built
		// one.
		if (getStateListDrawableFromMemCache(key) == null) {
			SoftReference<StateListDrawable> softStateListDrawable = new SoftReference<StateListDrawable>(stateListDrawable);// 软引用
			mStateListDrawableCache.put(key, softStateListDrawable);
		}
	}

	private StateListDrawable getStateListDrawableFromMemCache(String key) {
		StateListDrawable stateListDrawable = null;
		SoftReference<StateListDrawable> stateListDrawableReference = mStateListDrawableCache.get(key);
		if (stateListDrawableReference != null && stateListDrawableReference.get() != null)
			stateListDrawable = stateListDrawableReference.get();
		return stateListDrawable;
	}

	/**
	 * createBitmap
	 *
	 * @param key image key looked up in the theme dictionary of {@link ThemeManager}, e.g. "kb_bg"
	 * @return Bitmap. If error, return null
	 */
	public Bitmap createBitmap(String key) {
		Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap == null) {
			bitmap = createBitmapFromFile(key);
		}

		return bitmap;
	}

	/**
	 * createBitmapFromFile
	 *
	 * @param key image key looked up in the theme dictionary of {@link ThemeManager}, e.g. "kb_bg"
	 * @return Bitmap. If error, return null
	 */
	private Bitmap createBitmapFromFile(String key) {
		Bitmap bitmap = null;

		String filePath = ThemeManager.INSTANCE.getDictValue(key);

		// Example: if the dictionary maps kb_bg to a relative path p, the path read is
		// Constant.portraitDir followed by p.
		filePath = Constant.portraitDir + filePath;

		// This flag pair picks bundled assets; in every other case Constant.portraitDir + path is read from
		// the file system.
		if (Constant.isVariantTheme && !Constant.isDarkTheme) {
			InputStream ins = null;
			try {
				ins = mContext.getResources().getAssets().open(filePath);
				bitmap = BitmapFactory.decodeStream(ins);
			} catch (IOException e) {
				FkLog.error("e: " + e.getLocalizedMessage());
			} finally {
				// 永远不要忘记把流对象关闭
				StreamUtils.closeQuietly(ins);
			}
		} else {
			// decodeFile gives null both when the file is absent and when it is not a plain image,
			// and that null sends the path to the encrypted reader.
			bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap == null) {
				//decode from encrypt file
				StorageFileReader reader = SimpleStorage.getStorage();
				SimpleStorage.updateConfiguration(new StorageConfig().setEncryptContent("<ENCRYPTION_KEY>", "<ENCRYPTION_IV>").build());

				// A null result here leaves bitmap null, which is still passed to the cache below
				// as an empty reference.
				byte[] data = reader.readFile(filePath);

				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		}

		addBitmapToMemoryCache(key, bitmap);//进行内存缓存，避免重复进行IO操作

		return bitmap;
	}

	/**
	 * createDrawable
	 *
	 * @param key image key looked up in the theme dictionary of {@link ThemeManager}, e.g. "kb_bg"
	 * @return Drawable. If error, return null
	 */
	public Drawable create(String key) {
		// mDrawableCache is shared with createNinePatch under the same keys, so whichever of the
		// two builds a key first decides the drawable both return for it.
		Drawable drawable = getDrawableFromMemCache(key);
		if (drawable == null) {

			// createBitmap checks the bitmap cache before any file is read. A null bitmap still
			// yields a BitmapDrawable, which is cached.
			Bitmap bitmap = createBitmap(key);
			drawable = createSuitableDrawable(bitmap, key, mContext);

			addDrawableToMemoryCache(key, drawable);
		}
		return drawable;
	}

	/**
	 * create a drawable which may have particle effect
	 */
	public Drawable createSuitableDrawable(Bitmap bitmap, String keyStr, Context ctx){
		String bgFxName = ThemeManager.INSTANCE.getBgEffectName();
		// Only kb_bg, with a named effect whose file exists, gets a ParticleEffectDrawable; it is
		// given the effect file path and the effect directory with a trailing separator. Every
		// other case gets a plain BitmapDrawable.
		if (keyStr.equals("kb_bg") && !TextUtils.isEmpty(bgFxName))
		{   //如果有粒子特效
			File bgFxFile = new File(ThemePaths.getBgFxDir() + File.separator + bgFxName);

			if (bgFxFile.exists())
			{
				return new ParticleEffectDrawable(ctx.getResources(), bitmap, ThemePaths.getBgFxDir() + File.separator + bgFxName,
						ThemePaths.getBgFxDir() + File.separator, false, ctx);
			}
			else
				return new BitmapDrawable(null, bitmap);
		}
		else
			return new BitmapDrawable(null, bitmap);
	}

	/**
	 * createDrawable
	 *
	 * @param key image key looked up in the theme dictionary of {@link ThemeManager}, e.g. "kb_bg"
	 * @return Drawable. If error, return null
	 */
	private Drawable createNinePatch(String key) {
		Drawable drawable = getDrawableFromMemCache(key);
		if (drawable == null) {
			drawable = createNinePatchFromFile(key);
		}
		return drawable;
	}

	private Drawable createNinePatchFromFile(String key) {
		Drawable drawable = null;

		String filePath = ThemeManager.INSTANCE.getDictValue(key);
		filePath = Constant.portraitDir + filePath;

		try {
			// The asset branch loads straight from assets and leaves the bitmap cache alone. The
			// file branch goes through createNinePatchBitmap, which uses and fills that cache.
			if (Constant.isVariantTheme && !Constant.isDarkTheme) {
				Bitmap bitmap = BitmapLoader.loadAsset(mContext, filePath);
				drawable = BitmapLoader.toDrawable(mContext, bitmap);
			} else {
				Bitmap bitmap = createNinePatchBitmap(key);
				drawable = BitmapLoader.toDrawable(mContext, bitmap);
			}
		} catch (Exception e) {
			FkLog.error("e: " + e.getLocalizedMessage());
		}
		// Unlike create, a failed load is not cached, so the next call tries again.
		if (drawable == null)
			return null;
		addDrawableToMemoryCache(key, drawable);//避免重复IO
		return drawable;
	}

	/**
	 * createUniqNinePatch 每次调用都会生成新的Drawable对象，避免由于共享同一个Drawable对象导致无法设置不同状态的背景
	 */
	public Drawable createUniqNinePatch(String key) {
		// Only the Drawable wrapper is new; the bitmap comes from the shared cache when present,
		// so several wrappers can hold the same Bitmap object.
		Bitmap bitmap = createNinePatchBitmap(key);
		Drawable drawable = null;
		try {
			drawable = BitmapLoader.toDrawable(mContext, bitmap);
		} catch (Exception e) {
			FkLog.error(e.getLocalizedMessage());
		}
		return drawable;
	}

	private Bitmap createNinePatchBitmap(String key) {
		// This bitmap cache is the same one createBitmap uses, so a key loaded first by either
		// path keeps that bitmap for both.
		Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap == null) {
			bitmap = createNinePatchBitmapFromFile(key);
		}

		return bitmap;
	}

	private Bitmap createNinePatchBitmapFromFile(String key) {
		Bitmap bitmap = null;
		String filePath = ThemeManager.INSTANCE.getDictValue(key);
		filePath = Constant.portraitDir + filePath;
		try {
			if (Constant.isVariantTheme && !Constant.isDarkTheme) {
				bitmap = BitmapLoader.loadAsset(mContext, filePath);
			} else {
				bitmap = BitmapLoader.loadBitmap(filePath);
			}
		} catch (Exception e) {
			FkLog.error("e: " + e.getLocalizedMessage());
		}
		// A failed load is not cached here, in contrast to createBitmapFromFile.
		if (bitmap == null)
			return null;
		addBitmapToMemoryCache(key, bitmap);//避免重复IO
		return bitmap;
	}

	/**
	 * 直接从文件系统读取图片，不考虑内存缓存
	 */
	private Drawable createFromFile(String key) {
		// createBitmapFromFile reads the file even when a cached bitmap exists. It still offers
		// its result to the cache, where any live entry wins.
		Bitmap bitmap = createBitmapFromFile(key);
		return new BitmapDrawable(null, bitmap);
	}

	/**
	 * createStateListDrawable
	 *
	 * @param pressFileName png image file name when apply a pressed event
	 * @param normalFile    png image file name when apply a normal event
	 * @return StateListDrawable. If error, return an empty StateListDrawable
	 */
	public StateListDrawable createStateListDrawable(String pressFileName,
													 String normalFile) {
		StateListDrawable sld;

		// Either name null gives an empty state list that draws nothing and is not cached.
		if (pressFileName == null || normalFile == null) {
			sld = new StateListDrawable();
		} else {
			String key = pressFileName + PN + normalFile;
			sld = getStateListDrawableFromMemCache(key);
			if (sld == null) {
				sld = new StateListDrawable();
				// The pressed entry must precede the empty state set, because a StateListDrawable
				// uses the first set that matches and the empty set matches every state.
				sld.addState(new int[]{android.R.attr.state_pressed},
						create(pressFileName));
				sld.addState(new int[]{}, create(normalFile));

				// The cached instance goes to every later caller with the same pair.
				// createStateListNinePatchDrawable and createForImageView build the same keys, so
				// the first builder fixes which kind of drawable all three return.
				addStateListDrawableToMemoryCache(key, sld);//避免重复IO
			}
		}

		return sld;
	}
	
	/**
	 * createStateListNinePatchDrawable
	 *
	 * @param pressFileName png image file name when apply a pressed event
	 * @param normalFile    png image file name when apply a normal event
	 * @return StateListDrawable. If error, return an empty StateListDrawable
	 */
	public StateListDrawable createStateListNinePatchDrawable(String pressFileName,
			String normalFile) {
		StateListDrawable sld;

		if (pressFileName == null || normalFile == null) {
			sld = new StateListDrawable();
		} else {
			String key = pressFileName + PN + normalFile;
			// Same key format and cache as createStateListDrawable, so a list built there under
			// this key is returned here unchanged.
			sld = getStateListDrawableFromMemCache(key);
			if (sld == null) {
				sld = new StateListDrawable();
				sld.addState(new int[] { android.R.attr.state_pressed },
						createNinePatch(pressFileName));
				sld.addState(new int[] {}, createNinePatch(normalFile));

				addStateListDrawableToMemoryCache(key, sld);//避免重复IO
			}
		}

		return sld;
	}

	/**
	 * createForImageView 设置state_pressed和其他状态下的不同图片
	 */
	public void createForImageView(ImageView imageView, String pressedImage, String normalImage) {
		// A null name returns early and leaves the view's current image as it was.
		if (pressedImage == null || normalImage == null)
			return;

		String key = pressedImage + PN + normalImage;
		StateListDrawable sld = getStateListDrawableFromMemCache(key);
		if (sld != null) {//避免重复SetImageDrawable
			imageView.setImageDrawable(sld);
			return;
		}

		StateListDrawable stateListDrawable = new StateListDrawable();
		// state_pressed
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
				create(pressedImage));
		// default
		stateListDrawable.addState(new int[]{},
				create(normalImage));

		addStateListDrawableToMemoryCache(key, stateListDrawable);

		imageView.setImageDrawable(stateListDrawable);
	}

	/**
	 * createForButtonFromFile
	 */
	public void createForButtonFromFile(Button btn, String pressedImage, String normalImage) {
		// Builds fresh drawables straight from the files each call, with no state-list caching, so
		// every button gets its own instance.
		StateListDrawable stateListDrawable = new StateListDrawable();
		// state_pressed
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
				createFromFile(pressedImage));
		// default
		stateListDrawable.addState(new int[]{},
				createFromFile(normalImage));

		setBackgroundDrawable(btn, stateListDrawable);
	}

	/**
	 * createForRadioButton
	 */
	public void createForRadioButtonFromFile(RadioButton btn, String checkedImage, String uncheckedImage) {
		// Entries are matched in order, so any pressed or checked state shows checkedImage and
		// only the idle unchecked state shows uncheckedImage. Each entry gets its own Drawable
		// from createUniqNinePatch.
		StateListDrawable stateListDrawable = new StateListDrawable();
		// state_checked and state_pressed
		stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed},
				createUniqNinePatch(checkedImage));
		// state_pressed
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
				createUniqNinePatch(checkedImage));
		// state_checked
		stateListDrawable.addState(new int[]{android.R.attr.state_checked},
				createUniqNinePatch(checkedImage));
		// default
		stateListDrawable.addState(new int[]{},
				createUniqNinePatch(uncheckedImage));

		setBackgroundDrawable(btn, stateListDrawable);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(View view, Drawable d) {
		// A null view or drawable leaves the background unchanged.
		if (view == null || d == null)
			return;
		// setBackground exists only from Jelly Bean on, so older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(d);
		} else {
			view.setBackground(d);
		}
	}
}
