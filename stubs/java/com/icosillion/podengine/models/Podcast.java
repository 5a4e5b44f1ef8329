/*
 * Stand-in for podengine 2.x (com.icosillion.podengine.models.Podcast): downloads an RSS 2.0 feed
 * and reads its channel with the JDK's XML parser.
 */
package com.icosillion.podengine.models;

import com.icosillion.podengine.exceptions.InvalidFeedException;
import com.icosillion.podengine.exceptions.MalformedFeedException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class Podcast {

    private final Element channel;
    private final List<Episode> episodes = new ArrayList<>();

    public Podcast(URL feed) throws InvalidFeedException, MalformedFeedException {
        Element rss;
        try (InputStream in = feed.openStream()) {
            rss = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new InvalidFeedException("Could not read the feed " + feed, e);
        }
        if (!"rss".equals(rss.getNodeName())) {
            throw new InvalidFeedException("Not an RSS feed: <" + rss.getNodeName() + ">", null);
        }
        channel = child(rss, "channel");
        if (channel == null) {
            throw new MalformedFeedException("The feed has no <channel>.");
        }
        for (Node node = channel.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("item".equals(node.getNodeName())) {
                episodes.add(new Episode((Element) node));
            }
        }
    }

    public String getTitle() throws MalformedFeedException {
        return required(channel, "title");
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * The channel's <image><url>, or else its <itunes:image href>.
     */
    public URL getImageURL() throws MalformedFeedException, MalformedURLException {
        Element image = child(channel, "image");
        if (image != null) {
            return new URL(required(image, "url"));
        }
        image = child(channel, "itunes:image");
        if (image != null) {
            return new URL(image.getAttribute("href"));
        }
        throw new MalformedFeedException("The channel has no <image>.");
    }

    static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    static String required(Element parent, String name) throws MalformedFeedException {
        Element element = child(parent, name);
        if (element == null) {
            throw new MalformedFeedException("<" + parent.getNodeName() + "> has no <" + name + ">.");
        }
        return element.getTextContent().trim();
    }
}
