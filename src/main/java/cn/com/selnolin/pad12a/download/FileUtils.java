/*
 * Resolves names against the external storage root and then checks, creates, deletes or fills
 * files there. Every public method goes through getFile, so a name may be relative or already
 * start with the storage path. write2SDFromInput creates the folder first, then streams the input
 * into the file and returns null on any failure.
 */
package cn.com.selnolin.pad12a.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储(SD卡)上的文件操作。文件名相对于外部存储根目录，也可以是其下的完整路径。
 */
public class FileUtils {

	private File getFile(String fileName) {
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		// The test is a plain text prefix check: "music/a.mp3" becomes root/music/a.mp3, while a
		// name that already starts with the root path is used as it is.
		return fileName.startsWith(sdPath) ? new File(fileName) : new File(sdPath, fileName);
	}

	public boolean isFileExist(String fileName) {
		return getFile(fileName).exists();
	}

	/**
	 * 创建目录，返回目录路径；创建失败返回 null
	 */
	public String createSDDir(String dirName) {
		File dir = getFile(dirName);
		// mkdirs returns false when the folder already exists, so isDirectory accepts an existing
		// folder; null is returned only if the path cannot be made or is a regular file.
		if (dir.mkdirs() || dir.isDirectory()) {
			return dir.getPath();
		}
		return null;
	}

	public boolean deleteFile(String fileName) {
		return getFile(fileName).delete();
	}

	/**
	 * 将输入流写入 path 目录下的 fileName，返回写好的文件；失败返回 null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		if (createSDDir(path) == null) {
			return null;
		}
		// path and fileName are joined as plain text, so path needs its own trailing separator:
		// "img/" + "a.jpg" gives img/a.jpg, but "img" + "a.jpg" gives imga.jpg.
		File file = getFile(path + fileName);
		try {
			OutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
			} finally {
				// The output is closed even when a read fails; the input stream is not closed here
				// and stays the caller's.
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
