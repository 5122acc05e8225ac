package io.toro.martini.ipackage;

import io.toro.martini.solr.DefaultSolrSearchService;
import io.toro.martini.solr.MartiniSolrClient;
import io.toro.martini.solr.SolrClientFactoryProducer;
import io.toro.martini.solr.SolrFeature;
import io.toro.martini.solr.SolrSearchService;
import io.toro.martini.solr.SolrSearchServiceFactory;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.common.params.FacetParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.servlet.SolrRequestParsers;

/**
 * The start. It does what the runtime does for a chain of packages and no more: makes the
 * packages, starts their Solr components root first and stops them children first. Then it indexes
 * a file of documents into a core of the first package and runs one search through it.
 * <p>
 * Arguments: {@code <packages home> <packages> <core> <documents file> <query>}, where
 * {@code <packages>} runs from the package to search to its root, such as {@code shop,core}, and
 * {@code <query>} holds Solr params in URL query form. The system property {@code solr.url} names
 * a Solr server to use before the packages' own cores.
 */
public final class SolrExample implements SolrSearchServiceFactory {

    private static final int SOLR_CLIENT_CACHE_SIZE = 16;
    private final Map<String, MartiniPackage> packages = new HashMap<>();
    /**
     * Root first.
     */
    private final List<SolrComponent> components = new ArrayList<>();

    /**
     * @param packageNames from the package to search to its root; each package's parent is the next name
     */
    SolrExample(final SolrClientFactoryProducer solrClientFactoryProducer, final List<String> packageNames) {
        MartiniPackage parent = null;
        for (String name : Lists.reverse(packageNames)) {
            MartiniPackage martiniPackage = new MartiniPackage(name, parent == null ? List.of() : List.of(parent));
            packages.put(name, martiniPackage);
            components.add(new SolrComponent(martiniPackage, solrClientFactoryProducer, SOLR_CLIENT_CACHE_SIZE));
            parent = martiniPackage;
        }
    }

    void start() {
        components.forEach(PackageComponent::start);
    }

    void stop() {
        Lists.reverse(components).forEach(PackageComponent::stop);
    }

    /**
     * @return the package's client for the core, started
     */
    MartiniSolrClient getSolrClient(final String packageName, final String coreName) {
        MartiniSolrClient solrClient = packages.get(packageName).getFeature(SolrFeature.class).getSolrClient(coreName);
        solrClient.start();
        return solrClient;
    }

    @Override
    public SolrSearchService apply(final String packageName, final String coreName) {
        return new DefaultSolrSearchService(getSolrClient(packageName, coreName));
    }

    public static void main(final String[] args) {
        if (args.length != 5) {
            System.err.println("Arguments: <packages home> <packages> <core> <documents file> <query>");
            System.exit(2);
        }
        List<String> packageNames = Splitter.on(',').trimResults().splitToList(args[1]);
        SolrExample example = new SolrExample(
                new SolrClientFactoryProducer(Paths.get(args[0]), System.getProperty("solr.url")), packageNames);
        try {
            try {
                example.start();
                example.run(packageNames.get(0), args[2], Paths.get(args[3]),
                        SolrRequestParsers.parseQueryString(args[4]));
            } finally {
                example.stop();
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Indexes the documents, a JSON array, with a commit.
     */
    void index(final String packageName, final String coreName, final Path documents)
            throws IOException, SolrServerException {
        ContentStreamUpdateRequest update = new ContentStreamUpdateRequest("/update");
        update.addFile(documents.toFile(), "application/json");
        update.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        update.process(getSolrClient(packageName, coreName));
    }

    /**
     * Indexes the documents, then prints the raw JSON of the query, its field facets, each range
     * facet named by a facet.range param, its pivots and its statistics.
     */
    private void run(final String packageName, final String coreName, final Path documents, final SolrParams params)
            throws IOException, SolrServerException {
        index(packageName, coreName, documents);
        SolrSearchService search = apply(packageName, coreName);
        System.out.println(search.query(params, "GET", "application/json"));
        search.multiFieldValueFacetSearch(params).forEach(System.out::println);
        String[] rangeFields = params.getParams(FacetParams.FACET_RANGE);
        for (String field : rangeFields == null ? new String[0] : rangeFields) {
            System.out.println(search.rangeFacetSearch(params, field));
        }
        search.multiPivotFacetSearch(params).forEach(System.out::println);
        search.multiFieldStatisticsSearch(params).forEach(System.out::println);
    }
}
