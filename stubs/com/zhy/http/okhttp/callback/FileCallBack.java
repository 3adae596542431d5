/*
 * Stand-in for com.zhy.http.okhttp's FileCallBack, a library that no registry serves: saves the
 * response body as destDir/fileName, reporting progress on the main thread.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String mDestDir;
    private final String mFileName;

    public FileCallBack(String destDir, String fileName) {
        mDestDir = destDir;
        mFileName = fileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(mDestDir);
        dir.mkdirs();
        File file = new File(dir, mFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
                sum += len;
                // When the length is unknown (contentLength of -1), progress stays 0 in this stub,
                // whereas the library divides sum by total either way.
                final float progress = total > 0 ? (float) sum / total : 0;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
