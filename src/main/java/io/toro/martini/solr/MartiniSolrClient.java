package io.toro.martini.solr;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link SolrClient} for one Solr core, which must be started before it serves requests.
 */
public abstract class MartiniSolrClient extends SolrClient {

    private static final long serialVersionUID = 1L;
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * @return the name of the core, as a package knows it
     */
    public abstract String getCoreName();

    /**
     * @return the name of the core where it is served
     */
    public abstract String getPrefixedCoreName();

    public abstract void start() throws SolrException;

    public abstract boolean isStarted();

    @Override
    public abstract void close() throws SolrException;
}
