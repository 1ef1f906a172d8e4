/*
 * Reads XML from a URL or file into its root element, writes documents to files, and maps
 * ServerInfoManagerAddress and BotInfo elements to and from objects. Parser and transformer
 * failures other than SAXParseException reach callers as IOException. The element mappers check
 * the tag name first and report bad input with InvalidStructureException.
 */
package obvifen.common;

import obvifen.common.serverinfo.ServerInfoManagerAddress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** XMLファイルとDOMツリーの読み書き. ClientXMLConverter, ServerXMLConverterの共通部分. */
public class XMLConverter {

	/** URLのXMLを読み込み, ルート要素を返す. */
	public static Element readXML(URL url) throws SAXParseException, IOException{
		// The stream is closed in finally, so it is released even when parsing throws.
		InputStream in = url.openStream();
		try{
			return parse(in);
		}finally{
			in.close();
		}
	}

	/** ファイルのXMLを読み込み, ルート要素を返す. ファイルが無いときはIOException. */
	public static Element readXML(File file) throws SAXParseException, IOException{
		// Goes through the URL form, so file and URL reading share one path.
		return readXML(file.toURI().toURL());
	}

	private static Element parse(InputStream in) throws SAXParseException, IOException{
		try{
			return newDocumentBuilder().parse(in).getDocumentElement();
		}catch(SAXParseException e){
			throw e;
		}catch(SAXException e){
			// Any other SAX failure is wrapped, so callers see a plain IOException.
			throw new IOException(e);
		}
	}

	/** UTF-8, XML宣言付きでファイルに書き出す. */
	public static void writeXML(File file, Document document) throws IOException{
		try{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			t.transform(new DOMSource(document), new StreamResult(file));
		}catch(TransformerException e){
			throw new IOException(e);
		}
	}

	/** ルート要素rootTagだけの新しい文書. */
	public static Document createNewDocument(String rootTag){
		Document document = newDocumentBuilder().newDocument();
		document.appendChild(document.createElement(rootTag));
		return document;
	}

	private static DocumentBuilder newDocumentBuilder(){
		try{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}catch(ParserConfigurationException e){
			// Turns the checked configuration error into an unchecked one, so callers need not
			// declare it.
			throw new RuntimeException(e);
		}
	}

	/** &lt;ServerInfoManagerAddress HostName=".." Port=".."/&gt; から作成. */
	public static ServerInfoManagerAddress createServerInfoManagerAddress(Element element) throws InvalidStructureException{
		if(!element.getTagName().equals("ServerInfoManagerAddress"))throw new InvalidStructureException("this is not ServerInfoManagerAddress");
		try{
			// An absent attribute reads as an empty string. A missing Port therefore fails
			// parseInt and becomes InvalidStructureException, while a missing HostName gives an
			// empty host name.
			return new ServerInfoManagerAddress(element.getAttribute("HostName"), Integer.parseInt(element.getAttribute("Port")));
		}catch(NumberFormatException e){
			throw new InvalidStructureException(e.getMessage());
		}
	}

	/**
	 * Does the reverse of createServerInfoManagerAddress, so writing and then reading gives back
	 * the same host and port.
	 */
	public static Document createDocument(ServerInfoManagerAddress sima){
		Document document = createNewDocument("ServerInfoManagerAddress");
		Element root = document.getDocumentElement();
		root.setAttribute("HostName", sima.getHostName());
		root.setAttribute("Port", String.valueOf(sima.getPort()));
		return document;
	}

	/**
	 * &lt;BotInfo AIClassName=".." FPSLimit=".." NickName=".."/&gt; から作成.
	 * FPSLimitが無いか数でなければ既定値(20). ボットはゲストとしてログインする.
	 */
	public static BotInfo creataBotInfo(Element element) throws InvalidStructureException{
		if(!element.getTagName().equals("BotInfo"))throw new InvalidStructureException("this is not BotInfo");
		BotInfo bi = new BotInfo();
		bi.setAiClassName(element.getAttribute("AIClassName"));
		try{
			// A missing or non-numeric FPSLimit throws here and is ignored, which leaves the limit
			// BotInfo starts with.
			bi.setFpsLimit(Integer.parseInt(element.getAttribute("FPSLimit")));
		}catch(NumberFormatException e){
		}
		LoginInfo li = new LoginInfo();
		li.setMode(1);
		// A missing NickName gives an empty nickname.
		li.setNickname(element.getAttribute("NickName"));
		bi.setLoginInfo(li);
		return bi;
	}
}
