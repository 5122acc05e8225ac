/*
 * An immutable value built through its Builder. The builder starts distinctValues and percentiles
 * as empty collections, so name is the only property that must be set. Every scalar is boxed and
 * nullable.
 */
package io.toro.martini.solr;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The statistics of a field, named by the field or its key. Values that Solr did not compute are
 * null, and distinct values and percentiles are empty.
 */
@AutoValue
public abstract class Stats {

    public abstract String getName();

    public abstract @Nullable Object getMin();

    public abstract @Nullable Object getMax();

    public abstract @Nullable Object getSum();

    /**
     * A boxed Long lets an uncomputed count, null, differ from a real count of 0.
     */
    public abstract @Nullable Long getCount();

    public abstract @Nullable Long getCountDistinct();

    public abstract @Nullable Long getMissing();

    public abstract @Nullable Object getMean();

    public abstract @Nullable Double getSumOfSquares();

    public abstract @Nullable Double getStddev();

    public abstract @Nullable Long getCardinality();

    /**
     * Never null, because the builder defaults it to an empty list.
     */
    public abstract ImmutableList<Object> getDistinctValues();

    public abstract ImmutableMap<Double, Double> getPercentiles();

    public static Builder builder() {
        // These defaults apply only until a setter replaces them. Passing null to those setters is
        // rejected.
        return new AutoValue_Stats.Builder()
                .distinctValues(ImmutableList.of())
                .percentiles(ImmutableMap.of());
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder name(String name);

        public abstract Builder min(@Nullable Object min);

        public abstract Builder max(@Nullable Object max);

        public abstract Builder sum(@Nullable Object sum);

        public abstract Builder count(@Nullable Long count);

        public abstract Builder countDistinct(@Nullable Long countDistinct);

        public abstract Builder missing(@Nullable Long missing);

        public abstract Builder mean(@Nullable Object mean);

        public abstract Builder sumOfSquares(@Nullable Double sumOfSquares);

        public abstract Builder stddev(@Nullable Double stddev);

        public abstract Builder cardinality(@Nullable Long cardinality);

        /**
         * Copied into an ImmutableList, so a collection with null elements makes Guava throw
         * NullPointerException.
         */
        public abstract Builder distinctValues(Collection<Object> distinctValues);

        /**
         * Copied into an ImmutableMap, which rejects null keys and values.
         */
        public abstract Builder percentiles(Map<Double, Double> percentiles);

        /**
         * Throws IllegalStateException when name is unset.
         */
        public abstract Stats build();
    }
}
