package com.solravik.igame.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a shell command and returns what it printed.
 */
public class CommandUtils {

    /**
     * Returns the command's standard output, lines joined with '\n' and trimmed. Throws when the
     * command cannot be started or read.
     */
    public static String execute(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(line);
            }
        } finally {
            process.waitFor();
            process.destroy();
        }
        return out.toString().trim();
    }
}
