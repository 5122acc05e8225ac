/*
 * Checks that FallbackCapableSolrClient.close attempts to close both the main and the fallback
 * client, even when the first one fails. It then throws a single SolrException whose message names
 * both failures. Both clients are stubs that report themselves started and always throw from
 * close.
 */
package io.toro.martini.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.NamedList;
import org.junit.jupiter.api.Test;

class FallbackCapableSolrClientTest {

    /**
     * A client that fails to close, which a real Solr client does not.
     */
    private static MartiniSolrClient failingToClose() {
        // request is left unsupported because the test only closes this client and never sends it
        // a query.
        return new MartiniSolrClient() {
            @Override
            public String getCoreName() {
                return "products";
            }

            @Override
            public String getPrefixedCoreName() {
                return "core_products";
            }

            @Override
            public void start() {
            }

            @Override
            public boolean isStarted() {
                return true;
            }

            @Override
            public void close() {
                throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "cannot close");
            }

            @Override
            public NamedList<Object> request(final SolrRequest request, final String collection) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    void closeClosesBothAndReportsBothFailures() {
        // The same kind of failing stub serves as both main and fallback, so either close alone
        // would throw.
        FallbackCapableSolrClient client = new FallbackCapableSolrClient(failingToClose(), failingToClose());
        assertEquals("Main Solr Client and Fallback Solr Client failed to stop",
                assertThrows(SolrException.class, client::close).getMessage());
    }
}
