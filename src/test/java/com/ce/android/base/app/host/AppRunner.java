package com.ce.android.base.app.host;

import com.ce.sdk.configs.SDKContext;
import com.ce.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * AppRunner
 * <p/>
 * The run command (README, "Run the app"): starts the backend stand-in, lets the Application
 * start, launches the launcher activity and prints the screen, then takes one command a line from
 * standard input and prints the screen after each:
 * <pre>
 * tap ID | type ID TEXT | back | pick TEXT | allow | screen | quit
 * </pre>
 * Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            SDKContext.getContextInstance().setBaseUrl(backend.getBaseUrl());
            AppDriver driver = AppDriver.launch();
            System.out.println(driver.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // The limit of 3 keeps the spaces in the TEXT of "type". A blank line splits to a
                // single empty word, which "screen" handles.
                String[] words = line.trim().split("\\s+", 3);
                try {
                    switch (words[0]) {
                        case "tap":
                            driver.tap(words[1]);
                            break;
                        case "type":
                            driver.type(words[1], words.length > 2 ? words[2] : "");
                            break;
                        case "back":
                            driver.back();
                            break;
                        case "pick":
                            // Takes the whole rest of the line after the four letters of "pick",
                            // so a TEXT with spaces stays whole.
                            driver.pick(line.trim().substring(4).trim());
                            break;
                        case "allow":
                            driver.allow();
                            break;
                        case "screen":
                        case "":
                            driver.settle();
                            break;
                        case "quit":
                            return;
                        default:
                            System.out.println("commands: tap ID | type ID TEXT | back | pick TEXT | allow | screen | quit");
                            continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                    continue;
                }
                System.out.println(driver.screen());
            }
        } finally {
            // Runs on "quit" and on end of input alike, so the port is always freed.
            backend.stop();
        }
    }
}
