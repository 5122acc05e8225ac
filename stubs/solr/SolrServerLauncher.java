/*
 * Stand-in Solr server for runs with a Solr URL, not part of the product: a real Solr, run from
 * solr-core's JettySolrRunner on 127.0.0.1, that serves every core of a packages home as
 * <package>_<core> with that core's own conf/. Its home and data are kept in a temporary folder.
 *
 * java -cp <solr-core's classpath> stubs/solr/SolrServerLauncher.java <packages home> <port>
 */
package solr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

public final class SolrServerLauncher {

    public static void main(final String[] args) throws Exception {
        System.out.println("Solr server at " + start(Paths.get(args[0]), Integer.parseInt(args[1])).getBaseUrl());
    }

    /**
     * @param port 0 for any free port
     */
    public static JettySolrRunner start(final Path packagesHome, final int port) throws Exception {
        Path home = Files.createTempDirectory("solr-server");
        Path packages = packagesHome.toAbsolutePath();
        Files.writeString(home.resolve("solr.xml"), "<solr><str name=\"configSetBaseDir\">" + packages + "</str></solr>");
        try (Stream<Path> found = Files.find(packages, 4, (path, attributes) ->
                path.endsWith("core.properties") && path.getParent().getParent().endsWith("solr"))) {
            for (Path core : (Iterable<Path>) found.map(Path::getParent)::iterator) {
                Path serverCore = home.resolve(core.getParent().getParent().getFileName() + "_" + core.getFileName());
                Files.createDirectories(serverCore);
                Files.writeString(serverCore.resolve("core.properties"), "configSet=" + packages.relativize(core));
            }
        }
        JettySolrRunner jetty = new JettySolrRunner(home.toString(),
                JettyConfig.builder().setPort(port).setContext("/solr").build());
        jetty.start();
        return jetty;
    }
}
