package com.calrinia.anfu.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertUtils {
    /**
     * Reads the whole stream line by line, appending "\n" to each, so "\r\n" becomes "\n" and an
     * unterminated last line gains one. A read error is thrown on, and the stream is closed
     * either way.
     */
    public static String toString(InputStream is, String charset) {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = is; BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            while((line=reader.readLine())!=null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    public static String toString(InputStream is) {
        return toString(is,"utf-8");
    }
}
