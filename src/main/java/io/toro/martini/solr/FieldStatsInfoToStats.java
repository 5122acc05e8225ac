/*
 * Copies a SolrJ FieldStatsInfo into this package's Stats through its builder, one statistic at a
 * time.
 */
package io.toro.martini.solr;

import java.util.function.Function;

import org.apache.solr.client.solrj.response.FieldStatsInfo;

public final class FieldStatsInfoToStats implements Function<FieldStatsInfo, Stats> {

    @Override
    public Stats apply(final FieldStatsInfo fieldStatsInfo) {

        Stats.Builder builder = Stats.builder()
                .name(fieldStatsInfo.getName())
                .min(fieldStatsInfo.getMin())
                .max(fieldStatsInfo.getMax())
                .sum(fieldStatsInfo.getSum())
                .count(fieldStatsInfo.getCount())
                .countDistinct(fieldStatsInfo.getCountDistinct())
                .missing(fieldStatsInfo.getMissing())
                .mean(fieldStatsInfo.getMean())
                .sumOfSquares(fieldStatsInfo.getSumOfSquares())
                .stddev(fieldStatsInfo.getStddev())
                .cardinality(fieldStatsInfo.getCardinality());

        // Distinct values and percentiles may be null in the SolrJ object. They are passed on only
        // when non-null; otherwise the builder's own setting for them is left untouched.
        if (fieldStatsInfo.getDistinctValues() != null) {
            builder.distinctValues(fieldStatsInfo.getDistinctValues());
        }

        if (fieldStatsInfo.getPercentiles() != null) {
            builder.percentiles(fieldStatsInfo.getPercentiles());
        }

        return builder.build();
    }
}
