/*
 * Builds one shared search fixture for the whole class. It copies the sample packages, starts a
 * SolrExample over "shop" and "core", indexes example/products.json through shop's products
 * client, and asks for a SolrSearchService for the same pair. The service is stopped once all
 * tests have run. Each test passes parsed query parameters and checks how the service maps Solr's
 * response into raw JSON, field, range and pivot facets, or field statistics.
 */
package io.toro.martini.ipackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.martini.Facet;
import io.toro.martini.solr.PivotFacet;
import io.toro.martini.solr.RangeFacet;
import io.toro.martini.solr.SolrClientFactoryProducer;
import io.toro.martini.solr.SolrSearchException;
import io.toro.martini.solr.SolrSearchService;
import io.toro.martini.solr.Stats;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.servlet.SolrRequestParsers;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Searches of the sample core, through the package chain that the start builds.
 */
class SolrExampleTest {

    @TempDir
    static Path home;

    private static SolrExample example;
    private static SolrSearchService search;

    @BeforeAll
    static void indexSample() throws Exception {
        FileUtils.copyDirectory(Path.of("example/packages").toFile(), home.toFile());
        example = new SolrExample(new SolrClientFactoryProducer(home), List.of("shop", "core"));
        example.start();
        example.index("shop", "products", Path.of("example/products.json"));
        search = example.apply("shop", "products");
    }

    @AfterAll
    static void stop() {
        example.stop();
    }

    private static SolrParams params(final String query) {
        // The defaults are appended after the caller's parameters, and SolrParams.get returns the
        // first value of a repeated name. So "q=cat:bags&rows=9" keeps cat:bags and 9 rows, and
        // the trailing q=*:*&rows=0 only applies where the caller set none.
        return SolrRequestParsers.parseQueryString(query + "&q=*:*&rows=0");
    }

    @Test
    void queryReturnsRawJson() {
        // rows=9 from the caller wins over the appended rows=0, which is why the matching
        // document's id appears in the JSON.
        String json = search.query(params("q=cat:bags&rows=9&fl=id"), "POST", "application/json");
        assertTrue(json.contains("\"numFound\":1") && json.contains("\"id\":\"6\""), json);
    }

    @Test
    void fieldFacets() {
        SolrParams params = params("facet=true&facet.field=cat&facet.field=inStock");
        // The counts come back in descending order, with the tie at 2 listed as clothing before
        // shoes.
        assertEquals(List.of(Facet.Field.create("sport", 3), Facet.Field.create("clothing", 2),
                Facet.Field.create("shoes", 2), Facet.Field.create("bags", 1)),
                search.fieldValueFacetSearch(params, "cat").getFields());
        // Results follow the order of the facet.field parameters, so index 1 is inStock. Its 4 + 2
        // counts cover all six documents.
        assertEquals(List.of(Facet.Field.create("true", 4), Facet.Field.create("false", 2)),
                search.multiFieldValueFacetSearch(params).get(1).getFields());
        // price was not requested as a field facet, so the lookup gives null rather than an empty
        // facet.
        assertNull(search.fieldValueFacetSearch(params, "price"));
    }

    @Test
    void numericAndDateRangeFacets() {
        // The second facet.range uses local params to key its result as "year" with its own date
        // bounds. %2B decodes to the "+" of the gap.
        SolrParams params = params("facet=true&facet.range=price&facet.range.start=0&facet.range.end=200"
                + "&facet.range.gap=100&facet.range={!key=year facet.range.start=2023-01-01T00:00:00Z"
                + " facet.range.end=2025-01-01T00:00:00Z facet.range.gap=%2B1YEAR}released");
        RangeFacet<Number, Number> price = search.rangeFacetSearch(params, "price");
        // The numeric start, end and gap come back as floats, compared here in the order start,
        // end, gap.
        assertEquals(List.of(0.0f, 200.0f, 100.0f), List.of(price.getStart(), price.getEnd(), price.getGap()));
        // A gap of 100 from 0 to 200 gives two buckets, each labelled by its lower bound.
        assertEquals(List.of(RangeFacet.Range.create("0.0", 4), RangeFacet.Range.create("100.0", 2)), price.getRanges());
        // The date facet is looked up by its key, "year", not by the field name, and its gap stays
        // the literal string.
        RangeFacet<Date, String> year = search.rangeFacetSearch(params, "year");
        assertEquals("+1YEAR", year.getGap());
        assertEquals(List.of(RangeFacet.Range.create("2023-01-01T00:00:00Z", 2), RangeFacet.Range.create("2024-01-01T00:00:00Z", 3)),
                year.getRanges());
    }

    @Test
    void pivotFacetsNestTheirCounts() {
        SolrParams params = params("facet=true&facet.pivot=cat,inStock");
        // Index 2 is the third top-level value of cat. Its count of 2 is split by inStock, and the
        // first nested entry holds 1.
        PivotFacet.Pivot shoes = search.pivotFacetSearch(params, "cat,inStock").getPivots().get(2);
        assertEquals(List.of("shoes", 2, 1), List.of(shoes.getValue(), shoes.getCount(), shoes.getPivots().get(0).getCount()));
        // The single facet.pivot parameter yields a single pivot facet.
        assertEquals(1, search.multiPivotFacetSearch(params).size());
    }

    @Test
    void fieldStatisticsByFieldOrKey() {
        // price asks only for percentiles and distinct values, so min stays null. popularity,
        // keyed as "pop", gets the default statistics and no percentiles.
        SolrParams params = params("stats=true&stats.field={!percentiles='50' calcdistinct=true}price"
                + "&stats.field={!key=pop}popularity");
        Stats price = search.fieldStatisticsSearch(params, "price");
        assertEquals(6L, price.getCountDistinct());
        assertEquals(6, price.getDistinctValues().size());
        assertEquals(Map.of(50.0, 77.25), price.getPercentiles());
        assertNull(price.getMin());
        Stats pop = search.fieldStatisticsSearch(params, "pop");
        // A mean of 6.5 over 6 values means the popularity values sum to 39.
        assertEquals(List.of(4.0, 9.0, 6L, 6.5), List.of(pop.getMin(), pop.getMax(), pop.getCount(), pop.getMean()));
        assertTrue(pop.getPercentiles().isEmpty());
        assertEquals(2, search.multiFieldStatisticsSearch(params).size());
    }

    @Test
    void rejectedQueryThrowsSolrSearchException() {
        // The unbalanced "name:(" is rejected by Solr, and the service reports it as
        // SolrSearchException.
        assertThrows(SolrSearchException.class, () -> search.fieldValueFacetSearch(params("q=name:("), "cat"));
    }
}
