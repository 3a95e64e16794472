/*
 * Stores app data as UTF-8 JSON files under a cache root and reads them back into typed objects.
 * Every named file is located by getCacheFile, which joins the root from getStorageDirectory, an
 * optional private subfolder and, when the cache version is not 1, a numeric version folder.
 * Public reads and writes pass the text through CryptoUtils, private ones use plain JSON, and the
 * safeWrite methods always encrypt and write through AtomicFile. The storage root is a static
 * field shared by all instances, while the private path and version belong to each instance;
 * setPrivateCachePath has to come before the first getVersion call, because the version is scanned
 * once under the private folder and then kept.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.AtomicFile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.utils.CryptoUtils;
import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.channels.FileLock;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public class FileHelper {
    private static final Logger logger = LoggerFactory.getLogger(FileHelper.class);
    /**
     * Size in bytes of the copy buffer used by writeToExternalStorage.
     */
    private static final int FILE_SIZE = 50 * 1024; // 50Kb

    private JacksonMapper jacksonMapper;
    private Context context;

    /**
     * How many times getStorageDirectory calls getExternalFilesDir when it throws
     * NullPointerException before it rethrows.
     */
    private static final int GET_BASE_TOTAL_TRY_COUNT = 3;
    /**
     * Storage root resolved once by getStorageDirectory and then reused by every instance; null
     * until the first call.
     */
    private static File base = null;

    // 需要存放的根目录
    private String privateCachePath;
    // 版本号
    private int version = -1;

    public void setPrivateCachePath(String privateCachePath) {
        this.privateCachePath = privateCachePath;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 缓存版本号
     * e.g. data/1
     */
    public int getVersion() {
        // -1 means not yet resolved; once set, by setVersion or by this scan, the value is kept
        // and the folders are not read again.
        if (version != -1) return version;

        // Start at 1, which getCacheFile treats as files placed directly in the cache folder with
        // no version subfolder.
        version = 1;
        File dataDir = getCacheDir(true);
        File[] versionDirs = dataDir.listFiles();
        // A missing or empty private cache folder gives version 2, so a fresh install writes under
        // a '2' subfolder.
        if (versionDirs == null || versionDirs.length == 0) {
            version = 2;
            return version;
        }
        // Keep the highest numeric subfolder name; plain files and non-numeric folders are
        // skipped. E.g. folders 1, 3 and tmp give 3, while only non-numeric entries leave it at 1.
        for (File subDir : versionDirs) {
            if (subDir.isDirectory()) {
                String name = FilenameUtils.getName(subDir.getPath());
                try {
                    int versionDirName = Integer.parseInt(name);
                    version = Math.max(version, versionDirName);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        return version;
    }

    /**
     * Context and mapper are taken from application-wide singletons when the helper is built.
     */
    public FileHelper() {
        this.context = MainApplication.getInstance();
        jacksonMapper = AppFacade.instance().getJacksonMapper();
    }

    // region read
    /**
     * 读取私有目录下的文件（不解密）
     *
     * @param fileName        文件名称
     * @param typeReference   类型
     * @return                对象
     */
    public <V> V readPrivate(String fileName,
                             Class<V> typeReference) throws JacksonMapper.JsonParseException {

        // Wraps the class in a TypeReference; the text is parsed without decryption.
        return readPrivate(fileName, JacksonMapper.typeReference(typeReference));
    }

    /**
     * 读取私有目录下的文件（不解密）
     *
     * @param fileName        文件名称
     * @param typeReference   类型
     * @return                对象
     */
    public <V> V readPrivate(String fileName,
                             TypeReference<V> typeReference) throws JacksonMapper.JsonParseException {

        return read(fileName, typeReference, true, false);
    }

    /**
     * 读取私有目录下的文件, 不需要解密
     *
     * @param fileName        文件名称
     * @param typeReference   类型
     * @return                对象
     */
    public <V> V readPrivateWithoutEncrypt(String fileName,
                             Class<V> typeReference) throws JacksonMapper.JsonParseException {

        // Same path as readPrivate: private folder, no decryption.
        return read(fileName, JacksonMapper.typeReference(typeReference), true, false);
    }


    public <V> V readPublic(String fileName,
                            Class<V> typeReference) throws JacksonMapper.JsonParseException {

        return readPublic(fileName, JacksonMapper.typeReference(typeReference));
    }

    public <V> V readPublic(String fileName,
                            TypeReference<V> typeReference) throws JacksonMapper.JsonParseException {

        // Public files are read from the storage root without the private subfolder and are
        // decrypted before parsing.
        return read(fileName, typeReference, false, true);
    }

    /**
     * Reads, optionally decrypts and parses the file. A missing or unreadable file yields an empty
     * value, '[]' or '{}' from getDefaultJson, so a List<Foo> read comes back as an empty list.
     * Parse errors from readValue are not caught here and reach the caller.
     */
    private <V> V read(String fileName,
                       TypeReference<V> typeReference,
                       boolean usePrivate,
                       boolean withEncrypt) throws JacksonMapper.JsonParseException {
        V content;
        try {
            String strContent = readAsString(fileName, usePrivate);
            if (withEncrypt) {
                //解密数据
                strContent = CryptoUtils.decrypt(strContent);
            }
            content = jacksonMapper.readValue(strContent, typeReference);

        } catch (IOException e) {
            logger.warn(e.getMessage());
            content = jacksonMapper.readValue(getDefaultJson(typeReference.getType()), typeReference);

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the file is deleted, so later reads take the IOException path
            // and get the empty default.
            System.gc();
            FileUtils.deleteQuietly(getCacheFile(fileName, usePrivate));
            content = jacksonMapper.readValue(getDefaultJson(typeReference.getType()), typeReference);
        }

        return content;
    }

    /**
     * Reads the whole file as UTF-8 text with no decryption; throws IOException when the file is
     * missing.
     */
    public String readAsString(String fileName, boolean usePrivate) throws IOException {
        File file = getCacheFile(fileName, usePrivate);
        return FileUtils.readFileToString(file, "UTF-8");
    }
    // endregion

    // region write
    /**
     * 写入私有目录下的文件（不加密）
     *
     * @param fileName        文件名称
     * @param obj             对象
     * @return file)          File 对象
     */
    public File writePrivate(String fileName, Object obj) throws IOException {
        // A null object writes nothing and returns null rather than a file.
        if (obj == null) {
            return null;
        }

        // Private data is stored as plain JSON; only the public path encrypts.
        String str = jacksonMapper.writeValueAsString(obj);
        return write(fileName, str, true, false);
    }

    /**
     * 写入私有目录下的文件（不加密）
     *
     * @param fileName        起名
     * @param obj             对象
     * @return file)          File对象
     * @throws java.io.IOException 异常信息
     */
    public File writePrivateWithoutEncrypt(String fileName, Object obj) throws IOException {
        if (obj == null) {
            return null;
        }

        String str = jacksonMapper.writeValueAsString(obj);
        return write(fileName, str, true, false);
    }

    public File writePublic(String fileName, Object obj) throws IOException {
        if (obj == null) {
            return null;
        }

        String str = jacksonMapper.writeValueAsString(obj);
        // Public data goes to the storage root and is encrypted before writing.
        return write(fileName, str, false, true);
    }

    /**
     * Returns null without writing when StringUtils.isEmpty(data) holds, or when encoding runs out of memory.
     */
    public File write(String fileName, String data, boolean usePrivate, boolean withEncrypt) throws IOException {
        if (!StringUtils.isEmpty(data)) {
            try {
                // Encryption runs on the string before encoding, so the file holds the UTF-8 bytes
                // of the CryptoUtils output.
                byte[] contentInBytes = withEncrypt ? CryptoUtils.encrypt(data).getBytes("UTF-8") : data.getBytes("UTF-8");
                File file = getCacheFile(fileName, usePrivate);
                return write(contentInBytes, file);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return null;
    }

    /**
     * Replaces any existing content with the bytes while holding an exclusive file lock, and
     * returns the same file.
     */
    public File write(byte[] contentInBytes, File file) throws IOException {
        FileOutputStream stream;
        try {
            // open the FileOutputStream
            stream = FileUtils.openOutputStream(file);
        } catch (IOException e) {
            // FileUtils.openOutputStream creates missing parent folders; when it fails, it is
            // retried once only if the parent folder exists, otherwise the first exception is
            // thrown.
            File parent = file.getParentFile();
            if (parent != null && parent.exists()) {
                stream = FileUtils.openOutputStream(file);
            } else {
                // 目录不存在时, 直接抛出
                throw e;
            }
        }

        // lock the file, makes sure that its not being used by another process.
        FileLock lock = null;
        try {
            // lock() blocks until no other process holds the file; the finally releases it before
            // close, so it is freed even when the write throws.
            lock = stream.getChannel().lock();
            // write the bytes to the file.
            stream.write(contentInBytes);
            stream.flush();
        } finally {
            if (lock != null) lock.release();
            stream.close();
        }
        return file;
    }

    /**
     * Returns false for a null object instead of throwing; this private data is encrypted, since
     * safeWrite encrypts in every case.
     */
    public boolean safeWritePrivate(String fileName, Object obj) throws IOException {
        if (obj == null) {
            return false;
        }

        String str = jacksonMapper.writeValueAsString(obj);
        return safeWrite(fileName, str, true);
    }

    public boolean safeWritePublic(String fileName, Object obj) throws IOException {
        if (obj == null) {
            return false;
        }

        String str = jacksonMapper.writeValueAsString(obj);
        return safeWrite(fileName, str, false);
    }

    /**
     * Writes encrypted text through AtomicFile and returns true only when finishWrite completed.
     * Empty data returns false, and a bad target throws IOException before any write starts.
     */
    private boolean safeWrite(String fileName, String data, boolean usePrivate) throws IOException {
        if (StringUtils.isEmpty(data)) {
            return false;
        }

        File file = getCacheFile(fileName, usePrivate);
        // An existing directory or read-only file is rejected, and missing parent folders are
        // created before AtomicFile opens the file.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("File '" + file + "' could not be created");
            }
        }

        AtomicFile atomicFile = new AtomicFile(file);

        FileOutputStream fos = null;
        boolean isSuccess = false;
        try {
            // startWrite moves an existing file aside as a backup; finishWrite commits the new
            // content and failWrite restores the previous one.
            fos = atomicFile.startWrite();
            IOUtils.write(CryptoUtils.encrypt(data), fos, "UTF-8");
            atomicFile.finishWrite(fos);
            isSuccess = true;
        } catch (Exception e) {
            atomicFile.failWrite(fos);
        } catch (OutOfMemoryError e) {
            System.gc();
            atomicFile.failWrite(fos);
        }

        return isSuccess;
    }
    // endregion

    // region delete
    public boolean deletePrivate(String fileName) {
        return delete(fileName, true);
    }

    public boolean deletePublic(String fileName) {
        return delete(fileName, false);
    }

    /**
     * Returns false rather than throwing when the file is absent or cannot be deleted.
     */
    private boolean delete(String fileName, boolean usePrivate) {
        File file = getCacheFile(fileName, usePrivate);
        return FileUtils.deleteQuietly(file);
    }
    // endregion

    // region file
    public File getCacheFile(String fileName, boolean usePrivate) {
        // Path is root[/privateCachePath][/version]/fileName. E.g. private, path 'data', version
        // 2, name 'a.json' gives <root>/data/2/a.json; with version 1 it gives <root>/data/a.json.
        File dir = getCacheDir(usePrivate);
        if (getVersion() != 1) {
            dir = new File(dir, String.valueOf(getVersion()));
        }
        return new File(dir, fileName);
    }

    public File getCacheDir(boolean usePrivate) {
        return getCacheDir(usePrivate, privateCachePath);
    }

    public File getCacheDir(boolean usePrivate, String privateCachePath) {
        File storeFile = getStorageDirectory(context);
        // The subfolder is added only for private use with a non-null path; otherwise the storage
        // root itself is returned.
        if (usePrivate && privateCachePath != null) {
            storeFile = new File(storeFile, privateCachePath);
        }
        return storeFile;
    }

    /**
     * 根据文件名获取文件上次修改时间.
     * 文件没找到时，返回0, 方便比较大小
     */
    public long getFileLastModifiedTime(String fileName, boolean usePrivate) {
        File file = getCacheFile(fileName, usePrivate);
        if (file.exists()) {
            return file.lastModified();
        } else {
            return 0;
        }
    }
    // endregion

    // region external storage
    public static boolean isExtStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Resolves the root once into the static field; later calls return it whatever context is
     * passed.
     */
    public static File getStorageDirectory(Context context) {
        File base = null;
        if (FileHelper.base != null) {
            base = FileHelper.base;
        } else {
            int tryCount = 0;
            boolean success = false;
            // Up to three calls to getExternalFilesDir; a NullPointerException on the third is
            // rethrown to the caller.
            while (!success && tryCount < GET_BASE_TOTAL_TRY_COUNT){
                try {
                    //外部存储第一次存取时需要预初始化, 否则部分机型会抛出空指针
                    FileHelper.base = context.getExternalFilesDir(null);
                    success = true;
                } catch (NullPointerException e) {
                    ++tryCount;
                    logger.warn("tryCount: " + tryCount + ", current context: " + context);
                    if (tryCount >= GET_BASE_TOTAL_TRY_COUNT) throw e;
                }
            }

            if (FileHelper.base == null) {
                //如果外部存储不可用, 则使用内部存储
                logger.warn("External storage has not currently been mounted.");
                FileHelper.base = context.getCacheDir();
            }
            base = FileHelper.base;
        }
        return base;
    }

    public static boolean isTempFile(Context context, String file) {
        // True when the storage root path appears anywhere in the given string, not only as its
        // prefix.
        return file.contains(getStorageDirectory(context).getPath());
    }

    public static File getTempFile(Context context, String tempFileName) {
        // Names the file under a tmp subfolder of the storage root; the folder is not created
        // here.
        String path = "tmp/" + tempFileName;
        return new File(getStorageDirectory(context), path);
    }

    public static File getOutputMediaDirectory() {
        // Falls back to the external storage root itself when the mimi folder cannot be created.
        File sdDir = new File(Environment.getExternalStorageDirectory(), "mimi");

        if (!sdDir.exists()) {
            boolean bRet = sdDir.mkdirs();
            if (!bRet) {
                logger.warn("failed to create 'mimi' directory, return sdcard root directory");
                sdDir = Environment.getExternalStorageDirectory();
            }
        }

        return sdDir;
    }

    public static File createImageFile(Context context, String fileName) {
        // With external storage mounted the file goes in the mimi folder, otherwise in the tmp
        // path under the storage root; only a File path is built, nothing is created.
        if (isExtStorageAvailable())
            return new File(getOutputMediaDirectory(), fileName);
        else
            return getTempFile(context, fileName);
    }

    public static String filePath(String cacheDir, String url) {
        // Names the entry by the URL's String.hashCode, which can be negative, giving names such
        // as '-12345'.
        return cacheDir + "/" + url.hashCode();
    }

    public static File getImageCacheFile(String imageUrl) {
        // Looks up the URL in the Universal Image Loader disk cache and returns its file, or null
        // when the image is not cached.
        return DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
    }
    // endregion

    // region sd card
    public static File createSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        // createNewFile does nothing when the file already exists, and its result is ignored.
        file.createNewFile();
        return file;
    }

    public static File createSDDir(String dir) {
        File file = new File(dir);
        // mkdir creates only the last path segment, so the parent folder has to exist already.
        file.mkdir();
        return file;
    }

    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Copies the stream into path + imageUrl, joined with no separator, so path needs a trailing
     * slash. Errors are logged, not thrown, and the returned file may be null or only partly
     * written. The input stream stays open for the caller.
     */
    public static File writeToExternalStorage(String path, String imageUrl, InputStream input) {
        OutputStream output = null;
        File file = null;
        try {
            createSDDir(path);
            file = createSDFile(path + imageUrl);
            output = new FileOutputStream(file);
            final byte[] buffer = new byte[FILE_SIZE];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            logger.warn(e.toString(), e);
        } finally {
            IOUtils.closeQuietly(output);
        }
        return file;
    }
    // endregion

    /**
     * 重命名文件
     */
    public static void rename(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);

        oldFile.renameTo(newFile);
    }

    /**
     * 根据格式, 获取对应的默认Json, 如果是数组, 返回 '[]', 否则返回 '{}'
     * @param type 格式
     * @return
     */
    private String getDefaultJson(Type type) {
        // Parameterized types other than Map subtypes are read as JSON arrays; plain classes and
        // Maps as objects. E.g. List<Foo> gives '[]', Map<String, Foo> gives '{}', Foo gives '{}'.
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            Class clazz = (Class) rawType;

            if (!Map.class.isAssignableFrom(clazz)) return "[]";
        }
        return "{}";
    }
}
