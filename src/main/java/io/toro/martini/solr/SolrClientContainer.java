/*
 * Hands out per-core Solr clients for one package and caches up to a set number of them. When the
 * package's own factory has no such core, it falls back to parent containers. Each client is
 * wrapped in MartiniPackageSolrClient, which shares the container's lock, cache and destroyed
 * flag. Closing a wrapper drops it from the cache, and a wrapper refuses to start once the
 * container is closed. Closing the container closes the started clients, clears the cache and
 * closes the factory.
 */
package io.toro.martini.solr;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.NamedList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code SolrClientContainer} is a closeable class that can provides cached and tracked instances of {@link MartiniSolrClient} from a given
 * {@link SolrClientFactory}
 */
public final class SolrClientContainer  {

    private final Logger logger;

    /**
     * Set by close and read by each wrapper's start under the same lock, so no wrapper starts its
     * delegate after close has run.
     */
    private boolean destroyed = false;
    /**
     * Reentrant because a wrapper's close takes this lock again while the container's close
     * already holds it.
     */
    private final Lock lock = new ReentrantLock();
    private final SolrClientFactory solrClientFactory;
    private final String packageName;
    /**
     * At most cachedClients clients are kept per package. The least-used clients are evicted,
     * and closed when started.
     */
    private final Cache<String, MartiniPackageSolrClient> cache;
    /**
     * Parent containers, tried in iteration order when this package's factory reports a core as
     * missing.
     */
    private final Collection<SolrClientContainer> solrClientContainers;

    public SolrClientContainer(final String packageName,
                               final int cachedClients,
                               final SolrClientFactory solrClientFactory) {
        this(packageName, cachedClients,solrClientFactory, Collections.emptyList());
    }

    public SolrClientContainer(final String packageName,
                               final int cachedClients,
                               final SolrClientFactory solrClientFactory,
                               final Collection<SolrClientContainer> solrClientContainers) {
        this.solrClientContainers = solrClientContainers;
        if (packageName == null || packageName.isEmpty()) {
            throw new IllegalArgumentException("packageName is null");
        }
        this.packageName = packageName;
        this.solrClientFactory = Objects.requireNonNull(solrClientFactory, "solrClientFactory is null");
        this.logger = LoggerFactory.getLogger("Martini Package Solr Client [" + packageName + "]");
        this.cache = Caffeine.newBuilder()
                .maximumSize(cachedClients)
                .<String, MartiniPackageSolrClient>evictionListener((coreName, client, cause) -> {
                    if (client.isStarted()) {
                        client.delegate.close();
                    }
                })
                .build();
    }

    public MartiniPackageSolrClient getSolrClient(final String coreName) {

        MartiniPackageSolrClient martiniPackageSolrClient = null;

        try {
             // The loader runs only on a cache miss. If the factory throws
             // SolrCoreNotFoundException, nothing is cached for that name, so a later call asks
             // the factory again.
             martiniPackageSolrClient = cache.get(coreName, cn ->
                    new MartiniPackageSolrClient(
                            solrClientFactory.createSolrClient(cn),
                            cn));
        } catch (SolrCoreNotFoundException e) {

            //loop through the other containers to try find a core
            for (SolrClientContainer solrClientContainer : solrClientContainers) {

                 try {
                     // Each parent repeats the same lookup, including its own parents, and the
                     // first one that finds the core wins. The client stays cached in that parent,
                     // not here.
                     MartiniPackageSolrClient solrClient = solrClientContainer.getSolrClient(coreName);

                     if (solrClient !=null) {
                         return solrClient;
                     }

                 } catch (SolrCoreNotFoundException sce) {
                     //no-op
                 }

            }
        }

        // Reached only when no container in the chain had the core. The exception now names this
        // package, for example "Solr core 'orders' not found in package 'shop'".
        if (martiniPackageSolrClient ==  null) {
            throw new SolrCoreNotFoundException(coreName, packageName);
        }

        return martiniPackageSolrClient;
    }

    public void close() {

        lock.lock();

        try {

            Iterator<MartiniPackageSolrClient> iterator = cache.asMap().values().iterator();

            while (iterator.hasNext()) {
                MartiniSolrClient active = iterator.next();

                // Unstarted clients are skipped here and dropped only by invalidateAll below.
                if (!active.isStarted()) {
                    continue;
                }

                try {
                    active.close();
                    iterator.remove();
                } catch (Exception e) {
                    logger.warn("There was a problem in closing Solr Client '{}'. Resource may not be fully released",
                            active.getCoreName(), e);
                }
            }

            // Clears what remains, including unstarted clients and any whose close threw.
            cache.invalidateAll();

            try {
                solrClientFactory.close();
            } catch (Exception e) {
                logger.warn("There was a problem closing solrClientFactory in Martini Package '{}'. " +
                        "Resource may not be fully released", packageName);
            }
        } finally {
            // Set in finally, so the container counts as destroyed even if closing threw.
            this.destroyed = true;
            lock.unlock();
        }
    }

    public final class MartiniPackageSolrClient extends MartiniSolrClient {

        private static final long serialVersionUID = -8400581882517618433L;
        private final MartiniSolrClient delegate;
        private final String coreName;

        private MartiniPackageSolrClient(final MartiniSolrClient delegate,
                                         final String coreName) {
            this.delegate = delegate;
            this.coreName = Objects.requireNonNull(coreName, "coreName is null");
        }

        @Override
        public final String getCoreName() {
            return coreName;
        }

        /**
         * Returns the bare core name, with no prefix added at this level.
         */
        @Override public final String getPrefixedCoreName() {
            return coreName;
        }

        @Override
        public void close() throws SolrException {

            lock.lock();
            try {
                // The delegate is closed before its entry is invalidated, so if close throws, the
                // entry stays cached.
                delegate.close();
                cache.invalidate(coreName);
            } finally {
                lock.unlock();
            }
        }

        public String getPackageName() {
            return packageName;
        }

        @Override
        public void start() throws SolrException {
            lock.lock();
            try {
                // Checked under the lock, so a start cannot interleave with the container's close.
                if (destroyed) {
                    throw new IllegalStateException("Solr Client Container is destroyed. " +
                            "Container can no longer start Solr Clients");
                }

                delegate.start();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean isStarted() {
            return delegate.isStarted();
        }

        @Override
        public NamedList<Object> request(final SolrRequest request, String collection)
                throws SolrServerException, IOException {

            // A null, empty or whitespace-only collection such as "  " is replaced by this
            // client's core name; any other value is passed through unchanged.
            if (collection == null || collection.trim().length() == 0) {
                collection = coreName;
            }

            return delegate.request(request, collection);
        }
    }
}
