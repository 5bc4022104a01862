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
     * with a newline. A read error is thrown on, and the stream is closed either way.
     */
    public static String toString(InputStream inputStream, String charsetName) {
        StringBuilder sb = new StringBuilder();
        String line;
        try (InputStream in = inputStream; BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName))) {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
