/*
 * Core name, prefix and URL are fixed at construction. The HttpSolrClient exists only between a
 * successful start and close, and both of those are synchronized. request is not synchronized, so
 * it reads the volatile field once into a local and then checks and uses that same client.
 */
package io.toro.martini.solr;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.SolrPing;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.IOUtils;
import org.apache.solr.common.util.NamedList;

/**
 * Talks to a core of a Solr server over HTTP: the core {@code <prefix><core name>} under the
 * server's URL.
 */
final class HttpMartiniSolrClient extends MartiniSolrClient {

    private static final long serialVersionUID = 1L;
    private final String solrUrl;
    private final String coreNamePrefix;
    private final String coreName;
    /**
     * Being transient, the client is never serialized, so a deserialized instance is unstarted
     * until start runs. Being volatile, unsynchronized requests see what start and close write.
     */
    private transient volatile HttpSolrClient client;

    HttpMartiniSolrClient(final String solrUrl, final String coreNamePrefix, final String coreName) {
        this.solrUrl = solrUrl;
        this.coreNamePrefix = coreNamePrefix;
        this.coreName = coreName;
    }

    @Override
    public String getCoreName() {
        return coreName;
    }

    @Override
    public String getPrefixedCoreName() {
        return coreNamePrefix + coreName;
    }

    /**
     * Connects to the server's core and pings it. When the ping fails, nothing is kept.
     */
    @Override
    public synchronized void start() throws SolrException {
        // A second start keeps the existing connection and does not ping again.
        if (client != null) {
            return;
        }
        HttpSolrClient httpClient = new HttpSolrClient.Builder(solrUrl + "/" + getPrefixedCoreName()).build();
        try {
            new SolrPing().process(httpClient);
        } catch (SolrServerException | IOException | SolrException e) {
            // Closing before the throw keeps a failed start from holding an HTTP client that
            // nothing will close.
            IOUtils.closeQuietly(httpClient);
            throw new SolrException(SolrException.ErrorCode.SERVICE_UNAVAILABLE,
                    "Solr core '" + getPrefixedCoreName() + "' of " + solrUrl + " is not reachable", e);
        }
        // The client is assigned only after the ping succeeds, so isStarted is true only for a
        // core that answered at start.
        client = httpClient;
    }

    @Override
    public boolean isStarted() {
        return client != null;
    }

    @Override
    public NamedList<Object> request(final SolrRequest request, final String collection)
            throws SolrServerException, IOException {
        HttpSolrClient httpClient = client;
        Preconditions.checkState(httpClient != null, "Solr client for core '%s' is not started", getPrefixedCoreName());
        // The collection argument is ignored, because the base URL already names the core.
        return httpClient.request(request);
    }

    /**
     * Releases the HTTP client. A client that is not started closes quietly.
     */
    @Override
    public synchronized void close() throws SolrException {
        if (client != null) {
            // Any IOException on close is swallowed, and the field is cleared either way, so a
            // later start connects anew.
            IOUtils.closeQuietly(client);
            client = null;
        }
    }
}
