package by.brironor.binumbers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

/**
 * The start: plays the app under Robolectric from typed input, one command a line (see
 * Host.step), and prints the top screen after each. -Dplay="left up undoButton" gives the
 * commands at once; without it they are read from the terminal until end of input.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        String input = System.getProperty("play");
        BufferedReader reader = new BufferedReader(input != null
                ? new StringReader(input.trim().replaceAll("[\\s,]+", "\n"))
                : new FileReader("/dev/tty"));
        Host host = new Host();
        System.out.println(host.show());
        String command;
        while (host.top() != null && (command = reader.readLine()) != null) {
            if (command.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + command.trim());
            try {
                host.step(command.trim());
                System.out.println(host.show());
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
