package naming;

public class FileNameUtil {
    /**
     * @param ext an extension with its dot, e.g. ".mp4"
     * @return the base name with the extension, e.g. "abc.mp4"
     */
    public static String appendName(String name, String ext) {
        if (ext == null || ext.isEmpty()) {
            return name;
        }
        return ext.startsWith(".") ? name + ext : name + "." + ext;
    }
}
