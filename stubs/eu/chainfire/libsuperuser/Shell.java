/*
 * Stand-in for libsuperuser's Shell, which no registry here serves: the members that this app
 * calls, running commands through the machine's su.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SU {

        /**
         * True when su runs a command as root.
         */
        public static boolean available() {
            List<String> output = run("id");
            return output != null && !output.isEmpty() && output.get(0).contains("uid=0");
        }

        /**
         * Runs the command in a root shell and returns its output lines, or null when su fails.
         */
        public static List<String> run(String command) {
            try {
                Process process = new ProcessBuilder("su", "-c", command)
                        .redirectErrorStream(true).start();
                List<String> output = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    output.add(line);
                }
                return process.waitFor() == 0 ? output : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
