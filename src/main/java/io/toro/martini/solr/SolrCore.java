package io.toro.martini.solr;

import com.google.auto.value.AutoValue;

import java.nio.file.Path;

/**
 * A package's own Solr core: its name and the folder that holds its core.properties and conf/.
 */
@AutoValue
public abstract class SolrCore {

    public abstract String getName();

    public abstract Path getFolder();

    public static SolrCore create(final String name, final Path folder) {
        return new AutoValue_SolrCore(name, folder);
    }
}
