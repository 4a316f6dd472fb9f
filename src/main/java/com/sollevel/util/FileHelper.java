/*
 * Extends File so a path object can delete or copy whole trees. The instance methods hand this to
 * the private recursive helpers deleteTree and copyTree, which end in copy and copyStream for
 * single files. copyStream is public and is also what the zip and log code use to move bytes.
 */
package com.sollevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File with whole-tree operations: delete removes a directory with everything in it, copyFile and
 * copyDir copy into this path.
 */
public class FileHelper extends File
{
    public FileHelper(String path)
    {
        super(path);
    }

    /**
     * Deletes this file, or this directory with all its contents.
     *
     * @return true when nothing is left at this path
     */
    @Override
    public boolean delete()
    {
        return deleteTree(this);
    }

    /**
     * Copies the file source to this path, creating the parent directories and replacing an
     * existing file.
     */
    public void copyFile(File source) throws IOException
    {
        copy(source, this);
    }

    /**
     * Copies the contents of the directory source (files and sub-directories) into this directory,
     * which is created when missing.
     */
    public void copyDir(File source) throws IOException
    {
        copyTree(source, this);
    }

    private static boolean deleteTree(File file)
    {
        // For a plain file or a missing path listFiles gives null, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored; if a child stays behind, the directory delete below
                // fails and the final exists check decides the result.
                deleteTree(child);
            }
        }
        // File.delete on the plain path, not the override.
        return new File(file.getPath()).delete() || !file.exists();
    }

    private static void copyTree(File source, File target) throws IOException
    {
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create directory " + target);
        }
        File[] children = source.listFiles();
        if (children == null) {
            throw new IOException("not a directory: " + source);
        }
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyTree(child, dest);
            } else {
                copy(child, dest);
            }
        }
    }

    private static void copy(File source, File target) throws IOException
    {
        // getAbsoluteFile first, so that a bare name such as "out.txt" still has a parent
        // directory to check instead of null.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create directory " + parent);
        }
        InputStream in = new FileInputStream(source);
        try {
            // FileOutputStream truncates an existing target, which is how a previous file gets
            // replaced.
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies what is left of in to out; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, which stops the loop; buf is never empty, so a read
        // never returns 0 and ends the copy early.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
