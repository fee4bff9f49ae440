// Stand-in for JRAW's Flair (not served): a flair's text.
package net.dean.jraw.models;

public class Flair {
    private final String text;

    public Flair(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
