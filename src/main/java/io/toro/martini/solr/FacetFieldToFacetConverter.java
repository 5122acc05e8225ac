/*
 * Turns a SolrJ FacetField into a Facet with the same name, mapping each value's name and count to
 * a Facet.Field in the order SolrJ lists them.
 */
package io.toro.martini.solr;

import io.toro.martini.Facet;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.response.FacetField;

public final class FacetFieldToFacetConverter implements Function<FacetField, Facet> {

    @Override
    public Facet apply(final FacetField facetField) {

        List<Facet.Field> fields = facetField.getValues()
                .stream()
                .map(v -> Facet.Field.create(v.getName(), v.getCount()))
                .collect(Collectors.toList());

        return Facet.create(facetField.getName(), fields);
    }
}
