/*
 * Pairs a main client with a fallback for the same core and uses the fallback only when the main
 * one fails. Construction rejects clients whose core names differ. Start launches the fallback
 * only if the main start threw, request retries on the fallback after any exception from the main,
 * and close always attempts both. Core names come from the main client, and the pair reports
 * started when either side is.
 */
package io.toro.martini.solr;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.NamedList;

/**
 * Martini Solr Client class that wraps a regular Martini Solr Client and a fallback solr client to be called when the
 * main one fails
 */
final class FallbackCapableSolrClient extends MartiniSolrClient {

    private static final long serialVersionUID = 8680609062927286969L;
    private final MartiniSolrClient original;
    private final MartiniSolrClient fallback;

    FallbackCapableSolrClient(final MartiniSolrClient real,
                              final MartiniSolrClient fallBack) {

        // Both clients must answer to the same core name, since the name getters read only the
        // main client while requests may go to either one.
        Preconditions.checkArgument(real.getCoreName().equals(fallBack.getCoreName()),
                "Main Martini Solr Client [" + real.getCoreName() + "] core name is not equal to " +
                        "fall back Solr Client ["  + fallBack.getCoreName() + "] core name");

        this.original = real;
        this.fallback = fallBack;
    }

    @Override
    public String getCoreName() {
        return original.getCoreName();
    }

    @Override
    public String getPrefixedCoreName() {
        return original.getPrefixedCoreName();
    }

    /**
     * Both clients are closed even if the first fails, and each failure is logged. A single
     * SolrException names the failing side, for example "Main Solr Client and Fallback Solr Client
     * failed to stop" when both fail.
     */
    @Override
    public synchronized void close() throws SolrException {

        Exception mainException = null;
        Exception fallBackException = null;

        try {
            original.close();
        } catch (Exception e) {
            logger.error("There was a problem in closing Main Solr Client for core name '{}'",
                    original.getCoreName(), e);
            mainException = e;
        }

        try {
            fallback.close();
        } catch (Exception e) {
            logger.error("There was a problem in closing Fallback Solr Client for core name'{}'",
                    fallback.getCoreName(), e);
            fallBackException = e;
        }

        if (mainException == null && fallBackException == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        if (mainException != null) {
            sb.append("Main Solr Client ");
        }

        if (mainException != null && fallBackException != null) {
            sb.append("and ");
        }

        if (fallBackException != null) {
            sb.append("Fallback Solr Client ");
        }

        sb.append("failed to stop");

        throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, sb.toString());
    }

    @Override
    public synchronized void start() throws SolrException {

        Exception mainException = null;
        Exception fallBackException = null;

        try {
            this.original.start();
        } catch (Exception e) {
            String message = "There was a problem starting main solr client '" + original.getPrefixedCoreName() + "'. Error: "
                    + e.getMessage();

            // The stack trace is logged only with debug enabled; otherwise only the message is
            // logged.
            if (logger.isDebugEnabled()) {
                logger.error(message, e);
            } else {
                logger.error(message);
            }

            mainException = e;
        }

        // The fallback is started only when the main start failed, so after a clean main start the
        // fallback stays unstarted.
        if (mainException != null) {

            try {
                this.fallback.start();
            } catch (Exception e) {
                String message = "There was a problem starting fallback solr client '" + original.getPrefixedCoreName() + "'. Error: "
                        + e.getMessage();

                if (logger.isDebugEnabled()) {
                    logger.error(message, e);
                } else {
                    logger.error(message);
                }

                fallBackException = e;
            }
        }

        // Start throws only when both sides failed; a single failure is logged but still leaves
        // one usable client.
        if (mainException != null && fallBackException != null) {
            throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
                    "Main and Fallback exception failed to start");
        }
    }

    @Override
    public NamedList<Object> request(final SolrRequest request, final String collection)
            throws SolrServerException, IOException {

        // Any exception from the main client, checked or not, triggers one retry on the fallback
        // with the same arguments. The fallback's own exceptions propagate unchanged.
        try {
            return original.request(request, collection);
        } catch (Exception e) {
            return fallback.request(request, collection);
        }
    }

    @Override
    public boolean isStarted() {
        // True if either side is started, which fits start leaving only the fallback running after
        // a main failure.
        return original.isStarted() || fallback.isStarted();
    }
}
