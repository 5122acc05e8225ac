package io.toro.martini.solr;

import java.io.Closeable;

/**
 * {@code SolrClientFactory} factory that returns a {@link MartiniSolrClient} implementation
 * for an arbitrary give a Core Name. It can also be closed when it or its
 * contained {@link MartiniSolrClient} are no longer needed.
 */
public interface SolrClientFactory extends Closeable {

    /**
     * Factory method to get a {@link MartiniSolrClient} to a desired Solr Core
     * @param coreName to get a Martini Solr Client for
     * @return a MartiniSolrClient for the requested core
     * @throws SolrCoreNotFoundException when the request core does not exist
     */
    MartiniSolrClient createSolrClient(final String coreName) throws SolrCoreNotFoundException;
}
