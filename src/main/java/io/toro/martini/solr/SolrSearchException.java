/*
 * Unchecked exception that wraps another throwable, with or without its own message.
 */
package io.toro.martini.solr;

public class SolrSearchException extends RuntimeException {

    public SolrSearchException(final Throwable t) {
        super(t);
    }

    public SolrSearchException(final String message, final Throwable t) {
        super(message, t);
    }
}
