/*
 * Static helpers on Android for copying files and streams, reading an app asset, a file or a
 * stream into a String, writing a String to a file, reading the last bytes of a file, creating a
 * symbolic link with the ln command, and searching a directory tree for a folder that holds given
 * entries. Each helper closes the streams it opens itself. Streams passed in by the caller stay
 * open, except in inputStreamToString, which closes its reader and with it the stream beneath.
 */
package com.bravotec.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

public class Files {

    public static void copyFile(File src, File dst) throws IOException {
        // Opened before the try, so the finally also closes it when creating the output fails;
        // transferTo copies from position 0 for the full source size.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] in_buf = new byte[1024];
        while (true) {
            int n = is.read(in_buf);
            if (n == -1) {
                break;
            }
            os.write(in_buf, 0, n);
        }
    }


    public static void createSymbolicLink(String source, String target)
    throws IOException, InterruptedException {
        Runtime rt = Runtime.getRuntime();
        // The argument array goes to the process without a shell, so paths containing spaces stay
        // single arguments.
        Process proc = rt.exec(new String[]{"ln", "-s", source, target});
        proc.waitFor();
        proc.destroy();
    }


    public static String fileFromAssetFolderToString(String path, Context context)
    throws IOException {
        InputStream file = context.getAssets().open(path);
        byte[] data;
        try {
            data = new byte[file.available()];
            file.read(data);
        } finally {
            file.close();
        }
        return new String(data);
    }


    /**
     * Depth-first search: each candidate is canonicalised and returned once every name in wanted
     * exists under it, so an empty wanted returns the first root that resolves. Otherwise its
     * children are pushed to the front of the list and searched before the remaining roots. Any
     * exception, such as listFiles() returning null for a plain file, just drops that candidate.
     * Returns null when nothing matches.
     */
    public static String find(String[] wanted, String[] from) {
        LinkedList<File> potential = new LinkedList<>();
        for (String f : from) {
            potential.add(new File(f));
        }
        while (!(potential.isEmpty())) {
            try {
                File next = potential.removeFirst();
                String canon_path = next.getCanonicalPath();
                boolean ok = true;
                for (String s : wanted) {
                    File test = new File(canon_path + "/" + s);
                    if (!(test.exists())) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return canon_path;
                }
                for (File f : next.listFiles()) {
                    potential.addFirst(f);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }


    public static void inputStreamToFile(InputStream is, String filename) throws
    IOException {
        // Opens in append mode, so the stream's bytes are added after any existing file content.
        BufferedOutputStream bos = new
        BufferedOutputStream(new FileOutputStream(new File(filename), true));
        try {
            copyStream(is, bos);
        } finally {
            bos.close();
        }
    }


    public static String inputStreamToString(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 4096);
        StringBuilder total = new StringBuilder();
        while (true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            // Lines are rejoined with "\n", so "\r\n" endings become "\n" and a final "\n" is
            // added even if the input had none.
            total.append(line + "\n");
        }
        r.close();
        return total.toString();
    }


    public static String readFileToString(File f)
    throws FileNotFoundException, IOException {
        StringBuffer str = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(f));
        while (in.ready()) {
            str.append(in.readLine() + "\n");
        }
        in.close();
        return str.toString();
    }


    public static String tail(File file, int nbytes) throws IOException {
        // Start offset of the last nbytes; a 10-byte file with nbytes 16 gives offset 0, and the
        // 16-byte buffer keeps zeros after the bytes read.
        long file_size = Math.max(0, file.length() - nbytes);
        FileInputStream in = new FileInputStream(file);
        byte[] needed;
        try {
            in.skip(file_size);
            needed = new byte[nbytes];
            in.read(needed);
        } finally {
            in.close();
        }
        String s = new String(needed);
        return s;
    }


    public static void writeStringToFile(String str, File f)
    throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(f));
        out.write(str);
        out.close();
    }
}
