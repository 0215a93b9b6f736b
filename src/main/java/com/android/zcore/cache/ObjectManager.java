/*
 * Stores and loads Java-serialized objects as files in one directory, through a single shared
 * instance. instantiate must run before putObject or getObject, because both read the directory
 * from that static instance. The path given to the first call is kept and later paths are ignored.
 * Both operations create the directory if it is missing, and they print and swallow any exception.
 */
package com.android.zcore.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectManager {
    private static ObjectManager mObjectManager = null;
    private String mLocalPath;
    
    public static ObjectManager instantiate(String pPath){
        if(mObjectManager == null){
            mObjectManager = new ObjectManager();
            mObjectManager.mLocalPath = pPath;
        }
        return mObjectManager;
    }
    
    /**
     * Replaces any existing file of the same name with the serialized form of obj. If obj is not
     * Serializable, the write fails and is only logged.
     */
    public void putObject(String filename,Object obj){
        ObjectOutputStream oos = null;
        File f = null;
        try {
            File azDir = new File(mObjectManager.mLocalPath);
            if(!azDir.exists()){
                azDir.mkdirs();
            }
            f = new File(azDir, filename);
            if(!f.exists()){
                f.createNewFile();
            }
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file does not exist or when reading or deserializing fails. Callers
     * therefore cannot tell a missing entry from a stored null.
     */
    public Object getObject(String filename){
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Object obj = null;
        try {
            File azDir = new File(mObjectManager.mLocalPath);
            if (!azDir.exists()) {
                azDir.mkdirs();
            }
            File f = new File(azDir, filename);
            if (!f.exists()) {
                return null;
            }
            fis = new FileInputStream(f);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the file stream under it. fis is closed
                // directly only when the ObjectInputStream could not be built.
                if (ois != null)
                    ois.close();
                else if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
