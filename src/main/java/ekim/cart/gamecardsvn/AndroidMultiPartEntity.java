/*
 * Wraps a multipart upload body so a listener hears the running total of bytes as it is written.
 * writeTo routes the parent's output through CountingOutputStream, which writes to the real stream
 * and then reports the cumulative count.
 */
package ekim.cart.gamecardsvn;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the number of bytes written to a listener.
 */
public class AndroidMultiPartEntity extends MultipartEntity {
 
    private final ProgressListener listener;
 
    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }
 
    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }
 
    public AndroidMultiPartEntity(HttpMultipartMode mode,String boundary,Charset charset,final ProgressListener listener) {
        super(mode,boundary,charset);
        this.listener = listener;
    }
 
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made per call, so each writeTo counts from zero.
        super.writeTo(new CountingOutputStream(outstream,this.listener));
    }
 
    public static interface ProgressListener {
        /**
         * Receives the total so far, not the last chunk's size, synchronously on the writing
         * thread.
         */
        void transferred(long num);
    }
 
    public static class CountingOutputStream extends FilterOutputStream {
 
        private final ProgressListener listener;
        private long transferred;
 
        public CountingOutputStream(final OutputStream out,final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }
 
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
        	// Forwards the whole range in one call instead of FilterOutputStream's byte-by-byte
        	// default, which would also count through write(int). Writes of 100 then 50 bytes
        	// report 100, then 150.
        	out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }
 
        @Override
        public void write(int b) throws IOException {
        	 out.write(b);
            this.transferred ++;
            this.listener.transferred(this.transferred);
        }
    }
}
