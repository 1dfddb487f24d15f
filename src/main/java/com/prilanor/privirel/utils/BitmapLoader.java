/*
 * Loads images from app assets or file paths and turns them into drawables, treating a one-pixel
 * border of black markers as nine-patch data. Each loader hands its stream to decodeNinePatch,
 * which decodes the image and derives a chunk from the border. When the chunk is valid, it crops
 * the border off and attaches the chunk to the bitmap. toDrawable builds a nine-patch drawable
 * when a chunk is attached, reading padding back from the offsets the builder wrote.
 */
package com.prilanor.privirel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.utils.Storage.SimpleStorage;
import com.prilanor.privirel.utils.Storage.StorageConfig;
import com.prilanor.privirel.utils.Storage.StorageFileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapLoader {

	/**
	 * Any failure while opening or decoding is logged and yields null, and the stream is closed in
	 * every case.
	 */
	public static Bitmap loadAsset(Context context, String filename) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			AssetManager asset = context.getAssets();
			inputStream = asset.open(filename);
			bitmap = decodeNinePatch(inputStream);
		} catch (Exception e) {
			FkLog.error("e: " + e.getLocalizedMessage());
		} finally {
			StreamUtils.closeQuietly(inputStream);
		}
		return bitmap;
	}

	/**
	 * If the plain file opens but does not decode, the same path is read through the storage
	 * reader and decoded from those bytes. A path that cannot be opened as a plain file throws
	 * before that fallback, so the method returns null.
	 */
	public static Bitmap loadBitmap(String filename) {

		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = new FileInputStream(filename);
			bitmap = decodeNinePatch(inputStream);

			// fall back to the encrypted storage copy
			if (bitmap == null) {
				StorageFileReader sf = SimpleStorage.getStorage();
				SimpleStorage.updateConfiguration(new StorageConfig()
						.setEncryptContent("YOUR_STORAGE_KEY", "YOUR_STORAGE_IV_").build());
				byte[] fileBytes = sf.readFile(filename);
				ByteArrayInputStream bis = new ByteArrayInputStream(fileBytes);
				bitmap = decodeNinePatch(bis);
			}
		} catch (Exception e) {
			FkLog.error("e: " + e.getLocalizedMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					FkLog.error("e: " + e.getLocalizedMessage());
				}
			}
		}
		return bitmap;
	}

	public static Bitmap decodeNinePatch(InputStream inputStream) {
		Bitmap bitmap;
		// An undecodable stream gives null here, so chunk building throws, the error is logged and
		// chunk stays empty.
		bitmap = BitmapFactory.decodeStream(inputStream);
		byte[] chunk = new byte[0];
		try {
			chunk = buildNinePatchChunk(bitmap);
		} catch (Exception e) {
			FkLog.error("e: " + e.getLocalizedMessage());
		}
		if (NinePatch.isNinePatchChunk(chunk)) {
			// Cut the one-pixel marker border from every side; div and padding offsets were
			// counted from the first interior pixel, so they already fit the cropped image.
			bitmap = BitmapUtils.cropBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);
			if (bitmap == null) {
				return null;
			} else {
				try {
					// Store the chunk in the bitmap's private field so that getNinePatchChunk,
					// used by toDrawable, returns it. If this fails, the cropped bitmap comes back
					// without a chunk.
					Field f = bitmap.getClass().getDeclaredField("mNinePatchChunk");
					f.setAccessible(true);
					f.set(bitmap, chunk);
				} catch (Exception e) {
					FkLog.error("e: " + e.getLocalizedMessage());
				}
			}
		}
		return bitmap;
	}

	/**
	 * A null bitmap gives null. Without a chunk the bitmap becomes a plain drawable built with no
	 * resources; with one it becomes a nine-patch drawable padded from that chunk.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		Drawable drawable = null;
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk == null) {
				drawable = new BitmapDrawable(null, bitmap);
			} else {
				Rect paddingRect = new Rect();
				readPadding(bitmap.getNinePatchChunk(), paddingRect);
				Resources resources = context.getResources();
				drawable = new NinePatchDrawable(resources, bitmap,
						bitmap.getNinePatchChunk(), paddingRect, null);
			}
		}
		return drawable;
	}

	/**
	 * Reads left, right, top and bottom padding from header bytes 12 to 27, where fillChunkPadding
	 * writes them.
	 */
	private static void readPadding(byte[] chunk, Rect padding) {
		padding.left = readIntLE(chunk, 12);
		padding.right = readIntLE(chunk, 16);
		padding.top = readIntLE(chunk, 20);
		padding.bottom = readIntLE(chunk, 24);
	}

	/**
	 * Builds a 32-byte header followed by x divs, y divs and one color entry of 1 per region, all
	 * as little-endian ints. It throws for a bitmap narrower or shorter than three pixels.
	 */
	private static byte[] buildNinePatchChunk(Bitmap bitmap) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		boolean hasXPix1 = false;
		boolean hasXPix2 = false;
		boolean hasYPix1 = false;
		boolean hasYPix2 = false;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (int i = 0; i < 32; i++) {
			os.write(0); // chunk header, filled in below
		}
		int[] xDivs = new int[width - 2];
		BitmapUtils.getPixels(bitmap, xDivs, 0, width, 1, 0, width - 2, 1);
		// 0xff000000 is opaque black; a black first or last interior pixel means a stretch region
		// touches that edge.
		if (xDivs[0] == 0xff000000) {
			hasXPix1 = true;
		}
		if (xDivs[xDivs.length - 1] == 0xff000000) {
			hasXPix2 = true;
		}
		int lastX = 0;
		int numXDivs = 0;

		// Each change from the previous value, starting at 0, writes its index as a div. Example:
		// row 0,0,B,B,0,0 writes 2 and 4, giving 3 regions. Row 0,0,0,0,B,B writes 4 and then 6
		// below, and the black last pixel leaves 2 regions.
		for (int i = 0; i < xDivs.length; i++) {
			if (lastX != xDivs[i]) {
				numXDivs++; // a color change marks a div boundary
				writeIntStream(os, i);
				lastX = xDivs[i];
			}
		}
		if (hasXPix2) {
			numXDivs++;
			writeIntStream(os, xDivs.length); // close the last stretch region
		}
		int numXRegions = numXDivs + 1;
		if (hasXPix1) {
			numXRegions--;
		}
		if (hasXPix2) {
			numXRegions--;
		}
		int[] yDivs = new int[height - 2];
		BitmapUtils.getPixels(bitmap, yDivs, 0, 1, 0, 1, 1, height - 2);
		if (yDivs[0] == 0xff000000) {
			hasYPix1 = true;
		}
		if (yDivs[yDivs.length - 1] == 0xff000000) {
			hasYPix2 = true;
		}
		int lastY = 0;
		int numYDivs = 0;
		for (int i = 0; i < yDivs.length; i++) {
			if (lastY != yDivs[i]) {
				numYDivs++; // a color change marks a div boundary
				writeIntStream(os, i);
				lastY = yDivs[i];
			}
		}
		if (hasYPix2) {
			numYDivs++;
			writeIntStream(os, yDivs.length); // close the last stretch region
		}
		int numYRegions = numYDivs + 1;
		if (hasYPix1) {
			numYRegions--;
		}
		if (hasYPix2) {
			numYRegions--;
		}
		int numColors = numXRegions * numYRegions;
		for (int i = 0; i < numColors; i++) {
			writeIntStream(os, 1);
		}

		// Header byte 0 is set to 1 and bytes 1 to 3 take the counts, each truncated to one byte.
		byte[] chunk = os.toByteArray();
		chunk[0] = 1;
		chunk[1] = (byte) numXDivs;
		chunk[2] = (byte) numYDivs;
		chunk[3] = (byte) numColors;
		fillChunkPadding(bitmap, chunk);
		return chunk;
	}

	private static void writeIntStream(OutputStream os, int data) throws IOException {
		os.write((data >> 0) & 0xff);
		os.write((data >> 8) & 0xff);
		os.write((data >> 16) & 0xff);
		os.write((data >> 24) & 0xff);
	}

	/**
	 * The first black marker in the bottom row or right column gives the left or top inset, and
	 * the last marker gives the right or bottom inset. Example: 10 pixels with markers at 2 to 6
	 * store left 2 and right 3. With no marker, the header zeros stay.
	 */
	private static void fillChunkPadding(Bitmap bitmap, byte[] chunk) {
		int[] bottom = new int[bitmap.getWidth() - 2];
		BitmapUtils.getPixels(bitmap, bottom, 0, bottom.length, 1, bitmap.getHeight() - 1,
				bottom.length, 1);
		for (int i = 0; i < bottom.length; i++) {
			if (0xff000000 == bottom[i]) {
				writeIntLE(chunk, 12, i);
				break;
			}
		}
		for (int i = bottom.length - 1; i >= 0; i--) {
			if (0xff000000 == bottom[i]) {
				// For a last marker at i in a row of length n this stores n - i - 1.
				writeIntLE(chunk, 16, bottom.length - i - 1);
				break;
			}
		}
		int[] right = new int[bitmap.getHeight() - 2];
		BitmapUtils.getPixels(bitmap, right, 0, 1, bitmap.getWidth() - 1, 1, 1, right.length);
		for (int i = 0; i < right.length; i++) {
			if (0xff000000 == right[i]) {
				writeIntLE(chunk, 20, i);
				break;
			}
		}
		for (int i = right.length - 1; i >= 0; i--) {
			if (0xff000000 == right[i]) {
				writeIntLE(chunk, 24, right.length - i - 1);
				break;
			}
		}
	}

	private static void writeIntLE(byte[] buffer, int offset, int val) {
		buffer[offset] = (byte) val;
		buffer[offset + 1] = (byte) (val >> 8);
		buffer[offset + 2] = (byte) (val >> 16);
		buffer[offset + 3] = (byte) (val >> 24);
	}

	/**
	 * The top byte needs no mask because shifting it left by 24 drops its sign-extended bits.
	 */
	private static int readIntLE(byte[] buffer, int offset) {
		return (buffer[offset] & 0xff)
				| ((buffer[offset + 1] & 0xff)
				<< 8)
				| ((buffer[offset + 2] & 0xff)
				<< 16)
				| (buffer[offset + 3]
				<< 24);
	}
}
