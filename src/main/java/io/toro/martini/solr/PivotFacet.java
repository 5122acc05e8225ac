/*
 * Immutable value types form a tree. Each Pivot lists the pivots nested under it, and a PivotFacet
 * holds the top level.
 */
package io.toro.martini.solr;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A pivot facet, named by its comma-separated fields, and its top-level pivots.
 */
@AutoValue
public abstract class PivotFacet {

    public abstract String getName();

    public abstract ImmutableList<Pivot> getPivots();

    public static PivotFacet create(final String name, final List<Pivot> pivots) {
        return new AutoValue_PivotFacet(name, ImmutableList.copyOf(pivots));
    }

    /**
     * One value of a pivot field, its count and the pivots nested under it.
     */
    @AutoValue
    public abstract static class Pivot {

        public abstract String getField();

        /**
         * The builder accepts null for a value.
         */
        public abstract @Nullable Object getValue();

        public abstract int getCount();

        public abstract ImmutableList<Pivot> getPivots();

        public static Builder builder() {
            return new AutoValue_PivotFacet_Pivot.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder field(String field);

            public abstract Builder value(@Nullable Object value);

            public abstract Builder count(int count);

            /**
             * AutoValue copies the list into the ImmutableList property, so later changes to the
             * caller's list have no effect.
             */
            public abstract Builder pivots(List<Pivot> pivots);

            /**
             * Throws IllegalStateException when field, count or pivots was never set. The int
             * count has no default.
             */
            public abstract Pivot build();
        }
    }
}
