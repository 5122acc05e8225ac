package io.toro.martini.solr;

import java.util.function.BiFunction;

/**
 *  {@code SolrSearchServiceFactory} defines a method for creating new instances
 *  of a {@link SolrSearchService} from two string arguments.
 */
public interface SolrSearchServiceFactory extends BiFunction<String, String, SolrSearchService> {
}
