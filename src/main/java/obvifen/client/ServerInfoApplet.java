/*
 * A Swing applet that shows a ServerInfoPanel filled from its servers parameter. It also serves as
 * the BUserInterface for that panel and for the KeyConfigPanel preview. The constructor loads the
 * phrase dictionary and builds the panel. init then parses the parameter, hands the list to the
 * panel, asks it for each server's state and selects the first row. Translation goes to a
 * LanguageTranslator loaded once per instance, audio to a NullBAudio, and messages to standard
 * output.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.InvalidStructureException;
import obvifen.common.XMLConverter;
import obvifen.common.serverinfo.ServerInfo;
import obvifen.common.util.BAudio;
import obvifen.common.util.LanguageTranslator;
import obvifen.common.util.NullBAudio;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JApplet;

import org.xml.sax.SAXParseException;

/**
 * Shows the server info panel in Applet.
 */
public class ServerInfoApplet
        extends JApplet
        implements BUserInterface {

    /** Instance of ServerInfoPanel. */
    private ServerInfoPanel serverInfoPanel;

    /**
     * Set in the constructor before the panel is created, so translate works from the moment the
     * panel holds this applet.
     */
    private LanguageTranslator languageTranslator;

    private BAudio baudio = new NullBAudio();

    /**
     * Creates an instance.
     */
    public ServerInfoApplet() {
        languageTranslator = getLanguageTranslator();
        serverInfoPanel = new ServerInfoPanel(this, true);
        getContentPane().add(serverInfoPanel);
    }

    @Override
    public void init() {
        super.init();
        ServerInfoTableModel serverInfoList = new ServerInfoTableModel();
        String serverParam = getParameter("servers");
        // With no parameter the panel gets an empty list, and no state query or selection happens.
        if (serverParam == null) {
            serverInfoPanel.setServerInfoList(serverInfoList);
            return;
        }
        // Entries are comma-separated, each label:host or label:host:port. With a limit of 3, the
        // port part keeps any later colons, so such a port fails to parse and the entry is
        // skipped. For example, A:h1:9000,B:h2 gives two servers, the second on port 9410.
        String[] serverEntries = serverParam.split("[,]");
        for (int i = 0; i < serverEntries.length; i++) {
            String[] parts = serverEntries[i].split(":", 3);
            // Entries with no colon yield one part and are dropped.
            if (parts.length >= 2) {
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.setLabel(parts[0]);
                serverInfo.setHostName(parts[1]);
                int port = 9410;
                if (parts.length >= 3) {
                    try {
                        port = Integer.parseInt(parts[2]);
                    } catch (NumberFormatException e) {
                        continue; // skip
                    }
                }
                serverInfo.setPort(port);
                serverInfoList.add(serverInfo);
            }
        }
        serverInfoPanel.setServerInfoList(serverInfoList);
        serverInfoPanel.getAllServerState();
        serverInfoPanel.select(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void outputMessage(String message) {
        System.out.println(message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String translate(String key, String[] opt) {
        return languageTranslator.translate(key, opt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String translate(String key) {
        return languageTranslator.translate(key);
    }

    /**
     * Returns LanguageTranslator.
     *
     * @return LanguageTranslator
     */
    public static LanguageTranslator getLanguageTranslator() {
        // Looks first for a dictionary named after the default locale's language, such as
        // PhraseDic_ja.xml for Japanese, then PhraseDic.xml, then falls back to an empty
        // LanguageTranslator. A parse or read failure prints its trace and also returns an empty
        // translator instead of throwing.
        URL url = LanguageTranslator.class.getClassLoader().
                getResource("PhraseDic_"
                + Locale.getDefault().getLanguage() + ".xml");
        if (url == null) {
            url = LanguageTranslator.class.getClassLoader().
                    getResource("PhraseDic.xml");
        }
        if (url == null) {
            return new LanguageTranslator();
        }
        try {
            return ClientXMLConverter.createLanguageTranslator(
                    XMLConverter.readXML(url));
        } catch (InvalidStructureException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        } catch (SAXParseException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        } catch (IOException e) {
            e.printStackTrace();
            return new LanguageTranslator();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BAudio getBAudio() {
        return baudio;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getWorkDir() {
        // This interface offers no work directory, so callers get null.
        return null;
    }
}
