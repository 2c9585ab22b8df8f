package com.fentevia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 파일 입출력에 필요한 함수 모음
 */
public class UFile {

    public static final String TAG = UFile.class.getSimpleName();

    /**
     * SD카드 활용이 가능한지 여부
     *
     * @return 참이면 활용 가능, 거짓이면 활용 불가능
     */
    public static boolean isMounted() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return true;
        }

        return false;
    }

    /**
     * 문자열을 해쉬코드로 변경
     *
     * @param src 문자열
     * @return 해쉬코드
     */
    public static String getHashCode(String src) {

        return String.valueOf(src.hashCode());
    }

    /**
     * 캐시 파일 정리
     * 조건이 만족되면빠른 정리를 수행한다.
     * 1. 모든 파일이 100MB보다 클때
     * 2. 파일이 제한 시간을 지났을때
     *
     * @param path    캐시 파일을 모아놓은 디렉토리 경로
     * @param maxTime 캐시 제한 시간
     */
    public static void cacheFileCheck(String path, int maxTime) {
        // A null array means the path is not a directory, and then nothing is deleted.
        File[] files = UFile.getFiles(path);
        if (files != null) {
            long size = 0;
            for (int j = 0; j < files.length; ++j) {
                size += files[j].length();
            }
            // 모든 파일이 100MB보다 크다면 모두 삭제.
            if (size > 100 * 1000000) {

                for (int j = 0; j < files.length; ++j) {

                    UFile.deleteFile(files[j]);
                }
            } else {
                for (int j = 0; j < files.length; ++j) {
                    // maxTime must be in the same unit that UUtil.getTimeLag returns. A file
                    // exactly maxTime old counts as expired.
                    if (UUtil.getTimeLag(System.currentTimeMillis(), files[j].lastModified()) >= maxTime) {

                        // 제한 시간이 지나면 파일 삭제.
                        UFile.deleteFile(files[j]);
                    }
                }
            }
        }
    }

    /**
     * 파일을 읽는다.
     *
     * @param path 경로
     * @param name 파일 이름
     * @return byte 배열.
     */
    public static byte[] readFile(String path, String name) {

        byte[] memory = null;
        try {
            File file = new File(path, name);
            memory = readFile(file);
        } catch (Exception ex) {

        }

        // Any failure, including a missing file, gives null rather than an exception.
        return memory;
    }

    /**
     * 파일을 읽는다.
     *
     * @param file 경로+파일이름 파일
     * @return byte 배열.
     */
    public static byte[] readFile(final File file) {

        byte[] memory = null;

        RandomAccessFile input = null;
        try {
            input = new RandomAccessFile(file, "r");
            final long filelen = input.length();
            // The cast round-trip holds only when the length fits in an int. A 3,000,000,000-byte
            // file fails it and takes the IOException path, so the method returns null.
            if ((int) filelen == filelen) {

                memory = new byte[(int) filelen];
                input.readFully(memory);

            } else {
                throw new IOException("File size >= 2 GB");
            }
        } catch (Exception e) {

        } finally {
            // If the RandomAccessFile constructor threw, input is still null here. The resulting
            // NullPointerException is caught by the empty handler.
            try {
                input.close();
            } catch (Exception ex) {

            }
        }

        return memory;
    }

    /**
     * 디렉토리에 파일이 배열로 존재한다면
     *
     * @param path 파일 경로
     * @return
     */
    public static File[] getFiles(String path) {

        File dir = new File(path);
        return getFiles(dir);
    }

    /**
     * 디렉토리에 파일이 배열로 존재한다면
     *
     * @param file 파일 경로
     * @return
     */
    public static File[] getFiles(File file) {

        if (file.isDirectory()) {

            return file.listFiles();
        }

        return null;
    }

    /**
     * 디렉토리 생성 함수
     *
     * @param path 경로 파일. / 가 들어가면 디렉토리 생성을 시도한다.
     * @return
     */
    public static boolean makeDirectory(String path) {

        int sepIndex = 0;
        boolean rc = false;

        while (path != null) {

            // Each pass looks for the next '/' after the prefix already handled. For "a/b/c" it
            // creates "a/", then "a/b/", and finally "a/b/c" with no separator left.
            sepIndex = path.indexOf('/', sepIndex);

            if (sepIndex < 0) {

                // The return value reflects only the last mkdir attempted. For an existing
                // directory, or a path that ends in '/', it can be false even though the directory
                // is there.
                File newPath = new File(path);
                rc = newPath.mkdir();
                break;
            } else {
                sepIndex++;

                String str = path.substring(0, sepIndex);
                File newPath = new File(str);

                if (!newPath.isDirectory()) {

                    rc = newPath.mkdir();
                }
            }
        }

        return rc;
    }

    /**
     * 파일으로부터 경로를 반환하는 함수
     *
     * @param dir  경로
     * @param name 파일이름
     * @return
     */
    public static Uri getFileUri(String dir, String name) {

        try {
            File file = new File(dir, name);
            return Uri.fromFile(file);
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * 파일을 저장하는 함수
     *
     * @param strDir  디렉토리
     * @param strFile 파일 이름
     * @param data    데이터 배열
     * @return 전송 결과
     */
    public static boolean saveFile(String strDir, String strFile, byte[] data) {

        if (isMounted()) {
            try {

                // The result is ignored. If the directory could not be made, the FileOutputStream
                // below throws and the method returns false.
                makeDirectory(strDir);

                // A null array writes an empty file instead of failing.
                if (data == null) {

                    data = new byte[0];
                }

                File file = new File(strDir, strFile);
                // The stream is closed even when write throws.
                OutputStream output = new FileOutputStream(file);
                try {
                    output.write(data, 0, data.length);
                    output.flush();
                } finally {
                    output.close();
                }
                return true;
            } catch (Exception e) {

                UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "error : " + e);
                return false;
            }

        }

        return false;
    }

    /**
     * 이미지를 파일로 저장하는 함수
     *
     * @param strDir  디렉토리
     * @param strFile 파일 이름
     * @param bitmap  비트맵 객체
     * @return 전송 결과
     */
    public static boolean saveFile(String strDir, String strFile, Bitmap bitmap) {

        if (isMounted()) {
            try {
                makeDirectory(strDir);
                File file = new File(strDir, strFile);

                OutputStream output = new FileOutputStream(file);
                boolean isSaved;
                try {
                    // The image is always written as JPEG at quality 90, whatever extension strFile
                    // has.
                    isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);

                    output.flush();
                } finally {
                    output.close();
                }
                return isSaved;
            } catch (Exception ex) {
                UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "error : " + ex);
                return false;
            }
        }

        return false;
    }

    /**
     * 파일 지우기 함수
     *
     * @param file 파일 객체
     * @return 파일 삭제 결과
     */
    public static boolean deleteFile(File file) {

        boolean ret = false;
        if (isMounted()) {

            if (file.isDirectory()) {
                // Children are removed first, because a directory can only be deleted once it is
                // empty.
                for (File subFile : file.listFiles()) {

                    deleteFile(subFile);
                }
            }

            // The file is renamed to its own path plus the current millis before deleting. If the
            // rename fails, rename does not exist and delete returns false, leaving the original
            // in place.
            File rename = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(rename);
            ret = rename.delete();
        }

        return ret;
    }

    /**
     * 파일 복사
     *
     * @param strDstFile 도착 파일
     * @param strSrcFile 시작 파일
     * @return 복사 결과
     */
    public static boolean copyFile(String strDstFile, String strSrcFile) {
        boolean rc = false;
        InputStream input = null;
        OutputStream output = null;

        try {
            // The destination is opened, and truncated, before the source. A missing source can
            // therefore leave an empty destination file.
            output = new FileOutputStream(strDstFile);
            input = new FileInputStream(strSrcFile);

            byte buf[] = new byte[1024];
            int len = 0;
            // The loop stops when read returns -1 at end of stream.
            while ((len = input.read(buf)) > 0) {

                output.write(buf, 0, len);
            }

            rc = true;
        } catch (Exception e) {

        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {

            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {

            }
        }

        return rc;
    }

    /**
     * 파일 이동 함수 현재는 간단하게 copy로 구현
     *
     * @param strDstFile 도착 파일
     * @param strSrcFile 시작 파일
     * @return 이동 결과
     */
    public static boolean moveFile(String strDstFile, String strSrcFile) {

        boolean bRet = copyFile(strDstFile, strSrcFile);
        if (bRet) {

            File file = new File(strSrcFile);
            // The delete result is ignored. A successful copy reports true even if the source
            // remains.
            file.delete();
        }

        return bRet;
    }

    /**
     * 파일 경로로부터 비트맵을 생성하는 함수
     *
     * @param path 파일 경로
     * @return 비트맵 객체
     */
    public static Bitmap getFileBitmap(String path) {

        Bitmap bitmap = null;
        // This checks UUtil.isSdCardMounted, not isMounted above. A path that cannot be decoded
        // yields null.
        if (UUtil.isSdCardMounted()) {

            try {
                File file = new File(path);
                bitmap = BitmapFactory.decodeFile(file.toString());
            } catch (Exception ex) {

            }
        }

        return bitmap;
    }

    /**
     * 비트맵으로부터 드로어블을 생성하는 함수
     *
     * @param res  리소스
     * @param path 이미지 경로
     * @return 드로어블 객체
     */
    public static Drawable getFileDrawable(Resources res, String path) {

        Drawable drawable;
        if (UUtil.isSdCardMounted()) {
            Bitmap bitmap = getFileBitmap(path);
            if (bitmap == null) {

                return null;
            }

            drawable = new BitmapDrawable(res, bitmap);
        } else {


            return null;
        }

        return drawable;
    }
}
