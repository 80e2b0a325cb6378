/*
 * Reads a text file below the external storage root into one string. It returns an empty string
 * when storage is not mounted, when the file is missing or when reading fails.
 */
package app.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtil {

    public static String readTextFile( String path) {
        String  message="";
        try {
            //判断是否有SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //获取外部存储器的absoult path;然后获取文件
                File file = new File(Environment.getExternalStorageDirectory().toString() + path);
                if (file.exists()) {
                    BufferedReader is = new BufferedReader(new FileReader(file));
                    StringBuffer fileContent = new StringBuffer();
                    String line = null;
                    while ((line = is.readLine()) != null) {
                        System.out.println("readline:" + line);
                        // Lines are appended without separators, so a file holding "a" and "b" on
                        // two lines yields "ab".
                        fileContent.append(line);
                    }
                    is.close();
                    message=fileContent.toString();
                }
            }
        }
        catch(Exception e)
        {
            // Errors are only printed; message is assigned only after a full read, so any failure
            // returns an empty string.
            e.printStackTrace();
        }
        return message;
    }
}
