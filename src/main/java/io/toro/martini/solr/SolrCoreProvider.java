package io.toro.martini.solr;

import java.util.Optional;

/**
 * Finds the Solr cores that a {@link SolrClientFactory} may create clients for.
 */
public interface SolrCoreProvider {

    Optional<SolrCore> findByName(String coreName);
}
