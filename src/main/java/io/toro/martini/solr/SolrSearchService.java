/*
 * Declares searches driven by SolrParams: a raw query that returns a String, plus facet and
 * statistics searches that return this package's Facet, RangeFacet, PivotFacet and Stats types,
 * singly or as lists.
 */
package io.toro.martini.solr;

import io.toro.martini.Facet;

import java.util.List;

import org.apache.solr.common.params.SolrParams;

/**
 * Generic interface for making Solr searches. Contains methods for retrieving
 * queries and faceting.
 */
public interface SolrSearchService {

    String query(SolrParams solrParams, String method, String mime);

    Facet fieldValueFacetSearch(SolrParams params, String field);

    List<Facet> multiFieldValueFacetSearch(SolrParams params);

    <B, G> RangeFacet<B, G> rangeFacetSearch(SolrParams params, String field);

    PivotFacet pivotFacetSearch(SolrParams params, String field);

    List<PivotFacet> multiPivotFacetSearch(SolrParams params);

    Stats fieldStatisticsSearch(SolrParams params, String nestedName);

    List<Stats> multiFieldStatisticsSearch(SolrParams params);
}
