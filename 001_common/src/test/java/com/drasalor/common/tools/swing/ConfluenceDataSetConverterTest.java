/*
 * Drives the converter's Swing screen end to end in a child JVM on a private Xvfb display, since
 * the screen needs a real display. The test writes a two-member dataset XML, starts Xvfb, and
 * launches Driver with the current class path and a temporary user.home. It then checks what
 * Driver prints and leaves behind: the wiki markup, the .cdsc settings file and a screenshot.
 * Driver opens the screen, enters a Since value, clicks the first button, picks the file in the
 * chooser and prints the third text area. The test is skipped where Xvfb is absent.
 */
package com.drasalor.common.tools.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConfluenceDataSetConverter.main on an Xvfb display: open a dataset XML file through its
 * button and file chooser, read the wiki table it shows and save a screenshot.
 */
class ConfluenceDataSetConverterTest {

    /**
     * Two members are defined: a LONG key marked as id and not nullable, and a nullable WSTRING
     * whose text has spaces around it. The expected rows show the id mark in the third column, the
     * nullable mark in the fourth, and the text trimmed.
     */
    private static final String XML = "<dataset name=\"adr\" comment=\"Addresses\">"
            + "<member name=\"adrkeyi\" type=\"LONG\" id=\"true\" nullable=\"false\" foreign=\"false\" master=\"false\">Key</member>"
            + "<member name=\"adrbezc\" type=\"WSTRING\" id=\"false\" nullable=\"true\" foreign=\"false\" master=\"false\"> Name </member>"
            + "</dataset>";

    @Test
    void opensFileAndShowsWikiTable(@TempDir Path dir) throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "Xvfb not installed");
        Path xml = dir.resolve("adr.xml");
        Files.writeString(xml, XML, StandardCharsets.UTF_8);
        // The display number is 90 to 189, derived from the pid so concurrent test JVMs rarely
        // collide; for example, pid 12345 gives :135.
        String display = ":" + (90 + ProcessHandle.current().pid() % 100);
        Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1024x768x24", "-nolisten", "tcp")
                .redirectErrorStream(true).redirectOutput(dir.resolve("xvfb.log").toFile()).start();
        try {
            // The fixed one-second pause gives Xvfb time to accept clients; nothing checks that it
            // is actually ready.
            Thread.sleep(1000);
            // The child reuses the current java binary and class path. user.home points into the
            // temporary directory, so the screen's .cdsc file lands where the test can read it.
            ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                    "-cp", System.getProperty("java.class.path"), "-Duser.home=" + dir,
                    Driver.class.getName(), xml.toString(), dir.resolve("screen.png").toString());
            pb.environment().put("DISPLAY", display);
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // A hung screen fails here after 60 seconds; output is read only after the child has
            // ended itself.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "screen did not finish");
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(out.contains("h1.Table: adr\nAddresses\n"), out);
            assertTrue(out.contains("| {{adrkeyi}} | {{LONG}} | {{x}} |  |  |  | 2.1 | Key |\n"), out);
            assertTrue(out.contains("| {{adrbezc}} | {{WSTRING}} |  | {{x}} |  |  | 2.1 | Name |\n"), out);
            // The second line of .cdsc records the home directory. Colons in that file are escaped
            // as in a properties file, so the backslashes are removed before comparing.
            assertEquals("home=" + dir, Files.readAllLines(dir.resolve(".cdsc")).get(1).replace("\\:", ":"));
            assertTrue(Files.size(dir.resolve("screen.png")) > 0);
        } finally {
            // Xvfb is stopped even when an assertion fails.
            xvfb.destroy();
        }
    }

    /** Runs the screen in its own JVM on the Xvfb display and prints the wiki markup. */
    public static class Driver {
        /**
         * Every interaction goes through the event thread. doClick uses invokeLater because the
         * click opens a modal chooser, and invokeAndWait would block here until that dialog
         * closed.
         */
        public static void main(String[] args) throws Exception {
            ConfluenceDataSetConverter.main(args);
            Window frame = waitForWindow("Confluence DataSet Converter");
            List<JTextArea> areas = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(frame, areas));
            // Areas are indexed in the depth-first order collect finds them. The 2.1 entered here
            // appears as the Since column in every printed row.
            SwingUtilities.invokeAndWait(() -> areas.get(1).setText("2.1")); // "Since"
            AbstractButton open = find(frame, AbstractButton.class);
            SwingUtilities.invokeLater(open::doClick);
            JFileChooser chooser = null;
            // Polls every 100 ms for any other showing window that holds a JFileChooser. There is
            // no limit here; the parent's 60-second wait bounds it.
            while (chooser == null) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w != frame) {
                        chooser = find(w, JFileChooser.class);
                    }
                }
            }
            JFileChooser fc = chooser;
            SwingUtilities.invokeAndWait(() -> {
                fc.setSelectedFile(new File(args[0]));
                // approveSelection closes the dialog as if Open were pressed, letting the screen
                // load the file.
                fc.approveSelection();
            });
            // The half-second pause gives the load time to fill the output area before it is read.
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> System.out.println(areas.get(2).getText()));
            Rectangle r = frame.getBounds();
            ImageIO.write(new Robot().createScreenCapture(r), "png", new File(args[1]));
            // System.exit ends the JVM despite the live Swing event thread, and that exit is what
            // lets the parent's waitFor return.
            System.exit(0);
        }

        /**
         * Polls every 100 ms, with no limit, until a showing Frame has exactly this title.
         */
        private static Window waitForWindow(String title) throws InterruptedException {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof java.awt.Frame f && title.equals(f.getTitle())) {
                        return w;
                    }
                }
                Thread.sleep(100);
            }
        }

        /**
         * Walks the tree depth-first in child order. The children of a JTextArea are not searched.
         */
        private static void collect(Container c, List<JTextArea> areas) {
            for (Component child : c.getComponents()) {
                if (child instanceof JTextArea a) {
                    areas.add(a);
                } else if (child instanceof Container cc) {
                    collect(cc, areas);
                }
            }
        }

        /**
         * Returns the first depth-first match, or null when the tree has none. A matching
         * container is returned without looking inside it.
         */
        private static <T> T find(Container c, Class<T> type) {
            for (Component child : c.getComponents()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
                if (child instanceof Container cc) {
                    T found = find(cc, type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
