/*
 * The start command's device (see Phone): starts the backend stand-in and opens the app from its
 * launcher, then performs the user actions of a script, one a line, printing after each what the
 * screen shows. Run by the README's start command with -Dscript=<file>; not part of the test run.
 *   click <id-name> | click "<text>" | click <id-name> in "<text>" | hold <id-name> | hold "<text>"
 *   hold <id-name> in "<text>" (a long press in the row showing the text; hold on a pager presses the page it shows)
 *   type <id-name> <text> | enter <id-name> | pull <id-name> | push <id-name> | back | wait <seconds> | shot <file.png>
 *   media <file> (puts a picture or an MP4 video on the phone, for the gallery)
 * In a typed text, {sms} stands for the newest SMS code that the backend stand-in sent.
 */
package device;

import backend.BackendServer;
import backend.Store;

import cn.obleno.android.core.login.splash.SplashActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import config.IpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h10000dp-mdpi")
public class Device {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer(Store.seeded());
        int port = server.start(Integer.getInteger("port", 8090));
        IpConfig.ip = "127.0.0.1:" + port;
        String script = System.getProperty("script");
        List<String> lines = script == null ? List.of() : Files.readAllLines(Paths.get(script));
        Phone phone = new Phone().launch(SplashActivity.class);
        report("start", phone);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // {sms} reads the newest code in the phone's inbox.
            if (line.contains("{sms}") && !server.store.inbox.isEmpty()) {
                line = line.replace("{sms}", server.store.inbox.get(server.store.inbox.size() - 1));
            }
            String[] part = line.split("\\s+", 3);
            try {
                switch (part[0]) {
                    case "click":
                    case "hold":
                        // A view by id or text, or "<id> in "<text>"": the view in the row showing the text.
                        boolean hold = part[0].equals("hold");
                        String target = line.substring(part[0].length()).trim();
                        int in = target.indexOf(" in \"");
                        if (in > 0) {
                            String row = target.substring(in + 5, target.length() - 1);
                            if (hold) {
                                phone.longClickIn(row, target.substring(0, in));
                            } else {
                                phone.clickIn(row, target.substring(0, in));
                            }
                        } else if (hold) {
                            phone.longClick(target);
                        } else {
                            phone.click(target);
                        }
                        break;
                    case "type":
                        phone.type(part[1], part.length > 2 ? part[2] : "");
                        break;
                    case "pull":
                        phone.pull(part[1]);
                        break;
                    case "push":
                        phone.push(part[1]);
                        break;
                    case "enter":
                        phone.enter(part[1]);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitFor(Double.parseDouble(part[1]));
                        break;
                    case "media":
                        phone.addMedia(Paths.get(part[1]).getFileName().toString(), Files.newInputStream(Paths.get(part[1])));
                        break;
                    case "shot":
                        phone.shot(part[1]);
                        break;
                    default:
                        System.out.println("unknown action: " + line);
                }
            } catch (IllegalStateException e) {
                System.out.println("! " + e.getMessage());
            }
            report(line, phone);
        }
        server.stop();
    }

    private static void report(String action, Phone phone) {
        System.out.println("> " + action);
        System.out.println("  screen: " + phone.screen());
        for (String toast : phone.newToasts()) {
            System.out.println("  toast: " + toast);
        }
    }
}
