/*
 * Tests SolrComponent against a fresh copy of example/packages for each test, with package "shop"
 * depending on "bare" and "core". Both components are started before each test and stopped
 * afterwards in reverse order. Each test reaches clients through a package's SolrFeature, or
 * through a SolrClientContainer built directly. The tests cover core lookup across dependencies,
 * indexing and querying, shutdown, eviction by size, and a core that has no config.
 */
package io.toro.martini.ipackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.solr.MartiniSolrClient;
import io.toro.martini.solr.SolrClientContainer;
import io.toro.martini.solr.SolrClientFactoryProducer;
import io.toro.martini.solr.SolrCoreNotFoundException;
import io.toro.martini.solr.SolrFeature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolrComponentTest {

    @TempDir
    Path home;

    private final MartiniPackage core = new MartiniPackage("core", List.of());
    /**
     * "bare" comes before "core" in shop's list, yet the first test expects "products" to be
     * served by core.
     */
    private final MartiniPackage shop = new MartiniPackage("shop", List.of(new MartiniPackage("bare", List.of()), core));
    private SolrComponent coreComponent;
    private SolrComponent shopComponent;

    @BeforeEach
    void startPackages() throws IOException {
        FileUtils.copyDirectory(Path.of("example/packages").toFile(), home.toFile());
        SolrClientFactoryProducer producer = new SolrClientFactoryProducer(home);
        coreComponent = new SolrComponent(core, producer, 4);
        shopComponent = new SolrComponent(shop, producer, 4);
        // core is started before shop, and stopPackages stops them in the opposite order.
        coreComponent.start();
        shopComponent.start();
    }

    @AfterEach
    void stopPackages() {
        shopComponent.stop();
        coreComponent.stop();
    }

    private MartiniSolrClient shopClient(final String coreName) {
        // The client is fetched through the package's feature, so the lookup fails with
        // FeatureNotSupported once that package's component has stopped.
        return shop.getFeature(SolrFeature.class).getSolrClient(coreName);
    }

    @Test
    void childFindsCoreOfParentWithSolrAndNamesItselfWhenNoneHasIt() {
        // The cast exposes which package actually served the core: shop asks, core answers.
        assertEquals("core", ((SolrClientContainer.MartiniPackageSolrClient) shopClient("products")).getPackageName());
        // When no package in the chain has the core, the message names the package that asked, not
        // any dependency.
        assertEquals("Solr core 'missing' not found in package 'shop'",
                assertThrows(SolrCoreNotFoundException.class, () -> shopClient("missing")).getMessage());
    }

    @Test
    void clientIndexesAndFindsAndIsBuiltAgainAfterClose() throws Exception {
        MartiniSolrClient client = shopClient("products");
        client.start();
        client.add(new SolrInputDocument("id", "7", "name", "Desk lamp"));
        client.commit();
        assertEquals(1, client.query(new SolrQuery("name:lamp")).getResults().getNumFound());
        client.close();
        // After close, a new lookup returns a new instance, so a closed client is never handed out
        // again.
        assertNotSame(client, shopClient("products"));
    }

    @Test
    void stopRemovesFeatureThenClosesStartedClientsAndRefusesStarts() {
        MartiniSolrClient client = core.getFeature(SolrFeature.class).getSolrClient("products");
        client.start();
        // stopPackages stops coreComponent a second time after this test, so a repeated stop must
        // not throw.
        coreComponent.stop();
        assertThrows(FeatureNotSupported.class, () -> core.getFeature(SolrFeature.class));
        assertFalse(client.isStarted());
        // A client closed by stop refuses both queries and a restart with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> client.query(new SolrQuery("*:*")));
        assertThrows(IllegalStateException.class, client::start);
    }

    @Test
    void clientEvictedBySizeIsClosed() throws Exception {
        // Copying the products core gives package core a second core, "orders", with the same
        // config.
        FileUtils.copyDirectory(home.resolve("core/solr/products").toFile(), home.resolve("core/solr/orders").toFile());
        // This container is built outside the components and holds one client, so the test closes
        // it itself at the end.
        SolrClientContainer container = new SolrClientContainer("core", 1, new SolrClientFactoryProducer(home).createFactory(core));
        MartiniSolrClient evicted = container.getSolrClient("products");
        evicted.start();
        // Starting a second client in the one-slot container evicts "products".
        container.getSolrClient("orders").start();
        // The evicted client is closed out of line, so the test polls up to 100 times at 50 ms,
        // about 5 seconds, before asserting.
        for (int i = 0; i < 100 && evicted.isStarted(); i++) {
            Thread.sleep(50);
        }
        assertFalse(evicted.isStarted());
        container.close();
    }

    @Test
    void coreWithoutConfigFailsToStart() throws IOException {
        // The core directory holds only an empty core.properties and no conf. The receiver of the
        // method reference is evaluated eagerly, so the lookup itself must succeed, and only start
        // is expected to throw.
        Files.writeString(Files.createDirectories(home.resolve("shop/solr/broken")).resolve("core.properties"), "");
        assertThrows(SolrException.class, shopClient("broken")::start);
    }
}
