/*
 * Reads a whole text file into one String, line by line, and gives an empty string when the file
 * does not exist.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
  * 文件读取工具类
  *
  */
public final class TextFileReader {

    /**
     * 把整个文件内容读到一个String对象中
     */
    public static String readFileToString(String path) {
        StringBuffer contents = new StringBuffer();
        if (new File(path).exists()) {
            BufferedReader reader = null;
            // An IOException while reading is ignored, so the lines read before it are still
            // returned.
            try {
                reader = new BufferedReader(new FileReader(new File(path)));
                String lineText = null;
                while ((lineText = reader.readLine()) != null) {
                    // Every line gets a \n, so \r\n endings become \n and the result ends with \n
                    // even if the file does not: "a\r\nb" reads as "a\nb\n".
                    contents.append(lineText + "\n");
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return contents.toString();
    }
}
