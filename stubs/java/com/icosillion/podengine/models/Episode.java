/*
 * Stand-in for podengine 2.x (com.icosillion.podengine.models.Episode): one <item> of an RSS 2.0
 * feed and its <enclosure>.
 */
package com.icosillion.podengine.models;

import com.icosillion.podengine.exceptions.MalformedFeedException;

import org.w3c.dom.Element;

import java.net.MalformedURLException;
import java.net.URL;

public class Episode {

    private final Element item;

    Episode(Element item) {
        this.item = item;
    }

    public String getTitle() throws MalformedFeedException {
        return Podcast.required(item, "title");
    }

    public String getDescription() throws MalformedFeedException {
        return Podcast.required(item, "description");
    }

    public Enclosure getEnclosure() throws MalformedFeedException {
        Element enclosure = Podcast.child(item, "enclosure");
        if (enclosure == null) {
            throw new MalformedFeedException("<item> has no <enclosure>.");
        }
        return new Enclosure(enclosure);
    }

    public static class Enclosure {

        private final Element enclosure;

        Enclosure(Element enclosure) {
            this.enclosure = enclosure;
        }

        public URL getURL() throws MalformedURLException {
            return new URL(enclosure.getAttribute("url"));
        }
    }
}
