/*
 * Static file helpers for the cache layer: counting fixed-size units, overwriting a file with
 * bytes, reading an inclusive byte range in pieces, and listing a folder's children by name regex.
 * It also deletes one file, the files of one folder, or a whole tree. A failed delete of one entry
 * is ignored or only lowers a count.
 */
package com.peldatia.core.cache;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils(){}

    public static int countUnits(final File file, final long unitSize) throws Exception {
        if (unitSize <= 0) {
            throw new IllegalArgumentException("Invalid Unit Size(" + unitSize + ").");
        }
        long fileSize = file.length();
        // Ceiling division: 10 bytes in units of 4 give 2 plus a remainder, so 3. An empty or
        // missing file gives 0.
        boolean restExist = fileSize % unitSize != 0;
        int unitCount = (int)(fileSize / unitSize);
        if (restExist) {
            unitCount++;
        }
        return unitCount;
    }

    public static int deleteFiles(File[] listedFiles) {
        int deletedCount = 0;
        if (listedFiles != null && listedFiles.length > 0) {
            for (File f : listedFiles) {
                // Counts only regular files actually deleted. Directories are left, and null or
                // empty input gives 0.
                if (f.isFile() && f.delete()) {
                    deletedCount++;
                }
            }
        }
        return deletedCount;
    }

    /**
     * Writing data to cache disk
     *
     * @param file   the target file
     * @param value  the data to be written
     * @throws Exception
     */
    public static void writeBytes(final File file, final byte[] value) throws Exception {
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = null;
        try {
            // The stream truncates existing contents, so afterwards the file holds exactly value.
            // A failure on close is ignored.
            fos = new FileOutputStream(file);
            fos.write(value);
            fos.flush();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch(IOException ignore) {}
            }
        }
    }

    public static byte[] readBytes(final File file, final long start, long end, final int readUnitSize) throws Exception {
        // The range is inclusive, and an end below start is raised to start, so at least one byte
        // is allocated. For example, start 0 and end 9 give size 10.
        if(end < start) end = start;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            final int size = (int) (end - start + 1);
            byte[] bytes = new byte[size];
            Arrays.fill(bytes, (byte)0);
            int readSize = 0;

            // A readUnitSize of 0 or less reads the whole range in one call.
            int unitSize = (readUnitSize>0) ? Math.min(size, readUnitSize) : size;

            randomAccessFile.seek(start);
            // Each pass fills unitSize bytes at offset readSize. Example: size 10 with unit 4
            // reads at offsets 0, 4 and 8 with lengths 4, 4 and 2, then diff is 0 and the loop
            // stops. If end of file comes first, read gives -1 and the tail stays 0.
            while (randomAccessFile.read(bytes, readSize, unitSize) != -1) {
                // bytes still left after this read
                int diff = size - readSize - unitSize;
                if (diff <= 0) {
                    break;
                }
                readSize += unitSize;
                unitSize = Math.min(diff, unitSize);
            }
            return bytes;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignore) {}
            }
        }
    }

    public static File[] listFilesMatching(File rootDirectory, String matchingRegex) {
        if (!rootDirectory.exists() || !rootDirectory.isDirectory()) {
            return null;
        }
        // An invalid regex throws PatternSyntaxException.
        final Pattern p = Pattern.compile(matchingRegex);
        File[] fileList = rootDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                Matcher m = p.matcher(pathname.getName());
                // matches needs the whole name to fit, so a.* accepts abc but not xabc.
                return m.matches();
            }
        });
        return fileList;
    }

    /**
     * 파일 유무 판별 메소드
     */
    public static boolean exists(File targetFile) {
        return targetFile != null && targetFile.exists();
    }

    /**
     * 지정한 파일이 있을 경우 삭제
     */
    public static void deleteIfExists(File targetFile) {
        if (targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * 지정한 디렉토리 내부의 모든 파일을 삭제함
     */
    public static int deleteFilesIn(File targetDir) {
        // listFiles gives null for a missing folder, which deleteFiles counts as 0. Subfolders are
        // not entered.
        File[] listedFiles = targetDir.listFiles();
        return FileUtils.deleteFiles(listedFiles);
    }

    public static boolean deleteRecursively(File directory) {
        if (!directory.exists()) {
            return false;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
        // The result reflects only this folder's own delete, which fails while any child remains.
        return directory.delete();
    }
}
