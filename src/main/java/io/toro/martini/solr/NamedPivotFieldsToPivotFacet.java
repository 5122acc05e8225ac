/*
 * Converts a name and a list of SolrJ pivot fields into a PivotFacet, turning each pivot field
 * into a Pivot tree that mirrors its nesting.
 */
package io.toro.martini.solr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.response.PivotField;

public final class NamedPivotFieldsToPivotFacet
        implements BiFunction<String, List<PivotField>, PivotFacet> {

    @Override
    public PivotFacet apply(final String name, final List<PivotField> pivotFields) {
        return PivotFacet.create(name,
                pivotFields.stream()
                        .map(this::pivotFieldToPivot)
                        .collect(Collectors.toList()));
    }

    /**
     * Copies field, value and count, then converts each nested pivot the same way, so the
     * recursion is as deep as the pivot nesting.
     */
    private PivotFacet.Pivot pivotFieldToPivot(final PivotField pivotField) {

        PivotFacet.Pivot.Builder builder = PivotFacet.Pivot.builder()
                .field(pivotField.getField())
                .value(pivotField.getValue())
                .count(pivotField.getCount());

        // A leaf has a null sub-list in SolrJ. It gets an empty list here, so no Pivot built by
        // this converter holds null pivots.
        if (pivotField.getPivot() == null) {
            return builder.pivots(Collections.emptyList()).build();
        }

        List<PivotField> subPivotFields = pivotField.getPivot();
        List<PivotFacet.Pivot> subPivots = new ArrayList<>(subPivotFields.size());

        for (PivotField subPivotField : subPivotFields) {
            subPivots.add(pivotFieldToPivot(subPivotField));
        }

        return builder.pivots(subPivots).build();
    }
}
