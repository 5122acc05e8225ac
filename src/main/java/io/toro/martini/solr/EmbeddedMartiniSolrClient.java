package io.toro.martini.solr;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.impl.NoOpResponseParser;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.NodeConfig;
import org.apache.solr.servlet.DirectSolrConnection;

/**
 * Runs a package's own core in-process with solr-core, in a Solr container of its own whose home
 * is the package's solr folder.
 */
final class EmbeddedMartiniSolrClient extends MartiniSolrClient {

    private static final long serialVersionUID = 1L;
    private final SolrCore core;
    private transient volatile EmbeddedSolrServer server;

    EmbeddedMartiniSolrClient(final SolrCore core) {
        this.core = core;
    }

    @Override
    public String getCoreName() {
        return core.getName();
    }

    @Override
    public String getPrefixedCoreName() {
        return core.getName();
    }

    /**
     * Loads the core from its folder. Does nothing when the client is already started.
     */
    @Override
    public synchronized void start() throws SolrException {
        if (server != null) {
            return;
        }
        Path folder = core.getFolder().toAbsolutePath();
        CoreContainer container = new CoreContainer(new NodeConfig.NodeConfigBuilder(core.getName(), folder.getParent())
                .setCoreRootDirectory(folder.toString())
                .build());
        container.load();
        if (!container.isLoaded(core.getName())) {
            CoreContainer.CoreLoadFailure failure = container.getCoreInitFailures().get(core.getName());
            // Solr's threads run until the container is shut down, also when its core failed.
            container.shutdown();
            throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
                    "Solr core '" + core.getName() + "' failed to load from " + folder,
                    failure == null ? null : failure.exception);
        }
        server = new EmbeddedSolrServer(container, core.getName());
    }

    @Override
    public boolean isStarted() {
        return server != null;
    }

    /**
     * Runs the request on this client's core. EmbeddedSolrServer ignores a {@link NoOpResponseParser},
     * so its raw text is written here by the core's own response writer, under "response".
     */
    @Override
    public NamedList<Object> request(final SolrRequest request, final String collection)
            throws SolrServerException, IOException {
        EmbeddedSolrServer solrServer = server;
        Preconditions.checkState(solrServer != null, "Solr client for core '%s' is not started", core.getName());
        if (!(request.getResponseParser() instanceof NoOpResponseParser)) {
            return solrServer.request(request, null);
        }
        ModifiableSolrParams params = new ModifiableSolrParams(request.getParams());
        params.set(CommonParams.WT, request.getResponseParser().getWriterType());
        DirectSolrConnection connection = new DirectSolrConnection(solrServer.getCoreContainer().getCore(core.getName()));
        try {
            NamedList<Object> response = new NamedList<>();
            response.add("response", connection.request(request.getPath(), params, null));
            return response;
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new SolrServerException(e);
        } finally {
            connection.close();
        }
    }

    /**
     * Shuts down the client's Solr container. A client that is not started closes quietly.
     */
    @Override
    public synchronized void close() throws SolrException {
        if (server != null) {
            server.getCoreContainer().shutdown();
            server = null;
        }
    }
}
