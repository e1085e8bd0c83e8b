/*
 * Lists the mounted storage volumes by calling StorageManager's getVolumeList and then getPath,
 * isRemovable and getState on each volume through reflection. Each call to getVolume also refills
 * the shared SDCardMap with the last path segment of each removable, mounted volume.
 */
package pin.pinterest.downloader.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageUtil {

    /**
     * Static and shared by every caller. It is cleared only when getVolumeList returns a non-null
     * list, so if the reflective lookup fails, the entries from an earlier call remain.
     */
    public static HashMap<Integer, String> SDCardMap = new HashMap<>();

    public static class Volume {
        public String path;
        public boolean removable;
        public String state;

        public String getPath() {
            return path;
        }

        public boolean isRemovable() {
            return removable;
        }

        public String getState() {
            return state;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setState(String state) {
            this.state = state;
        }

    }


    /**
     * 获取SDCard信息
     */
    public static ArrayList<Volume> getVolume(Context context) {

        ArrayList<Volume> mountedVolumes = new ArrayList<Volume>();

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumeList = StorageManager.class.getMethod(
                    "getVolumeList");
            getVolumeList.setAccessible(true);

            // getVolumeList is invoked on the system StorageManager instance, and the result is
            // treated as an array of volume objects.
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (null != volumes) {
                SDCardMap.clear();
                for (int i = 0; i < volumes.length; i++) {
                    // A reflection failure on one volume is printed and skips only that volume;
                    // the loop goes on with the next.
                    try {
                        Volume volume = new Volume();
                        Method getPath = volumes[i].getClass().getMethod("getPath");
                        String path = (String) getPath.invoke(volumes[i]);
                        volume.setPath(path);

                        Method isRemovable = volumes[i].getClass().getMethod("isRemovable");
                        Boolean removable = (Boolean) isRemovable.invoke(volumes[i]);
                        volume.setRemovable(removable);

                        Method getState = volumes[i].getClass().getMethod("getState");
                        String state = (String) getState.invoke(volumes[i]);
                        volume.setState(state);

                        // Removable and mounted volumes feed SDCardMap, keeping the text after the
                        // last slash, so "/storage/card1" gives "card1".
                        if (volume.isRemovable()
                                && volume.getState().equals("mounted")) {
                            String sdCardName = path.substring(
                                    path.lastIndexOf("/")+1);
                            // The key is the map size before the put, so the entries are numbered
                            // 0, 1, 2 in the order found.
                            SDCardMap.put(SDCardMap.size(), sdCardName);
                        }

                        // Every mounted volume is returned, removable or not. The state is matched
                        // against the literal "mounted".
                        if (volume.getState().equals("mounted")) {
                            mountedVolumes.add(volume);
                        }
                    } catch (IllegalAccessException exception) {
                        exception.printStackTrace();
                    } catch (InvocationTargetException exception) {
                        exception.printStackTrace();
                    } catch (NoSuchMethodException exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                Log.e("null", "null-------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mountedVolumes;

    }



}
