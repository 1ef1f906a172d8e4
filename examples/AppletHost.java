/*
 * Runs an applet outside a browser by acting as both its stub and its context. main builds the
 * host from the arguments and creates the named class by reflection. It sets the host as the
 * applet's stub and adds the applet to an 800×600 frame. It then calls init before the frame is
 * shown and start after it. Parameters and the base URL are fixed in the constructor, and several
 * context services do nothing or return null or an empty result.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Example applet host: no browser runs applets any more, so this does the host's part.
 * Usage: AppletHost class-name [name=value ...]
 * It creates the applet, serves the name=value parameters and the working directory as code and
 * document base, calls init and start, and shows the applet in a frame.
 */
public class AppletHost implements AppletStub, AppletContext {
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final URL base;
	private Applet applet;

	public AppletHost(String[] args) throws MalformedURLException {
		// Index 0 holds the class name, so parameters start at index 1.
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			// Only the first '=' splits, so a=b=c gives name a and value b=c. Arguments without
			// '=' or with an empty name are skipped, and a repeated name keeps its last value.
			if (eq > 0) parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		// The working directory as a file: URL, served as both the code base and the document
		// base.
		base = new File(".").getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost(args);
		// Needs an accessible no-argument constructor. With no arguments at all, args[0] throws
		// here.
		host.applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// The stub must be set before init so the applet can read its parameters and bases there.
		host.applet.setStub(host);
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(host.applet);
		frame.setSize(800, 600);
		host.applet.init();
		frame.setVisible(true);
		host.applet.start();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Resize requests are ignored, so the frame keeps its size.
	 */
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	/**
	 * Status text goes to standard output.
	 */
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
