/*
 * Copies a SolrJ range facet into this package's RangeFacet, keeping name, start, end and gap and
 * mapping each count entry to a Range of its value and count. B is the bound type and G the gap
 * type; the factory methods below only fix those type pairs.
 */
package io.toro.martini.solr;

import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class RangeFacetToRangeFacet<B, G> implements Function<org.apache.solr.client.solrj.response.RangeFacet<B, G>, RangeFacet<B, G>> {

    @Override
    public RangeFacet<B, G> apply(final org.apache.solr.client.solrj.response.RangeFacet<B, G> rangeFacet) {

        return RangeFacet.<B, G>builder()
                .name(rangeFacet.getName())
                .start(rangeFacet.getStart())
                .end(rangeFacet.getEnd())
                .gap(rangeFacet.getGap())
                .ranges(rangeFacet.getCounts().stream().map(
                        count -> RangeFacet.Range.create(count.getValue(), count.getCount())
                ).collect(Collectors.toList()))
                .build();
    }

    static RangeFacetToRangeFacet<Number, Number> numeric() {
        return new RangeFacetToRangeFacet<>();
    }

    /**
     * Date ranges pair Date bounds with a String gap.
     */
    static RangeFacetToRangeFacet<Date, String> date() {
        return new RangeFacetToRangeFacet<>();
    }

    static RangeFacetToRangeFacet<String, String> currency() {
        return new RangeFacetToRangeFacet<>();
    }
}
