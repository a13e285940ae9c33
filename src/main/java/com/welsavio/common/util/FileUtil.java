/*
 * Static helpers for file and stream work on local storage: reading files and streams into strings
 * or byte arrays, writing, appending and copying, deleting files and directory trees, zipping and
 * unzipping, MD5 hashing, and turning Android Uris into paths or streams. Most methods catch
 * exceptions, print the stack trace and report failure through a null, false or zero result; copy
 * instead declares Exception. Downloads are named in two steps: getTempFileName builds a name
 * ending in .tmp, and cutTheTailOfTheFile later renames the finished file to drop that suffix.
 * Trace log housekeeping (deleExpireFile, findTraceLogFile, rename) resolves paths under the SD
 * card path plus the trace log directory constant.
 */
package com.welsavio.common.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welsavio.common.base.DZZCApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * @ClassName: FileUtil
 * @Description: 文件工具类
 */
@SuppressLint("DefaultLocale")
public class FileUtil {


    /**
     * 向文件末尾追加字符串
     *
     * @param filename
     * @param result
     */
    public static void appendString(String filename, String result) {
        // An empty or null filename or text writes nothing. Otherwise getBytes encodes the text
        // with the platform default charset, and the bytes are added after any existing content,
        // creating the file if it is absent.
        if (isNull(filename) || isNull(result)) return;
        File f = new File(filename);
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(f, true);
            fos.write(result.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将字节流转换为音乐文件
     *
     * @param bytes
     * @param fileName
     * @return
     */
    public static String byte2AudioFile(byte[] bytes, String fileName) {
        FileOutputStream fileOutputStream;
        try {
            // Writes into the app's private internal files directory as fileName plus .mp3,
            // replacing any earlier file of that name. On success the bare fileName without .mp3
            // is returned, so callers must add the extension to open it; any failure returns null.
            fileOutputStream = DZZCApp.getInstance().openFileOutput(fileName + ".mp3", Context.MODE_PRIVATE);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            fileName = null;
            e.printStackTrace();
        }
        return fileName;
    }


    /**
     * Null-safe close that prints rather than throws on failure, so it can run in cleanup paths
     * such as getFilePath.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            // 用完即关闭
            if (cursor != null) {
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null-safe close; an IOException is printed and swallowed.
     */
    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same contract as closeInputStream, for output streams.
     */
    public static void closeOutStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies to end of stream, then closes both streams through their buffered wrappers, so the
     * caller gives up ownership of in and out. Closing the buffered output also flushes its last
     * partial buffer. A null argument returns at once without closing the other stream.
     */
    public static void copy(InputStream in, OutputStream out) throws Exception {
        if (null == in || null == out) {
            return;
        }

        final BufferedInputStream ins = new BufferedInputStream(in);
        final BufferedOutputStream os = new BufferedOutputStream(out);
        //每次报的字节数
        int size = getAvailableSize(ins);
        // getAvailableSize returns 1024 when data is available and 0 otherwise, so the buffer is
        // 1024 bytes in both cases.
        byte[] buffer = new byte[size > 0 ? size : 1024];
        int len = ins.read(buffer);
        while (len != -1) {
            os.write(buffer, 0, len);
            len = ins.read(buffer);
        }

        ins.close();
        os.close();
    }


    /**
     * Creates one directory level or one empty file. Returns false on an empty path, when the
     * entry already exists, when a parent directory is missing, or on an IOException.
     */
    public static boolean create(String filePath, boolean isDirectory) {
        if (TextUtil.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);
        if (isDirectory) {
            return f.mkdir();
        }
        try {
            return f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 去掉文件结尾的.Tmp标识
     *
     * @param path
     * @return
     */
    public static String cutTheTailOfTheFile(String path) {

        // Renames a finished download from name.tmp to name, the counterpart of getTempFileName.
        // For example /d/a.pdf.tmp becomes /d/a.pdf, and that new path is returned. A missing
        // file, a directory, a path without the .tmp ending or a failed rename all return the
        // input path unchanged.
        final File sourceFile = new File(path);
        // 去除.tmp的标识
        if (null != sourceFile && sourceFile.exists() && sourceFile.isFile()) {
            if (path.endsWith(".tmp")) {
                final String destFileName = path.substring(0,
                        path.lastIndexOf(".tmp"));// 目标文件路径
                final File destFile = new File(destFileName);
                if (sourceFile.renameTo(destFile)) {
                    return destFileName;
                }
            }
        }
        return path;
    }


    /**
     * 删除过期文件
     */
    public static void deleExpireFile(long expire) {
        // Deletes .log files in the trace log directory last modified more than expire
        // milliseconds before now; expire 86400000 removes logs untouched for over a day. A
        // missing directory yields a null array, so size stays zero and nothing runs.
        final long now = System.currentTimeMillis();
        final File[] files = getFiles4Filter(Utils.getSDCardPath()
                + Constant.TRACE_LOG_DIR, ".log");

        int size = 0;
        if (null != files) {
            size = files.length;
        }
        for (int i = 0; i < size; i++) {
            final File file = files[i];
            if (now - file.lastModified() > expire) {
                file.delete();
            }

        }
    }


    /**
     * Resolves path inside the app's internal files directory. An absent file counts as success
     * and returns true, unlike delete(String), which returns false then.
     */
    public static boolean delete(Context context, String path) {
        File file = new File(context.getFilesDir() + File.separator + path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * File.delete removes only files and empty directories; deleteFile handles a whole tree.
     */
    public static boolean delete(String path) {
        if (isNull(path)) return false;
        File f = new File(path);
        return f.delete();
    }

    public static void deleteDir(File file) {
        deleteFile(file);
    }

    /**
     * Same as deleteDir(File), except that an empty path does nothing.
     */
    public static void deleteDir(String path) {
        if (!isNull(path)) deleteFile(new File(path));
    }

    /**
     * Depth-first removal: children go before their parent because File.delete refuses a non-empty
     * directory. If listFiles returns null, as on an I/O error, the method returns without
     * deleting that directory itself. Failed deletes of single entries are ignored.
     */
    public static void deleteFile(File file) {
        if (null == file) {
            return;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (null == files) {
                    return;
                }
                int size = files.length;
                for (int i = 0; i < size; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Returns 1024 when available reports buffered bytes and the reported value (0) otherwise; it
     * never returns the actual count.
     */
    private static int getAvailableSize(InputStream in) throws IOException {
        if (in == null) return 0;

        int len = in.available();
        if (len > 0) {
            len = 1024;
        }

        return len;
    }

    /**
     * 生成文件的md5校验值
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        // Returns null when file is not a regular file, when the MD5 algorithm lookup fails or
        // when reading fails. The file is fed to the digest in 1024-byte chunks, so large files
        // are never held whole in memory.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 treats the digest as unsigned. The result is padded with leading zeros to 32
        // hex characters. For example, a digest starting 0x0f gives a string starting with "0f".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * A file scheme maps straight to the Uri's path. Any other scheme is queried through the app's
     * content resolver, and the string in column index 1 of the first row is taken as the path, so
     * the result depends on that provider's column order.
     */
    public static String getFilePath(Uri uri) {
        String filePath;
        if (uri.getScheme().equals("file")) {
            filePath = uri.getPath();
        } else {
            ContentResolver cr = DZZCApp.getInstance().getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            cursor.moveToFirst();
            filePath = cursor.getString(1);
            FileUtil.closeCursor(cursor);
        }
        return filePath;
    }

    /**
     * 得到文件的大小
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        // The size is the available count of a freshly opened stream. An empty path or a file that
        // cannot be opened gives 0.
        long fileSize = 0L;

        if (!TextUtil.isEmpty(filePath)) {

            try {
                final File sourceFile = new File(filePath);
                FileInputStream in = new FileInputStream(sourceFile);
                fileSize = in.available();
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        return fileSize;
    }

    /**
     * 得到指定路径下面的指定类型的文件
     *
     * @param filePath 文件路径
     * @param suffix   后缀名 例如： .txt
     * @return
     */
    public static File[] getFiles4Filter(String filePath, final String suffix) {
        // Returns null for an empty path or suffix, and also when filePath is not a readable
        // directory, since listFiles returns null then. Matching is a case-sensitive endsWith on
        // the name, so .log does not match .LOG, and directories whose names end with the suffix
        // are included.
        if (TextUtil.isEmpty(filePath)
                || TextUtil.isEmpty(suffix)
                ) {
            return null;
        }

        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.getName().endsWith(suffix)) {
                    return true;
                }
                return false;
            }
        };

        File dirs = new File(filePath);

        return dirs.listFiles(filter);
    }

    public static File getImageFile(String imageName) {
        // Plain concatenation: the constant must end with a separator for imageName to land inside
        // that directory.
        return new File(Constant.ANNOUNCEMENT_CAR_IMG + imageName);
    }

    public static InputStream getInputStream(Uri uri) {
        // Returns null if a file Uri names a missing file or the resolver cannot open the content;
        // the caller owns and must close any stream returned.
        InputStream in = null;
        try {
            if (uri.getScheme().equals("file")) {
                in = new FileInputStream(uri.getPath());
            } else {
                ContentResolver cr = DZZCApp.getInstance().getContentResolver();
                in = cr.openInputStream(uri);
            }
        } catch (FileNotFoundException ignored) {
        }
        return in;
    }

    public static long getLogFileSize(String path) {
        long logSize = 0;
        if (TextUtil.isEmpty(path)) {
            return logSize;
        }
        File file = new File(path);
        if (file.isFile()) {
            // Whole kilobytes rounded down: a 1500-byte file gives 1, and anything under 1024
            // bytes gives 0.
            logSize = file.length() / 1024;
        }

        return logSize;
    }

    public static String getTempFileName(String host, HttpResponse resp) {
        String fileName = host.substring(host.lastIndexOf('/') + 1);
        if (fileName == null || "".equals(fileName.trim()) || !fileName.contains(".")) {//如果获取不到文件名称
            Header header = resp.getFirstHeader("content-disposition");
            String value = header != null ? header.getValue() : null;
            if (!TextUtil.isEmpty(value)) {
                // 以filename匹配
                Pattern pattern = Pattern.compile(".*filename=(.*)");
                // The value is lower-cased before matching, so the chosen name is lower case. The
                // greedy leading .* makes group 1 everything after the last filename= to the end,
                // including any quotes or later parameters.
                Matcher matcher = pattern.matcher(value.toLowerCase());
                if (matcher.find()) {
                    // A header name is returned as it is, without the .tmp suffix. getBaseName
                    // strips directory parts, so docs/a.pdf gives a.pdf, and rejects empty, . and
                    // .. names.
                    String name = getBaseName(matcher.group(1));
                    if (name != null) {
                        return name;
                    }
                }
            }
            // A random UUID is used when neither the URL nor the header gives a usable name; it
            // still gets .tmp appended.
            fileName = UUID.randomUUID().toString();//默认取一个文件名
        }

        // 保存的临时文件名称
        return fileName + ".tmp";
    }

    /**
     * 查询文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean isExists(String file) {

        if (TextUtil.isEmpty(file)) {
            return false;
        }
        File sendFile = new File(file);
        return sendFile.exists();
    }

    /**
     * 是否存在日志文件
     *
     * @return
     */
    public static String findTraceLogFile() {
        // Looks only for the fixed trace log name inside the trace log directory and returns its
        // full path, or null if it is absent.
        String path = Utils.getSDCardPath() + Constant.TRACE_LOG_DIR + File.separator + Constant.TRACE_LOG;
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return null;
    }

    private static boolean isNull(String value) {
        return TextUtil.isEmpty(value);
    }

    private static String getBaseName(String name) {
        if (name == null) return null;
        // Cuts at whichever separator, forward slash or backslash, comes last; with neither, idx
        // is -1 and the whole name is kept.
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        if (TextUtil.isEmpty(base) || ".".equals(base.trim()) || "..".equals(base.trim())) {
            return null;
        }
        return base;
    }

    public static boolean mkDir(String path) {
        if (isNull(path)) return false;

        File f = new File(path);
        // An existing directory counts as success. mkdirs also creates missing parents, and
        // returns false if a regular file already sits at the path.
        if (f.isDirectory()) {
            return true;
        }
        return f.mkdirs();
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. Returns null for an empty name or
     * on any failure, including a missing file.
     */
    public static String readFile(String filename) {
        if (TextUtil.isEmpty(filename)) {
            return null;
        }
        String result = null;
        FileInputStream fis;
        try {
            File file = new File(filename);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = fis.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = fis.read(buffer);
            }
            fis.close();
            bos.flush();
            bos.close();
            result = bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same loop as readFile but returns raw bytes; an existing empty file gives an empty array,
     * not null.
     */
    public static byte[] readFileToByte(String filename) {
        if (TextUtil.isEmpty(filename)) {
            return null;
        }
        byte[] result = null;
        FileInputStream fis;
        try {
            File file = new File(filename);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = fis.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = fis.read(buffer);
            }
            fis.close();
            bos.flush();
            bos.close();
            result = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 从流中读取字符串
     *
     * @param in
     * @return
     */
    public static String readStream(InputStream in) {
        // Drains in to end of stream, closes it and decodes the bytes as UTF-8. If an IOException
        // is thrown, close is skipped and null is returned.
        if (in == null) return null;

        String result = null;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int len = in.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);

                len = in.read(buffer);

            }
            in.close();
            bos.flush();
            bos.close();
            result = bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重命名文件
     *
     * @param oldChannelLog
     * @param newChannelLog
     */
    public static void rename(String oldChannelLog, String newChannelLog) {
        // Only the old path is used as given; the new name is resolved inside the trace log
        // directory, so the file can also move between directories. The rename result is not
        // reported.
        if (TextUtil.isEmpty(oldChannelLog)) {
            return;
        }
        final File oldFile = new File(oldChannelLog);

        final File newFile = new File(Utils.getSDCardPath()
                + Constant.TRACE_LOG_DIR + File.separator + newChannelLog);
        oldFile.renameTo(newFile);
    }

    public static void save(Uri target, byte[] data) {
        // Uses the Uri's path as a local file path whatever its scheme, and overwrites any
        // existing file there.
        String savePath = target.getPath();
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(savePath));
            os.write(data);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存流到文件
     *
     * @param filename
     * @param inputStream
     */
    public static void saveFile(String filename, InputStream inputStream) {
        // 每次都new出来的，不追加
        saveFile(filename, inputStream, false);
    }

    public static void saveFile(String filename, InputStream inputStream, boolean isAppend) {
        // An empty filename or null stream does nothing. The input stream is closed once fully
        // copied, so callers hand over ownership; isAppend false truncates an existing file first.
        if (TextUtil.isEmpty(filename) || null == inputStream) return;
        FileOutputStream fos;
        try {
            byte[] buffer = new byte[1024];
            fos = new FileOutputStream(filename, isAppend);
            int len = inputStream.read(buffer);
            while (len != -1) {
                fos.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            inputStream.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFile(String filename, String result, boolean isAppend) {
        // An empty string returns before saveFile runs, so an existing file is neither truncated
        // nor created. The text is encoded with the platform default charset.
        if (TextUtil.isEmpty(result)) return;
        saveFile(filename, new ByteArrayInputStream(result.getBytes()), isAppend);
    }

    /**
     * Method Description: 序列两个文件
     *
     * @param rootFile 根文件
     * @param sonFile  要序列到根文件后的字节流
     * @param dest     目标地址
     */
    public static void sequenceFile(String rootFile, String sonFile, String dest) {

        // Writes dest as the bytes of rootFile followed by those of sonFile, overwriting dest. An
        // empty argument, or a missing root or son file, returns before dest is opened.
        if (TextUtil.isEmpty(rootFile) || TextUtil.isEmpty(sonFile)
                || TextUtil.isEmpty(dest)) {
            return;
        }

        try {
            final File root = new File(rootFile);
            final File son = new File(sonFile);
            final File d = new File(dest);
            final FileInputStream fis_1 = new FileInputStream(root);
            final FileInputStream fis_2 = new FileInputStream(son);
            final FileOutputStream fos = new FileOutputStream(d);
            final SequenceInputStream sis = new SequenceInputStream(fis_1,
                    fis_2);
            int i;
            // Copies one byte per read call; SequenceInputStream moves on to the second stream
            // once the first reaches its end.
            while ((i = sis.read()) != -1) {
                fos.write(i);
            }
            fis_1.close();
            fis_2.close();
            fos.close();
            sis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unZipFile(String zip, String dest) {
        // Extracts only the first entry of the archive and writes its bytes to dest as one file.
        // ZipInputStream serves only to find that first entry, whose content is then read through
        // ZipFile.
        if (isNull(dest) || isNull(zip)) return;
        File zipFile = new File(zip);
        File dstFile = new File(dest);
        try {
            ZipFile zipFile1 = new ZipFile(zipFile);
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            InputStream is = zipFile1.getInputStream(zis.getNextEntry());
            FileOutputStream fos = new FileOutputStream(dstFile);
            int c = is.read();
            while (c != -1) {
                fos.write(c);
                c = is.read();
            }
            zis.close();
            is.close();
            fos.close();
            zipFile1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeString(String filename, String result) {
        // An empty filename or text writes nothing, leaving any existing file untouched.
        if (isNull(filename) || isNull(result)) return;
        File f = new File(filename);
        FileOutputStream fos;

        try {
            // Overwrites any existing content, unlike appendString, which appends.
            fos = new FileOutputStream(f);
            fos.write(result.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Description: 将原先的文件给压缩带给生成的新文件中
     *
     * @param src  源路径
     * @param dest 目标路径
     * @return
     */
    public static String zipFile(String src, String dest) {
        // Stores src as one entry named by its bare file name, with the archive comment Zip File.
        // Returns dest on success and null on empty arguments or any failure.
        if (isNull(src) || isNull(dest)) return null;
        String result = null;
        File srcFile = new File(src);
        File destFile = new File(dest);
        try {
            FileInputStream is = new FileInputStream(srcFile);

            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destFile));
            zos.putNextEntry(new ZipEntry(srcFile.getName()));
            zos.setComment("Zip File");
            int c = is.read();
            while (c != -1) {
                zos.write(c);
                c = is.read();
            }
            is.close();
            zos.finish();
            zos.close();
            result = dest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each file becomes one top-level entry named by its bare name, so two files with the same
     * name make putNextEntry throw a ZipException and the method returns null. An empty array or
     * empty zipFile path also returns null without creating an archive.
     */
    public static String zipFile(File[] files, String zipFile) {
        if (files == null) return null;
        if (isNull(zipFile)) return null;
        String result = null;
        if (files.length > 0) {
            try {
                byte[] buf = new byte[1024];
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(zipFile)));
                for (int i = 0; i < files.length; i++) {
                    zos.putNextEntry(new ZipEntry(files[i].getName()));
                    FileInputStream in = new FileInputStream(files[i]);
                    int len = in.read(buf);
                    while (len != -1) {
                        zos.write(buf, 0, len);
                        len = in.read(buf);
                    }
                    zos.closeEntry();
                    in.close();
                }
                zos.close();
                result = zipFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
