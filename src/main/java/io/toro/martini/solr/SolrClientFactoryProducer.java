package io.toro.martini.solr;

import io.toro.martini.ipackage.MartiniPackage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Produces the {@link SolrClientFactory} of a package. A package's core {@code <name>} is the
 * folder {@code <packages home>/<package>/solr/<name>/} that holds a core.properties. When a Solr
 * server URL is given, each client talks to the server's core {@code <package>_<name>} first and
 * falls back to the package's own core.
 */
public final class SolrClientFactoryProducer {

    private final Path packagesHome;
    private final String solrUrl;

    public SolrClientFactoryProducer(final Path packagesHome) {
        this(packagesHome, null);
    }

    /**
     * @param solrUrl the Solr server's URL, such as http://127.0.0.1:8983/solr; null for none
     */
    public SolrClientFactoryProducer(final Path packagesHome, final String solrUrl) {
        this.packagesHome = packagesHome;
        this.solrUrl = solrUrl;
    }

    public SolrClientFactory createFactory(final MartiniPackage martiniPackage) {
        Path solrHome = packagesHome.resolve(martiniPackage.getName()).resolve("solr");
        PackageSolrClientFactory factory = new PackageSolrClientFactory(coreName ->
                Optional.of(solrHome.resolve(coreName))
                        .filter(folder -> Files.isRegularFile(folder.resolve("core.properties")))
                        .map(folder -> SolrCore.create(coreName, folder)), solrUrl);
        if (solrUrl != null) {
            factory.setCoreNamePrefix(martiniPackage.getName() + "_");
        }
        return factory;
    }
}
