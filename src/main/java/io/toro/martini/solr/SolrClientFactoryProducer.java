package io.toro.martini.solr;

import io.toro.martini.ipackage.MartiniPackage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Produces the {@link SolrClientFactory} of a package. A package's core {@code <name>} is the
 * folder {@code <packages home>/<package>/solr/<name>/} that holds a core.properties.
 */
public final class SolrClientFactoryProducer {

    private final Path packagesHome;

    public SolrClientFactoryProducer(final Path packagesHome) {
        this.packagesHome = packagesHome;
    }

    public SolrClientFactory createFactory(final MartiniPackage martiniPackage) {
        Path solrHome = packagesHome.resolve(martiniPackage.getName()).resolve("solr");
        return new PackageSolrClientFactory(coreName ->
                Optional.of(solrHome.resolve(coreName))
                        .filter(folder -> Files.isRegularFile(folder.resolve("core.properties")))
                        .map(folder -> SolrCore.create(coreName, folder)));
    }
}
