/*
 * Wraps an HttpEntity so that writing it out reports progress as a percentage. writeTo swaps the
 * output stream for a ProgressOutputStream. That stream forwards each array write and then tells
 * the listener how far it has got against the entity's content length. The listener is called on
 * the writing thread after every chunk.
 */
package com.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class MyHttpEntity extends HttpEntityWrapper {
    private ProgressListener progressListener;

    public MyHttpEntity(final HttpEntity wrapped, final ProgressListener progressListener) {
        super(wrapped);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that is already a ProgressOutputStream is reused as is, so bytes are not
        // counted twice.
        out = (out instanceof ProgressOutputStream) ? out : new ProgressOutputStream(out, progressListener, getContentLength());
        wrappedEntity.writeTo(out);
    }


    public interface ProgressListener {
        void transferred(float progress);
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener progressListener;
        private long transferred;
        private long total;

        public ProgressOutputStream(OutputStream out, ProgressListener progressListener, long total) {
            super(out);
            this.progressListener = progressListener;
            this.transferred = 0;
            this.total = total;
        }

        /**
         * Forwards the chunk first, then adds len and reports, so the listener only hears about
         * bytes already passed on.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            progressListener.transferred(getCurrentProgress());
        }

        @Override
        public void write(byte[] b) throws IOException {
            // Goes straight to the wrapped stream rather than through write(b, off, len), so the
            // array is counted once here and not again by the other overload.
            out.write(b);
            transferred += b.length;
            progressListener.transferred(getCurrentProgress());
        }

        private float getCurrentProgress() {
            // Example: 512 of 2048 bytes gives 512 / 2048 = 0.25, times 100 = 25.0.
            return ((float) transferred / total) * 100;
        }
    }

}
