package com.brimevex.alh.zip;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class CompressUtil {

	/**
	 * Total unpacked size of the zip's entries, in bytes.
	 */
	public static long getSize(String zipPath) throws ZipException {
		long size = 0;
		for (Object header : new ZipFile(zipPath).getFileHeaders()) {
			size += ((FileHeader) header).getUncompressedSize();
		}
		return size;
	}
}
