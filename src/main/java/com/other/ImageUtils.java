/*
 * Reads images with ImageIO and writes them as JPEG, either to a stream or to a byte array.
 * recompressJpeg chains toJpegBytes and readImage to return the image as it looks after JPEG
 * compression at the given quality. The byte-array variants wrap checked IOExceptions in
 * RuntimeExceptions.
 */
package com.other;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Utility methods for images.
 * 
 */
public class ImageUtils {
	static {
		ImageIO.setUseCache(false); // avoid caching files on disk
	}

	public static BufferedImage readImage(InputStream in) throws IOException {
		// ImageIO.read returns null when no reader recognizes the data, so that case is turned
		// into an IOException.
		BufferedImage i = ImageIO.read(in);
		if (i==null)
			throw new IOException("Read fails");
		return i;
	}

	public static BufferedImage readImage(byte[] data) {
		try {
			return readImage(new ByteArrayInputStream(data));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void writeJpeg (BufferedImage bim, float quality, OutputStream os) throws IOException {
		Iterator writers = ImageIO.getImageWritersBySuffix("jpeg");
		if (!writers.hasNext()) {
			throw new IllegalStateException("No writers found");
		}
		// The first writer registered for the "jpeg" suffix is used.
		ImageWriter writer = (ImageWriter) writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(os);
		writer.setOutput(ios);
		ImageWriteParam param = writer.getDefaultWriteParam ();
		// A negative quality, such as -1, keeps the writer's default compression. Any other value
		// is set explicitly, and ImageIO expects it in the range 0.0 to 1.0.
		if (quality >= 0.0f) {
			param.setCompressionMode (ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality (quality);
		}
		try {
			writer.write (null, new IIOImage (bim, null, null), param);
		} finally {
			// Runs even when writing fails, so the image stream is closed and the writer released.
			ios.close();
			writer.dispose();
		}
	}

	public static byte[] toJpegBytes(BufferedImage bim, float quality) {
		try {
			// 50000 bytes is only the initial capacity; the buffer grows as needed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream (50000);
			writeJpeg(bim, quality, baos);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static BufferedImage recompressJpeg(BufferedImage bim, float quality) {
		return readImage(toJpegBytes(bim, quality));
	}
	
	public static void flush (BufferedImage src) {
		try {
			if (src!=null)
				src.flush();
		} catch (NullPointerException e) {
			// a NullPointerException from flush is ignored
		}
	}
}
