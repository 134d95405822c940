/*
 * Keeps serialized batches as files under .growthy in the app's files directory, with an inbox of
 * per-day buckets and a tmp area for staged copies. save writes each batch into inbox/<UTC
 * day>/<timestamp>.bin. stage moves the whole inbox into tmp with one rename and recreates the
 * inbox, so later saves go to a fresh one. read gathers the file contents of a staged tree and
 * purge deletes it. restore and restoreAll merge staged buckets back into the inbox, and expire
 * deletes buckets older than EXPIRE_DAYS.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.game.commons.android.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

class GrowthyStorage {
  private static final String TAG = GrowthyStorage.class.getName();
  private static final String STORAGE_ROOT = ".growthy";
  private static final String INBOX = "inbox";
  private static final String TEMP = "tmp";
  private static final String SUFFIX = ".bin";
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  private static final int EXPIRE_DAYS = 7;

  private Context mContext;
  private File mRoot;
  private File mInbox;
  private File mTemp;
  /**
   * UTC keeps save's bucket names and expire's day arithmetic on the same calendar, whatever the
   * device's time zone.
   */
  TimeZone mTimeZone;

  GrowthyStorage(Context context) {
    Log.d(TAG, "starting...");
    mContext = context;
    mTimeZone = TimeZone.getTimeZone("UTC");

    // Creates the directories up front, so save and stage can use mInbox and mTemp directly.
    setup();

    Log.d(TAG, "finished");
  }

  private void setup() {
    this.getRootDir();
    this.getInboxDir();
    this.getTempDir();
  }

  /**
   * Builds the path only once. A plain file sitting at that path is deleted so that a directory
   * can be made in its place.
   */
  private File getRootDir() {
    if (mRoot == null) {
      mRoot = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath(), STORAGE_ROOT);
      Log.d(TAG, "init root dir: " + mRoot.toString());
      if (mRoot.exists() && mRoot.isFile()) {
        Log.d(TAG, "deleting: " + mRoot.toString());
        mRoot.delete();
      }
      if (!mRoot.exists()) {
        Log.d(TAG, "creating root dir: " + mRoot.toString());
        mRoot.mkdir();
      }
    }
    Log.d(TAG, "getRootDir: " + mRoot.toString());
    return mRoot;
  }

  /**
   * Same pattern as getRootDir, one level below the root. stage sets mInbox to null to make this
   * method recreate it.
   */
  private File getInboxDir() {
    if (mInbox == null) {
      File root = this.getRootDir();

      mInbox = new File(root, INBOX);
      Log.d(TAG, "init inbox dir: " + mInbox.toString());
      if (mInbox.exists() && mInbox.isFile()) {
        Log.d(TAG, "deleting: " + mInbox.toString());
        mInbox.delete();
      }
      if (!mInbox.exists()) {
        Log.d(TAG, "creating inbox dir: " + mInbox.toString());
        mInbox.mkdir();
      }
    }
    Log.d(TAG, "getInboxDir: " + mInbox.toString());
    return mInbox;
  }

  /**
   * Same pattern as getRootDir, for the tmp area that stage renames the inbox into.
   */
  private File getTempDir() {
    if (mTemp == null) {
      File root = this.getRootDir();

      mTemp = new File(root, TEMP);
      Log.d(TAG, "init temp dir: " + mTemp.toString());
      if (mTemp.exists() && mTemp.isFile()) {
        Log.d(TAG, "deleting: " + mTemp.toString());
        mTemp.delete();
      }
      if (!mTemp.exists()) {
        Log.d(TAG, "creating temp dir: " + mTemp.toString());
        mTemp.mkdir();
      }
    }
    Log.d(TAG, "getTempDir: " + mTemp.toString());
    return mTemp;
  }

  /**
   * A null path gives null, and a missing or non-directory path gives an empty list. Otherwise the
   * result holds one string per file, in listFiles order, which is not sorted.
   */
  public List<String> read(String storagePath) throws IOException {
    Log.d(TAG, "read: " + storagePath);
    if (storagePath == null) {
      return null;
    }

    List<String> payloads = new LinkedList<String>();
    File root = new File(storagePath);
    this.read(payloads, root, true);
    Log.d(TAG, "read(" + storagePath + "): returns\n" + payloads.toString());
    return payloads;
  }

  private void read(final List<String> payloads, File root, final boolean recursively) throws IOException {
    if (!root.exists() || !root.isDirectory()) {
      return;
    }

    FilenameFilter filenameFilter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        if (recursively && dir.isDirectory()) {
          return true;
        }
        if (filename.endsWith(SUFFIX)) {
          return true;
        }
        return false;
      }
    };

    File[] list = root.listFiles(filenameFilter);
    if (list == null) {
      return;
    }

    for (File child : list) {
      if (child.isDirectory()) {
        if (recursively) {
          this.read(payloads, child, recursively);
        }
        continue;
      }
      String payload = this.readFile(child);
      if (payload != null) {
        payloads.add(payload);
      }
    }
  }

  /**
   * Lines are joined again with '\n' and the final newline is removed, so the result is the same
   * whether or not the file ends with a newline.
   */
  private String readFile(File file) throws IOException {
    Log.d(TAG, "readFile(" + file.toString() + ")");
    StringBuilder sb = new StringBuilder();
    InputStream ins = new FileInputStream(file);
    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
    String line = null;
    while ((line = reader.readLine()) != null) {
      sb.append(line).append('\n');
    }
    reader.close();
    if (sb.length() > 0) {
      sb.deleteCharAt(sb.length() - 1);
    }
    Log.d(TAG, "readFile(" + file.toString() + "):\n" + sb.toString());
    return sb.toString();
  }

  public void save(String payload, long timestamp) throws IOException {
    Log.d(TAG, "save(" + payload + ", " + timestamp + ")");
    // For example, timestamp 1500 gives the file 1500.bin inside the bucket named for that
    // instant's UTC day.
    String name = new Long(timestamp).toString() + SUFFIX;
    Date c = new Date(timestamp);
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
    dateFormat.setTimeZone(mTimeZone);
    String pathname = dateFormat.format(c);

    File bucket = new File(mInbox, pathname);
    // mkdir returns false when the bucket already exists; that result is ignored on purpose.
    bucket.mkdir();
    File file = new File(bucket, name);
    FileOutputStream fout = new FileOutputStream(file);
    try {
      // getBytes uses the platform's default charset.
      fout.write(payload.getBytes());
    } finally {
      fout.close();
    }
    Log.d(TAG, "finished save(" + payload + ", " + timestamp + "): -> " + file.toString());
  }

  public void expire() throws IOException {
    Log.d(TAG, "expire starting...");
    // today is fixed once, so every bucket is judged against the same instant.
    final Calendar today = Calendar.getInstance(mTimeZone);
    FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File f) {
        if (!f.isDirectory()) {
          return false;
        }
        // A bucket named for day D expires once now is later than D at 00:00 UTC plus EXPIRE_DAYS
        // days, for example D+7 at 00:00:01. Directories whose names fail to parse are deleted
        // too, and plain files are kept.
        try {
          SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
          dateFormat.setTimeZone(mTimeZone);
          Date date = dateFormat.parse(f.getName());
          if (date == null) {
            return true;
          }
          Calendar expire = Calendar.getInstance(mTimeZone);
          expire.setTime(date);
          expire.add(Calendar.DATE, EXPIRE_DAYS);
          return today.after(expire);
        } catch (ParseException e) {
          return true;
        }
      }
    };
    File[] expires = mInbox.listFiles(filter);
    if (expires == null) {
      return;
    }
    for (File dir : expires) {
      deleteRecursive(dir);
    }
    Log.d(TAG, "expire finished");
  }

  /**
   * Works depth-first: children are deleted before their directory, since File.delete only removes
   * empty directories.
   */
  private void deleteRecursive(File dir) {
    Log.d(TAG, "deleteRecursive: " + dir.toString());
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      for (File child : children) {
        deleteRecursive(child);
      }
    }
    Log.d(TAG, "deleting " + dir.toString());
    dir.delete();
  }

  public String stage() throws IOException {
    Log.d(TAG, "stage starting...");
    File tmp = new File(mTemp, new Long(System.currentTimeMillis()).toString());
    // One rename moves the whole inbox, so staging is all-or-nothing. If the rename fails, nothing
    // moves and null is returned.
    if (mInbox.renameTo(tmp)) {
      // Clearing mInbox makes getInboxDir build a fresh, empty inbox for later saves.
      mInbox = null;
      mInbox = this.getInboxDir();
      Log.d(TAG, "staged inbox to " + tmp.toString());
    } else {
      Log.d(TAG, "failed to stage inbox(" + mInbox.toString() + ") into temp dir: " + tmp.toString());
      return null;
    }
    return tmp.getAbsolutePath();
  }

  public void purge(String pathname) throws IOException {
    Log.d(TAG, "purge starting...");
    File tmp = new File(pathname);
    deleteRecursive(tmp);
    Log.d(TAG, "purge finished");
  }

  public void restore(String pathname) throws IOException {
    Log.d(TAG, "restore starting: " + pathname.toString());
    File tmp = new File(pathname);
    if (!tmp.isDirectory()) {
      Log.d(TAG, "restore finished: " + pathname.toString());
      return;
    }
    FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File f) {
        // Only day-bucket directories are carried back; loose files at the top of the staged tree
        // are not moved.
        if (f.isDirectory()) {
          return true;
        }
        return false;
      }
    };
    File[] list = tmp.listFiles(filter);
    if (list == null) {
      return;
    }
    for (File bucket : list) {
      File target = new File(mInbox, bucket.getName());
      // If a bucket for the same day already exists, files are moved into it one by one; otherwise
      // the whole bucket is renamed in one step.
      if (target.exists()) {
        for (File child : bucket.listFiles()) {
          child.renameTo(new File(target, child.getName()));
        }
      } else {
        bucket.renameTo(target);
      }
    }
    // The staged directory is then removed, along with anything still left in it.
    deleteRecursive(tmp);
    Log.d(TAG, "restore finished: " + pathname.toString());
  }

  public void restoreAll() throws IOException {
    Log.d(TAG, "restoreAll starting...");
    File tmp = mTemp;
    // Each directory under tmp is one stage() result, so restoring all of them puts every staged
    // batch back in the inbox.
    for (File f : tmp.listFiles()) {
      if (f.isDirectory()) {
        restore(f.getAbsolutePath());
      }
    }
    Log.d(TAG, "restoreAll finished.");
  }
}
