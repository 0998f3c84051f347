/*
 * Turns Serializable objects into bytes with Java serialization and stores them in a file or in
 * one line of Base64 over gzip. Plain strings are compressed separately with Deflate into Base64.
 * writeObject pairs with readObject, toString with toObject through gzipCompress and
 * gzipDecompress, and getComplessString with getDeComplessString, and each reader takes only its
 * writer's format. On failure writeObject logs and rethrows and readObject logs and returns null.
 * toString and toObject throw, while the Deflate string methods log and return null.
 */
package jp.co.sysarex.common.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import jp.co.sysarex.common.log.XCLog;

public class ObjectUtil {

	public static void writeObject(File file, Serializable target) throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] byteArray = null;

		baos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(baos);
		// Serializing to memory first means a NotSerializableException is thrown before the file
		// is opened, leaving an existing file untouched.
		oos.writeObject(target);

		byteArray = baos.toByteArray();
		oos.close(); baos.close();
		oos = null; baos = null;

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// Opening truncates any existing file, which then holds only the new bytes.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
			bos.flush();
			fos.flush();
		} catch (Exception ex) {
			XCLog.fwerror(ex);
			throw ex;
		} finally {
			if (bos != null) bos.close();
			if (fos != null) fos.close();
		}

	}
	/**
	 * After logging, returns null for a missing or unreadable file or an unloadable class, which
	 * callers cannot tell apart from a stored null.
	 */
	public static Object readObject(File file) throws IOException {
		FileInputStream fis = null;
		Object resultObject = null;

		try {
			fis = new FileInputStream(file);
			ObjectInputStream getObject = new ObjectInputStream(fis);
			resultObject =getObject.readObject();
		} catch (Exception e) {
			XCLog.fwerror(e);
			return resultObject;
		} finally {
			if (fis != null) fis.close();
		}

		return resultObject;
	}

	public static String toString(Serializable target) throws IOException {

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] byteArray = null;
		byte[] zip_byteArray = null;
		String dataString = null;

		baos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(baos);
		oos.writeObject(target);
		byteArray = baos.toByteArray();
		oos.close(); baos.close();
		oos = null; baos = null;

		zip_byteArray = gzipCompress(byteArray);
		dataString = StringUtil.encodeBase64(zip_byteArray);

		// Removes any CR or LF the encoder inserts so the result is one unbroken Base64 line.
		dataString = dataString.replace("\n", "");
		dataString = dataString.replace("\r", "");

		byteArray = null; zip_byteArray = null;

		return dataString;
	}
	public static Object toObject(String serializableText) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = null;
		ObjectInputStream getObject = null;
		byte[] byteArray = null;
		byte[] resultArray = null;

		// The bytes must start with a gzip header, or GZIPInputStream throws a ZipException. They
		// must also hold a serialized object of a loadable class, or a ClassNotFoundException
		// follows.
		byteArray = StringUtil.decodeBase64(serializableText);
		resultArray = gzipDecompress(byteArray);

		bais = new ByteArrayInputStream(resultArray);
		getObject = new ObjectInputStream(bais);

		Object resultObject = getObject.readObject();
		getObject.close();
		bais.close();
		getObject = null; bais = null;

		return resultObject;
	}

	public static byte[] gzipCompress(byte[] byteArray) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = null;
		GZIPOutputStream gzipOutputStream = null;
		byte[] resultArray = null;

		byteArrayOutputStream = new ByteArrayOutputStream();
		gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
		gzipOutputStream.write(byteArray, 0, byteArray.length);
		gzipOutputStream.flush();
		// close writes the gzip trailer, so toByteArray must come after it or the data would be
		// cut short.
		gzipOutputStream.close();
		gzipOutputStream = null;

		resultArray = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		byteArrayOutputStream = null;

		return resultArray;
	}
	public static byte[] gzipDecompress(byte[] byteArray) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte[] resultArray = null;
		ByteArrayInputStream byteArrayInputStream = null;
		GZIPInputStream gzipInputStream = null;
		byte[] recvBuffer = null;
		int recvSize = 0;

		byteArrayOutputStream = new ByteArrayOutputStream();
		byteArrayInputStream = new ByteArrayInputStream(byteArray);
		gzipInputStream = new GZIPInputStream(byteArrayInputStream);
		// Inflated data is copied 1024 bytes at a time until read signals the end.
		recvBuffer = new byte[1024];
		while (true) {
			recvSize = gzipInputStream.read(recvBuffer, 0, recvBuffer.length);
			if (recvSize <= 0) {
				break;
			}
			byteArrayOutputStream.write(recvBuffer, 0, recvSize);
		}
		byteArrayOutputStream.flush();

		resultArray = byteArrayOutputStream.toByteArray();
		recvBuffer = null;
		byteArrayInputStream.close();
		gzipInputStream.close();
		byteArrayOutputStream.close();
		byteArrayInputStream = null;
		gzipInputStream = null;
		byteArrayOutputStream = null;


		return resultArray;
	}


	// 文字列をDeflate圧縮してBase64文字列にする
   public static String getComplessString(String value) {
      if(value == null) {
         return null;
      }
      try {
         // Both methods use UTF-8, so getDeComplessString returns the same text, non-ASCII
         // characters included.
         byte[] bytes = value.getBytes("UTF-8");
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         DeflaterOutputStream dout = new DeflaterOutputStream(bout);
         dout.write(bytes);
         // Closing finishes the deflater and writes its last block into bout, so the bytes are
         // complete before encoding.
         dout.close();
         String result = StringUtil.encodeBase64(bout.toByteArray());
         result = result.replace("\r", "");
         result = result.replace("\n", "");
         return result;
      }
      catch(Exception ex) {
      	XCLog.fwerror(ex);
      }
      return null;
   }

	// Base64文字列をデコードしてDeflate展開した文字列を返す
	public static String getDeComplessString(String value) {
      if(value == null) {
         return null;
      }
      // Invalid Base64 or data that is not Deflate is logged and yields null.
      try {
         byte[] bytes = StringUtil.decodeBase64(value);
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
         InflaterInputStream iin = new InflaterInputStream(bin);
         while(true) {
            byte[] buffer = new byte[1024];
            int readBytes = iin.read(buffer);
            // -1 marks the end of the inflated data; any shorter count is copied as read.
            if(readBytes == -1) {
               break;
            }
            bout.write(buffer, 0, readBytes);
         }
         iin.close();
         byte[] readBytes = bout.toByteArray();
         String readString = new String(readBytes, "UTF-8");
         return readString;
      } catch(Exception ex) {
      	XCLog.fwerror(ex);
      }
      return null;
   }


}
