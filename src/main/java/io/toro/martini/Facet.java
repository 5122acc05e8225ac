package io.toro.martini;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The values of a field facet, with the number of matching documents of each value.
 */
@AutoValue
public abstract class Facet {

    public abstract String getName();

    public abstract ImmutableList<Field> getFields();

    public static Facet create(final String name, final List<Field> fields) {
        return new AutoValue_Facet(name, ImmutableList.copyOf(fields));
    }

    /**
     * One value of a facet and its count.
     */
    @AutoValue
    public abstract static class Field {

        public abstract String getName();

        public abstract long getCount();

        public static Field create(final String name, final long count) {
            return new AutoValue_Facet_Field(name, count);
        }
    }
}
