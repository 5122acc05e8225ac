package io.toro.martini.solr;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A range facet: B is the type of its start and end bounds, G the type of its gap.
 */
@AutoValue
public abstract class RangeFacet<B, G> {

    public abstract String getName();

    public abstract B getStart();

    public abstract B getEnd();

    public abstract G getGap();

    public abstract ImmutableList<Range> getRanges();

    public static <B, G> Builder<B, G> builder() {
        return new AutoValue_RangeFacet.Builder<>();
    }

    @AutoValue.Builder
    public abstract static class Builder<B, G> {

        public abstract Builder<B, G> name(String name);

        public abstract Builder<B, G> start(B start);

        public abstract Builder<B, G> end(B end);

        public abstract Builder<B, G> gap(G gap);

        public abstract Builder<B, G> ranges(List<Range> ranges);

        public abstract RangeFacet<B, G> build();
    }

    /**
     * The lower bound of one range and its count.
     */
    @AutoValue
    public abstract static class Range {

        public abstract String getValue();

        public abstract int getCount();

        public static Range create(final String value, final int count) {
            return new AutoValue_RangeFacet_Range(value, count);
        }
    }
}
