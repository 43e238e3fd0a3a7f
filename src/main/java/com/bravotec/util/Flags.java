/*
 * A single long carries the flags and their check value, so it can be stored and later validated
 * with checkData() against the same salt, which is kept beside it but never written into data.
 * Each set() changes one low bit, then rebuilds the top 16 bits from getHash() of the new low 48
 * bits, so every value set() produces passes checkData(). test() drives random writes and reads
 * and logs pass and fail counts.
 */
package com.bravotec.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 48 boolean flags stored in the lower bits of a long; the upper 16 bits hold a salted hash of the flags.
 */
public class Flags {

    protected long salt;

    protected long data;


    public Flags(long seed) {
        // The seed becomes the salt; set(0, false) leaves every flag clear but writes the hash of
        // zero flags into the top bits, so a new instance passes checkData().
        this(0, seed);
        set(0, false);
    }


    /**
     * Takes data as given; checkData() tells whether it matches this salt.
     */
    public Flags(long data, long salt) {
        this.data = data;
        this.salt = salt;
    }


    /**
     * Masks data to its low 48 bits, XORs in the salt, takes MD5 of the 8 big-endian bytes and
     * folds the 16-byte digest to one value; returns 0 if MD5 is unavailable.
     */
    public static long getHash(long data, long salt) {
        long m = (0x0000FFFFFFFFFFFFL & data) ^ salt;
        Long l = new Long(m);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(longToBytes(l));
            long sum = 0;
            for (int i = 0; i < digest.length; i++) {
                // Even-indexed bytes land at bits 0..7 and odd ones at bits 8..15, each
                // sign-extended, so every term has bits 15..63 all equal; the XOR keeps that, so
                // the sum always lies in the short range that checkData() compares against.
                sum ^= digest[i] << ((i % 2) * 8);
            }
            return sum;
        } catch (NoSuchAlgorithmException e) {
            return 0;
        }
    }


    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }


    /**
     * Uses 100 random salts with 100 random writes each, and after every write checks the hash and
     * all 48 flags against a shadow array.
     */
    public static void test() {
        Log.d("Flags text", "------------------------------------------------");
        Random random = new Random();
        int pass = 0;
        int fail = 0;
        for (int i = 0; i < 100; i++) {
            long salt = random.nextLong();
            Flags f = new Flags(salt);
            boolean checks[] = new boolean[48];
            for (int j = 0; j < 100; j++) {
                int k = random.nextInt(48);
                boolean b = random.nextBoolean();
                checks[k] = b;
                f.set(k, b);

                if (!f.checkData()) {
                    Log.d("Flags test", "Fail (" + i + ", " + j + ") checkData: salt=" + salt + " hash=" + Flags
                    .getHash(f.getData(), salt) + " vs data>>>48=" + (f.getData() >>> 48) + " data=" + Long
                    .toHexString(f.getData()));
                    ++fail;
                } else {
                    ++pass;
                }
                for (int l = 0; l < 48; l++) {
                    if (!(f.get(l) == checks[l])) {
                        Log.d("Flags test", "Fail (" + i + ", " + j + ") at index=" + k + " value=" + b + " k=" + l
                        + " " + f.get(l) + "/" + checks[l] + " salt=" + salt + " data=" + Long.toHexString(f.getData
                        ()));
                        ++fail;
                    } else {
                        ++pass;
                    }
                }
            }
        }
        Log.d("Flags text", "End. Pass=" + pass + " Fail=" + fail);
        Log.d("Flags text", "------------------------------------------------");
        Log.d("Flags test", "+++ " + Long.toHexString(-1) + " " + Long.toString(-1));
        Log.d("Flags test", "+++ " + Long.toHexString(0x00FFFFFFFFFFFFFFL) + " " + Long.toString(0x00FFFFFFFFFFFFFFL));
        Log.d("Flags test", "+++ " + Long.toHexString(0xFFFFL) + " " + Long.toString(0xFFFFL));
        Log.d("Flags test", "+++ " + Short.toString((short) -1));
        Log.d("Flags test", "+++ x=" + Long.toHexString(0xd000045400400020L));
        Log.d("Flags test", "+++ m=" + Long.toHexString(0x0000fffffffffbffL));
        Log.d("Flags test", "+++ r=" + Long.toHexString(0x0000045400400020L));
    }


    public boolean checkData() {
        long lower = getHash(data, salt);
        long upper = (data >>> 48);
        // the hash is stored as a signed 16-bit value in the top bits
        return lower == (short) upper;
    }


    public boolean get(int k) {
        // Java shifts a long by k mod 64, so k of 48..63 reads check bits rather than flags.
        return (data & (1L << k)) != 0;
    }


    public long getData() {
        return data;
    }


    public void set(int k, boolean value) {
        long lower = (data & 0x0000FFFFFFFFFFFFL);
        long new_lower;
        if (value) {
            new_lower = lower | (1L << k);
        } else {
            // All bits set except bit k, e.g. k = 2 gives ...FFFB.
            long flip = (~0L) ^ (1L << k);
            new_lower = lower & flip;
        }
        long upper = getHash(new_lower, salt) << 48;
        data = (new_lower | upper);
    }


}
