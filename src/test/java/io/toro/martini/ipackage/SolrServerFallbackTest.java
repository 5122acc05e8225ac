/*
 * Each test starts from a fresh copy of the sample packages and indexes one document through
 * shop's products client, using a producer that is given a Solr URL. One test points the URL at a
 * port nobody listens on. The other starts a real server with SolrServerLauncher, counts the
 * document in the server's core, and then reopens the package's own core without a URL to check
 * that it stayed empty.
 */
package io.toro.martini.ipackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.martini.solr.MartiniSolrClient;
import io.toro.martini.solr.SolrClientFactoryProducer;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solr.SolrServerLauncher;

/**
 * A package's client with a Solr server URL set: the server's core first, the package's own core
 * as fallback.
 */
class SolrServerFallbackTest {

    @TempDir
    Path home;

    @BeforeEach
    void copySample() throws Exception {
        FileUtils.copyDirectory(Path.of("example/packages").toFile(), home.toFile());
    }

    /**
     * Indexes one document through package shop's client, then counts it in a core.
     */
    private long indexThroughShop(final String solrUrl, final SolrClient where) throws Exception {
        SolrExample example = new SolrExample(new SolrClientFactoryProducer(home, solrUrl), List.of("shop", "core"));
        example.start();
        try {
            MartiniSolrClient client = example.getSolrClient("shop", "products");
            client.add(new SolrInputDocument("id", "7", "name", "Desk lamp"));
            client.commit();
            // With no core given, the count goes through the same client, so it finds the document
            // wherever that client stored it.
            return (where == null ? client : where).query(new SolrQuery("name:lamp")).getResults().getNumFound();
        } finally {
            example.stop();
        }
    }

    @Test
    void serverDownFallsBackToPackageCore() throws Exception {
        int refusedPort;
        // Binding port 0 yields a free port. Closing the socket right away leaves nothing
        // listening, so connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refusedPort = socket.getLocalPort();
        }
        assertEquals(1, indexThroughShop("http://127.0.0.1:" + refusedPort + "/solr", null));
    }

    @Test
    void serverUpTakesDocumentsInsteadOfPackageCore() throws Exception {
        JettySolrRunner server = SolrServerLauncher.start(home, 0);
        // The launcher names each server core package_core, so shop's products resolve to
        // core_products, served from package core.
        try (SolrClient serverCore = new HttpSolrClient.Builder(server.getBaseUrl() + "/core_products").build()) {
            assertEquals(1, indexThroughShop(server.getBaseUrl().toString(), serverCore));
        } finally {
            server.stop();
        }
        // Without a URL, the client opens the package's core on disk. A count of 0 there shows the
        // document reached only the server.
        SolrExample embedded = new SolrExample(new SolrClientFactoryProducer(home), List.of("core"));
        embedded.start();
        try {
            assertEquals(0, embedded.getSolrClient("core", "products").query(new SolrQuery("name:lamp")).getResults().getNumFound());
        } finally {
            embedded.stop();
        }
    }
}
