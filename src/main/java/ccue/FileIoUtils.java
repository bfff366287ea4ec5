/*
 * Reads, writes and downloads files, guarding downloads and reads with a ReentrantReadWriteLock
 * per file path, kept in a shared static map. getLock creates or reuses the lock for a path, and
 * releaseLock drops it once no thread is queued on it. Callers lock, do the I/O, unlock and then
 * release, in that order. I/O failures are logged through AppLogger and returned as false or null
 * rather than thrown. readStream decodes any InputStream as UTF-8 text.
 */
package ccue;

import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FileIoUtils {
    public static final FileIoUtils INSTANCE = new FileIoUtils();
    // 按文件路径保存的读写锁
    public static final Map<String, ReadWriteLock> locks = new ConcurrentHashMap<>(0);

    public static final void closeQuietly(Closeable closeOpen) {
        // A null argument is ignored and an IOException from close is swallowed, so this can run
        // in finally blocks without replacing an earlier exception.
        if (closeOpen == null) {
            return;
        }
        try {
            closeOpen.close();
        } catch (IOException ignored) {
        }
    }

    // 获取文件锁对象
    public final synchronized ReadWriteLock getLock(File file) {
        // The key is the path string exactly as given, so "a.txt" and its absolute form get two
        // separate locks.
        String key = file.getPath();
        if (!locks.containsKey(key)) {
            Intrinsics.checkNotNull(key);
            // 添加锁
            locks.put(key, new ReentrantReadWriteLock());
        }
        return locks.get(key);
    }

    // 释放文件锁
    public final synchronized void releaseLock(File file) {
        String key = file.getPath();
        if (!locks.containsKey(key)) {
            return;
        }
        ReentrantReadWriteLock lock = (ReentrantReadWriteLock) locks.get(key);
        // The entry is dropped only when no thread waits to acquire the lock, so waiting threads
        // keep sharing one lock object; a later getLock for the path creates a new lock.
        if (lock != null && !lock.hasQueuedThreads()) {
            locks.remove(key);
        }
    }


    final public boolean downloadFile(String url, File out) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(out, "out");
        AppLogger.INSTANCE.log("IoUtils", "Downloading resource from URL: " + url + " to file: " + out, null);
        // A file that already exists counts as a successful download without its content being
        // checked.
        if (!out.exists()) {
            FileOutputStream fileOutputStream = null;
            // The write lock keeps readFileText readers of the same path out until the copy has
            // finished.
            ReadWriteLock lock = getLock(out);
            try {
                Intrinsics.checkNotNull(lock);
                lock.writeLock().lock();
                BufferedInputStream input = new BufferedInputStream(new URL(url).openStream());
                try {
                    fileOutputStream = new FileOutputStream(out);

                    byte data[] = new byte[1024];
                    int count;
                    // The data is copied in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((count = input.read(data, 0, 1024)) != -1) {
                        fileOutputStream.write(data, 0, count);
                    }
                } catch (Throwable e) {
                    // closeFinally closes the input and attaches any failure from close to e; the
                    // rethrow then reaches the catch below when e is an Exception.
                    CloseableKt.closeFinally(input, e);
                    throw e;
                }
                CloseableKt.closeFinally(input, null);
            } catch (Exception e) {
                AppLogger.INSTANCE.error("IoUtils", "Failed to download file from URL: " + url, e);
                // The partial file is deleted so that a later call does not see exists() and skip
                // the download.
                out.delete();
                return false;
            } finally {
                // 释放锁
                closeQuietly(fileOutputStream);
                Intrinsics.checkNotNull(lock);
                lock.writeLock().unlock();
                releaseLock(out);
            }
            return true;
        } else {
            AppLogger.INSTANCE.log("IoUtils", "File: " + out + " exists, it will not be downloaded.", null);
            return true;
        }
    }

    final public String readFileText(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        String res = null;
        // The file is resolved under the app's files directory; a missing file returns null
        // without taking a lock.
        File file_obj = new File(context.getFilesDir().getPath() + "/" + fileName);
        if (!file_obj.exists()) return null;
        ReadWriteLock lock = getLock(file_obj);
        try {
            Intrinsics.checkNotNull(lock);
            lock.readLock().lock();
            FileInputStream file_in = new FileInputStream(file_obj);
            String content;
            try {
                StringBuilder file_res = new StringBuilder();
                // 空文件时 available() 返回 0，至少分配 1024 字节以免读取死循环
                byte[] buffer = new byte[Math.max(file_in.available(), 1024)];
                int size;
                while ((size = file_in.read(buffer)) != -1) {
                    file_res.append(new String(buffer, 0, size, Charsets.UTF_8));
                }
                content = file_res.toString();
            } catch (Throwable e) {
                CloseableKt.closeFinally(file_in, e);
                throw e;
            }
            CloseableKt.closeFinally(file_in, null);
            // res stays null if an IOException is caught, so null means either a missing file or a
            // failed read.
            res = content;
        } catch (IOException err) {
            AppLogger.INSTANCE.warn("IoUtils", "Error in Reading: " + err.getLocalizedMessage(), null);
        } finally {
            Intrinsics.checkNotNull(lock);
            lock.readLock().unlock();
            // 释放锁
            releaseLock(file_obj);
        }
        return res;
    }


    final public boolean writeFileText(Context context, String data, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(data, "content");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        FileWriter file_out;
        try {
            // FileWriter replaces any existing content and encodes with the platform default
            // charset.
            file_out = new FileWriter(context.getFilesDir().getPath() + "/" + fileName);
            try {
                file_out.write(data);
                file_out.flush();
            } catch (Throwable e) {
                CloseableKt.closeFinally(file_out, e);
                throw e;
            }
            CloseableKt.closeFinally(file_out, null);
            return true;
        } catch (Exception e) {
            AppLogger.INSTANCE.error("IoUtils", "Fail to write string to file: " + fileName, e);
            return false;
        }
    }


    public final String readStream(InputStream inputStream) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        try {
            // readLine strips line terminators and none are added back, so "a\nb" is returned as
            // "ab". Closing the reader also closes inputStream.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(reader, e);
                throw e;
            }
            CloseableKt.closeFinally(reader, null);
            return stringBuilder.toString();
        } catch (IOException e) {
            AppLogger.INSTANCE.warn("IoUtils", "Fail to read string", e);
            return null;
        }
    }
}
