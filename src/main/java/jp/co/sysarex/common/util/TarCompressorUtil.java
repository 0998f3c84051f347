/*
 * Packs a list of files into a gzip-compressed tar archive and unpacks such an archive into a
 * directory. Each FileEntry pairs a file on disk with the name it takes inside the archive.
 * createTarGz passes each regular file in the list to addFileToTar. Its streams are nested file,
 * gzip, tar, so closing them in reverse order finishes the tar data and then the gzip trailer.
 * extractTarGz unwinds the same layers and rebuilds each entry under the output directory.
 */
package jp.co.sysarex.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class TarCompressorUtil {
	/**
	 * relativePath becomes the entry name, and on extraction the path under the output directory,
	 * so "device/x" lands at outputDir/device/x.
	 */
	public static class FileEntry {
		private final Path absolutePath;
		private final String relativePath;

		public FileEntry(Path absolutePath, String relativePath) {
			this.absolutePath = absolutePath;
			this.relativePath = relativePath;
		}

		public Path getAbsolutePath() {
			return absolutePath;
		}

		public String getRelativePath() {
			return relativePath;
		}
	}

	public static void main(String[] args) throws IOException {
		List<FileEntry> filesToCompress = List.of(
								new FileEntry(Paths.get("C://mnt/XCCDATA_SC/data/device/771fdad3-fb05-4fca-81e2-4a5de4231e26"), "device/771fdad3-fb05-4fca-81e2-4a5de4231e26"),
								new FileEntry(Paths.get("C://mnt/XCCDATA_SC/data/device/1467747c-a7d9-42dc-82bb-66fb8833890a"), "device/1467747c-a7d9-42dc-82bb-66fb8833890a"),
								new FileEntry(Paths.get("C://mnt/XCCDATA_SC/data/forward/8e711de4-56a0-42a0-9215-298f4570e9d1"), "forward/8e711de4-56a0-42a0-9215-298f4570e9d1"),
								new FileEntry(Paths.get("C://mnt/XCCDATA_SC/data/tag/7c107f71-11ef-4702-aa3b-3344f357cfa5"), "tag/7c107f71-11ef-4702-aa3b-3344f357cfa5")
		);

		Path outputTarFile = Paths.get("C://mnt/XCCDATA_SC/system/setting/export/output.tar.gz");

		createTarGz(filesToCompress, outputTarFile);

		Path extractDir = Paths.get("extracted");
		extractTarGz(outputTarFile, extractDir);
	}

	public static void createTarGz(List<FileEntry> filesToCompress, Path outputTarFile) throws IOException {
		try (OutputStream fileOut = Files.newOutputStream(outputTarFile);
			 GZIPOutputStream gzipOut = new GZIPOutputStream(fileOut);
			 TarArchiveOutputStream tarOut = new TarArchiveOutputStream(gzipOut)) {

			// 長いパスに対応するための設定
			tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);

			for (FileEntry fileEntry : filesToCompress) {
				// Directories and missing paths are skipped silently, so the archive can hold
				// fewer entries than the list.
				if (Files.isRegularFile(fileEntry.getAbsolutePath())) {
					addFileToTar(tarOut, fileEntry.getAbsolutePath(), fileEntry.getRelativePath());
				}
			}
		}
	}

	public static void addFileToTar(TarArchiveOutputStream tarOut, Path absoluteFilePath, String relativeFilePath) throws IOException {
		File file = absoluteFilePath.toFile();
		// The entry takes its size and modification time from the file on disk but its name from
		// the given relative path.
		TarArchiveEntry entry = new TarArchiveEntry(file, relativeFilePath);
		// The bytes written before closeArchiveEntry must add up to the size recorded here, so the
		// file must not change during the copy.
		tarOut.putArchiveEntry(entry);

		try (InputStream fileIn = Files.newInputStream(absoluteFilePath)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fileIn.read(buffer)) != -1) {
				tarOut.write(buffer, 0, length);
			}
		}

		tarOut.closeArchiveEntry();
	}

	public static void extractTarGz(Path tarFile, Path outputDir) throws IOException {
		if (!Files.exists(outputDir)) {
			Files.createDirectories(outputDir);
		}

		try (InputStream fileIn = Files.newInputStream(tarFile);
			 GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
			 TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {

			TarArchiveEntry entry;
			while ((entry = tarIn.getNextTarEntry()) != null) {
				// normalize collapses "..", so a name like "../x" resolves outside outputDir and
				// fails the startsWith check below.
				Path entryPath = outputDir.resolve(entry.getName()).normalize();

				// 展開先ディレクトリの外を指すエントリは展開しない
				if (!entryPath.startsWith(outputDir.normalize())) {
					continue;
				}

				if (entry.isDirectory()) {
					Files.createDirectories(entryPath);
				} else {
					// Entries may arrive without their directory entries, so parent directories
					// are made on demand.
					if (!Files.exists(entryPath.getParent())) {
						Files.createDirectories(entryPath.getParent());
					}

					// Default options truncate an existing file, so a duplicate name keeps the
					// last entry's content.
					try (OutputStream out = Files.newOutputStream(entryPath)) {
						byte[] buffer = new byte[1024];
						int length;
						// read returns -1 at the end of the current entry, not of the archive, so
						// this loop copies exactly one entry.
						while ((length = tarIn.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}
					}
				}
			}
		}
	}
}
