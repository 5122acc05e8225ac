/*
 * Every query goes through send, which turns Solr, I/O and request failures into
 * SolrSearchException. The raw query returns Solr's text as it came. The other methods wrap the
 * named list in a QueryResponse and pass one section of it to a converter. The three converters
 * are built once and reused by every call, and the service keeps no state beyond them and the
 * client. The multi methods return an empty list, never null, when the response lacks their
 * section.
 */
package io.toro.martini.solr;

import io.toro.martini.Facet;

import com.google.common.net.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.NoOpResponseParser;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.FieldStatsInfo;
import org.apache.solr.client.solrj.response.PivotField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;

/**
 * {@link SolrSearchService} over a {@link SolrClient}: each method sends one query and converts
 * what Solr returns. A one-item method returns null when the response does not hold its item.
 */
public final class DefaultSolrSearchService implements SolrSearchService {

    private final SolrClient solrClient;
    private final FacetFieldToFacetConverter facetConverter = new FacetFieldToFacetConverter();
    private final NamedPivotFieldsToPivotFacet pivotConverter = new NamedPivotFieldsToPivotFacet();
    private final FieldStatsInfoToStats statsConverter = new FieldStatsInfoToStats();

    public DefaultSolrSearchService(final SolrClient solrClient) {
        this.solrClient = solrClient;
    }

    /**
     * @param method GET or POST
     * @param mime names the response format by its subtype, such as application/json
     * @return the raw response text
     */
    @Override
    public String query(final SolrParams solrParams, final String method, final String mime) {
        // Enum valueOf is case-sensitive, so "GET" and "POST" work, while "get" or any other name
        // throws IllegalArgumentException before anything is sent.
        QueryRequest request = new QueryRequest(solrParams, SolrRequest.METHOD.valueOf(method));
        // Only the subtype reaches the parser as its writer type: "application/json" becomes
        // "json". A text that is not a media type makes parse throw IllegalArgumentException.
        request.setResponseParser(new NoOpResponseParser(MediaType.parse(mime).subtype()));
        // With a no-op parser, the body stays unparsed under the "response" key, which is why this
        // cast holds.
        return (String) send(request).get("response");
    }

    @Override
    public Facet fieldValueFacetSearch(final SolrParams params, final String field) {
        // The response has no entry for a field that was not faceted, so null passes through.
        FacetField facetField = search(params).getFacetField(field);
        return facetField == null ? null : facetConverter.apply(facetField);
    }

    @Override
    public List<Facet> multiFieldValueFacetSearch(final SolrParams params) {
        List<FacetField> facetFields = search(params).getFacetFields();
        // The facet_fields section is missing when faceting was off, so an empty list stands in
        // for it.
        return facetFields == null ? Collections.emptyList()
                : facetFields.stream().map(facetConverter).collect(Collectors.toList());
    }

    /**
     * Numeric bounds come back as numbers, date bounds as dates, and currency bounds as text.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <B, G> RangeFacet<B, G> rangeFacetSearch(final SolrParams params, final String field) {
        List<org.apache.solr.client.solrj.response.RangeFacet> rangeFacets = search(params).getFacetRanges();
        // No facet_ranges section in the response means no range facet to look for.
        if (rangeFacets == null) {
            return null;
        }
        for (org.apache.solr.client.solrj.response.RangeFacet rangeFacet : rangeFacets) {
            // Names must match exactly. Only the first range facet with that name is converted.
            if (rangeFacet.getName().equals(field)) {
                // The converter is picked by the runtime class of the start bound. An Integer
                // start picks numeric, a Date start picks date, and any other class picks
                // currency.
                Function converter = rangeFacet.getStart() instanceof Number ? RangeFacetToRangeFacet.numeric()
                        : rangeFacet.getStart() instanceof Date ? RangeFacetToRangeFacet.date()
                        : RangeFacetToRangeFacet.currency();
                // B and G are not checked here. A caller that asks for the wrong types gets a
                // ClassCastException only when it reads a bound or the gap.
                return (RangeFacet<B, G>) converter.apply(rangeFacet);
            }
        }
        // The response had range facets, but none by that name.
        return null;
    }

    @Override
    public PivotFacet pivotFacetSearch(final SolrParams params, final String field) {
        NamedList<List<PivotField>> pivots = search(params).getFacetPivot();
        // Two lookups can come up empty: the whole pivot section, or the entry for this field
        // list. Both end in null.
        List<PivotField> pivotFields = pivots == null ? null : pivots.get(field);
        return pivotFields == null ? null : pivotConverter.apply(field, pivotFields);
    }

    @Override
    public List<PivotFacet> multiPivotFacetSearch(final SolrParams params) {
        NamedList<List<PivotField>> pivots = search(params).getFacetPivot();
        List<PivotFacet> pivotFacets = new ArrayList<>();
        if (pivots != null) {
            // NamedList iterates in response order, so the list keeps Solr's order, and a name
            // that appears twice is converted twice.
            pivots.forEach((name, pivotFields) -> pivotFacets.add(pivotConverter.apply(name, pivotFields)));
        }
        return pivotFacets;
    }

    /**
     * @param nestedName the field's name, or its {@code {!key=}} key
     */
    @Override
    public Stats fieldStatisticsSearch(final SolrParams params, final String nestedName) {
        Map<String, FieldStatsInfo> stats = search(params).getFieldStatsInfo();
        // Stats are keyed by field name, or by the key when one was given.
        FieldStatsInfo fieldStatsInfo = stats == null ? null : stats.get(nestedName);
        return fieldStatsInfo == null ? null : statsConverter.apply(fieldStatsInfo);
    }

    @Override
    public List<Stats> multiFieldStatisticsSearch(final SolrParams params) {
        Map<String, FieldStatsInfo> stats = search(params).getFieldStatsInfo();
        // The order is the iteration order of the map that the response returns.
        return stats == null ? Collections.emptyList()
                : stats.values().stream().map(statsConverter).collect(Collectors.toList());
    }

    private QueryResponse search(final SolrParams params) {
        // QueryRequest defaults to GET. The client parses the reply with its own default parser
        // before QueryResponse reads it.
        return new QueryResponse(send(new QueryRequest(params)), solrClient);
    }

    /**
     * A failure of Solr or of the request is thrown as {@link SolrSearchException}.
     */
    private NamedList<Object> send(final SolrRequest<?> request) {
        try {
            return solrClient.request(request);
        } catch (SolrServerException | IOException | SolrException e) {
            throw new SolrSearchException(e);
        }
    }
}
