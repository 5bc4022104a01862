package com.calrinia.anfu.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertUtils {

    public static String toString(InputStream inputStream) {
        return toString(inputStream, "utf-8");
    }

    /**
     * Every line gets "\n" appended, so "\r\n" endings become "\n" and any non-empty result ends
     * with a newline.
     */
    public static String toString(InputStream inputStream, String charsetName) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            //在BufferedReader的close方法中，调用了in.close，因此，一个inputStream在经过读取后，只需要调用bufferReader的close方法，就可以同时将in也关闭。
            inputStream.close();
        } catch (IOException e) {
        }
        return sb.toString();
    }
}
