/*
 * Glide cache key combining a host string and a long signature, so changing either value gives a
 * distinct disk-cache entry.
 */
package com.selnolia.cnc.tool;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ImageSignatureKey implements Key {

    private String host;
    private long signature;

    public ImageSignatureKey(String host, long signature) {
        this.host = host;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        try {
            // Host "a" with signature 5 feeds the bytes of "a-5" into the digest.
            digest.update((host + "-" + signature).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof ImageSignatureKey) {
            ImageSignatureKey other = (ImageSignatureKey) obj;
            // Compares signatures first; a null host in this key throws here.
            equal = this.signature == other.signature && this.host.equals(other.host);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys hash alike.
        return 31 * host.hashCode() + (int) (signature ^ (signature >>> 32));
    }
}
