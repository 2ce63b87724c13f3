/*
 * Swing tool that turns an XML dataset description into a Confluence wiki-markup table page and
 * shows it beside the XML. main schedules run on the event thread, and run builds one window: an
 * editable XML area, an editable "Since" area and a read-only output area. Loading a file or
 * releasing any key in an editable area calls updateXml, which reparses the whole XML text and
 * rewrites the output through getWikiMarkup. Parse or conversion errors are shown in the output
 * area instead of markup. The last folder opened is remembered in a properties file in the user's
 * home directory.
 */
package com.drasalor.common.tools.swing;

import com.drasalor.common.tools.misc.FileTools;
import com.drasalor.common.tools.xml.EmptyEntityResolver;
import com.drasalor.common.tools.xml.XmlTools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfluenceDataSetConverter implements Runnable{

    /**
     * Shared by both editable areas, so typing in "Since" also refreshes every row's Since column
     * straight away.
     */
    private KeyListener inputListener = new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent evt) {
            updateXml();
        }
    };

    /**
     * Assigned only in run(); updateXml reads all three, so it cannot run before the window is
     * built.
     */
    private JTextArea xml, wikiMarkup, since;

    @Override
    public void run() {
        JFrame frame = new JFrame("Confluence DataSet Converter");
        // Zero rows and one column stack the input panel and the output area vertically at equal
        // height.
        frame.setLayout(new GridLayout(0, 1));

        JPanel input = new JPanel(new BorderLayout());
        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JButton button = new JButton("Open XML file");
        buttonBar.add(button);
        input.add(buttonBar, BorderLayout.NORTH);
        xml = addTextArea(input, "XML", BorderLayout.CENTER);
        since = addTextArea(input, "Since", BorderLayout.SOUTH);
        frame.add(input);

        // Null constraints make this area the read-only output with no key listener, added as the
        // frame's second grid cell.
        wikiMarkup = addTextArea(frame, "Wiki Markup", null);

        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        button.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {

                // The properties file keeps the last opened folder under the key "home".
                String pFile = System.getProperty("user.home") + "/.cdsc";

                Properties p = new Properties();

                // A missing or unreadable file is ignored; p stays empty and the chooser opens at
                // its default directory.
                try (InputStream is = new FileInputStream(pFile);) {
                    p.load(is);
                } catch (IOException ex) {
                }

                JFileChooser fc = new JFileChooser(p.getProperty("home"));
                fc.setMultiSelectionEnabled(false);
                if(fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION){
                    return;
                }
                File file = fc.getSelectedFile();
                if (file != null) {
                    File folder = file.getParentFile();
                    // The folder is saved before the file is read; a failed save is ignored.
                    p.setProperty("home", folder.getAbsolutePath());
                    try (OutputStream os = new FileOutputStream(pFile);) {
                        p.store(os, null);
                    } catch (IOException ex) {
                    }

                    StringBuffer buf = new StringBuffer();
                    try {
                        buf = FileTools.readToBuffer(file);
                    } catch (IOException ioe) {
                        // On a read error the message replaces the XML text, so the parse that
                        // follows fails and the output shows the parse error.
                        buf.setLength(0);
                        buf.append(ioe.getLocalizedMessage());
                    }
                    xml.setText(buf.toString());
                    // setText fires no key event, so the output must be refreshed explicitly.
                    updateXml();
                }
            }});
    }


    private JTextArea addTextArea(Container parent, String title, Object constraints){
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        JTextArea textArea = new JTextArea();
        // Non-null constraints mark an input area, which gets the refresh listener; null marks the
        // output area, which is made read-only.
        if(constraints != null){
            textArea.addKeyListener(inputListener);
        }
        else{
            textArea.setEditable(false);
        }
        textArea.setFont(new Font("SansSerif", Font.PLAIN, 10));
        panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        parent.add(panel, constraints);
        return textArea;
    }

    private void updateXml(){

        String xmlStr = xml.getText();

        String wikiMarkupStr = "";

        try {
            // The text is re-encoded as UTF-8 bytes to match the UTF-8 parser.
            Document document = XmlTools.parseUTF8(new ByteArrayInputStream(xmlStr.getBytes("UTF-8")),
                    new EmptyEntityResolver());
            wikiMarkupStr = getWikiMarkup(document);
        } catch (Exception e) {
            wikiMarkupStr = e.getLocalizedMessage();
            // When the exception has no message, the full stack trace is printed into a buffer and
            // shown instead.
            if(wikiMarkupStr == null || wikiMarkupStr.isEmpty()){

                try (ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        PrintStream ps = new PrintStream(buf);){
                    e.printStackTrace(ps);
                    wikiMarkupStr = buf.toString();
                } catch (IOException ignore) {
                }
            }
        }

        wikiMarkup.setText(wikiMarkupStr);
    }

    private static String getBool(String value) {
        // Only the exact string "true" renders the {{x}} mark; any other value leaves the cell
        // blank.
        return "true".equals(value) ? "{{x}}" : "";
    }

    private String getWikiMarkup(Document document) throws IOException {

        StringBuilder buf = new StringBuilder("h1.Table: ");
        // Only the first dataset element is converted.
        Element dataset = (Element) XmlTools.getNodeListIterator("dataset", document).next();
        String tableName = XmlTools.getAttributeChecked(dataset, "name");
        buf.append(tableName);
        String comment = XmlTools.getAttributeChecked(dataset, "comment");
        buf.append("\n").append(comment);

        buf.append("\n\nh3.Columns\n");
        // Eight columns; each member row below must append eight cells in this same order.
        buf.append("|| Name || Type || Primary key || {{NULL}} allowed || Foreign key || Master key || Since || Description ||");
        buf.append("\n");
        Iterator<Node> iter = XmlTools.getNodeListIterator("member", dataset);
        while (iter.hasNext()) {
            Element member = (Element) iter.next();

            // A member with name "ID", type "long", id "true" and "1.0" in the Since area becomes
            // "| {{ID}} | {{long}} | {{x}} |  |  |  | 1.0 | text |".
            buf.append("| {{");

            String name = XmlTools.getAttributeChecked(member, "name");
            buf.append(name).append("}} | ");
            String type = XmlTools.getAttributeChecked(member, "type");
            buf.append("{{").append(type).append("}} | ");
            String id = XmlTools.getAttributeChecked(member, "id");
            buf.append(getBool(id)).append(" | ");
            String nullable = XmlTools.getAttributeChecked(member, "nullable");
            buf.append(getBool(nullable)).append(" | ");
            String foreign = XmlTools.getAttributeChecked(member, "foreign");
            buf.append(getBool(foreign)).append(" | ");
            String master = XmlTools.getAttributeChecked(member, "master");
            buf.append(getBool(master)).append(" | ");
            // Since is not read from the XML; every row gets the same text from the Since area.
            buf.append(since.getText()).append(" | ");
            // The member element's text content, trimmed, is the row's description.
            String description = member.getTextContent();
            buf.append(description.trim()).append(" |\n");
        }

        buf.append("\nh3.Definitions\n");
        // Ends with a link to a separate "Table <name> Definitions" page.
        buf.append("[Table ").append(tableName).append(" Definitions]\n");
        buf.append("{note:title=Generated content}");
        buf.append("This page has been generated, ");
        buf.append("annotations should be provided on the definitions page.");
        buf.append("{note}");

        return buf.toString();

    }

    public static void main(String[] args){
        // The UI is built on the event dispatch thread.
        SwingUtilities.invokeLater(new ConfluenceDataSetConverter());
    }
}
