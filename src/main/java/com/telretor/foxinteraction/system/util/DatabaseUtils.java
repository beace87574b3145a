/*
 * Copies the app's SQLite database file, found by name through Context.getDatabasePath, out to the
 * export folder from Consts or back in from a given path. Both directions share copyFile, which
 * reads the whole source through file channels. Both report failure by returning false instead of
 * throwing.
 */
package com.telretor.foxinteraction.system.util;

import android.content.Context;

import com.telretor.foxinteraction.system.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseUtils {

    private String packageName;
    Context context;
    private String databaseName;
    /**
     * Hold the streams of the most recent copy, and each copyFile call replaces them.
     */
    private FileInputStream in;
    private FileOutputStream out;

    public DatabaseUtils(Context context, String databaseName) {
        this.context= context;
        this.packageName= context.getPackageName();
        this.databaseName = databaseName;
    }

    public boolean exportDatabase(){
        File source=getCurrentDatabaseFile();
        File target=getExportFile();

        try {
            copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Overwrites the live database file. Returns false without copying when the given path does
     * not exist.
     */
    public boolean importDatabase(String file) {
        File source=getImportFile(file);
        File target=getCurrentDatabaseFile();

        if(source== null)
            return false;

        try {
            copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private File getCurrentDatabaseFile(){
        File file=context.getDatabasePath(databaseName);
        return file;
    }

    private File getExportFile() {
        // Creates the export folder if needed. The exported copy keeps the database's own file
        // name.
        File file=new File(Consts.Folders.Database.FULL_PATH);

        if(!file.exists())
            file.mkdirs();

        return new File(file, databaseName);
    }

    private File getImportFile(String path) {
        File file=new File(path);

        if(!file.exists())
            return null;

        return file;
    }

    /**
     * Opening the target stream truncates the file, so the target is replaced rather than appended
     * to.
     */
    private void copyFile(File source, File target) throws IOException {
        in=new FileInputStream(source);
        out=new FileOutputStream(target);
        FileChannel inChannel=null;
        FileChannel outChannel=null;

        try {
            inChannel=in.getChannel();
            outChannel=out.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if(inChannel!=null)
                inChannel.close();

            if(outChannel!=null)
                outChannel.close();
        }

    }
}
