/*
 * Black-box tests of the packaged uploader. A start-up step reads config/belrevex.properties,
 * points alfresco.cmisURL at a free local port and apache.repertoireTemp at a fresh temp folder,
 * and writes those settings out. It then launches the repository jar from stubs/target with that
 * file and opens its own CMIS AtomPub session for checking. Each test builds a command line
 * through create or run, which start target/belrevex.jar as a separate process and capture its
 * merged output and exit code. Tests assert on the last printed line (200 or 500), on messages,
 * and on what the session then reads by path.
 */
package belrevex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the packaged uploader as its users do, against the Alfresco stand-in of stubs/ started on a
 * free port, and reads back through CMIS what the repository then holds.
 */
class BelreVexTest {

    /**
     * Repository path of the base folder; the repository process creates
     * /Sites/<site>/documentLibrary/Clients from alfresco.nom.site at start, so this path matches
     * only when that setting is sap.
     */
    private static final String BASE = "/Sites/sap/documentLibrary/Clients";

    /**
     * Set once in startStandIn and shared by every test: the repository process, the temp folder,
     * the adjusted settings, the path they were written to, and the checking session.
     */
    private static Process stub;
    private static Path temp;
    private static Properties settings;
    private static String configFile;
    private static Session session;

    @BeforeAll
    static void startStandIn() throws Exception {
        temp = Files.createTempDirectory("belrevex");
        settings = new Properties();
        try (InputStream in = new FileInputStream("config/belrevex.properties")) {
            settings.load(in);
        }
        // The repository and every uploader run read this URL from the same written file, so they
        // agree on the port; documents are written into temp because the uploader takes its input
        // files from apache.repertoireTemp.
        String url = "http://localhost:" + freePort() + "/alfresco/cmisatom";
        settings.setProperty("alfresco.cmisURL", url);
        settings.setProperty("apache.repertoireTemp", temp + "/");
        configFile = write(settings, "belrevex.properties");

        Path log = temp.resolve("stub.log");
        // Output and errors go to one log file, which the loop below polls.
        stub = new ProcessBuilder("java", "-jar", "stubs/target/alfresco-stub.jar", configFile)
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls every 100 ms for at most 300 tries, about 30 s, until the ready line appears; if
        // the process dies first, the assertion fails with the log as its message, and if time
        // runs out the loop just ends.
        for (int i = 0; i < 300 && !Files.readString(log).contains("ready at"); i++) {
            assertTrue(stub.isAlive(), Files.readString(log));
            Thread.sleep(100);
        }

        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put(SessionParameter.USER, settings.getProperty("alfresco.username"));
        parameter.put(SessionParameter.PASSWORD, settings.getProperty("alfresco.password"));
        parameter.put(SessionParameter.ATOMPUB_URL, url);
        parameter.put(SessionParameter.BINDING_TYPE, BindingType.ATOMPUB.value());
        parameter.put(SessionParameter.REPOSITORY_ID, settings.getProperty("alfresco.repositoryID"));
        // The Alfresco object factory makes the session read the aspects extension, so cm:title
        // can be read with getPropertyValue.
        parameter.put(SessionParameter.OBJECT_FACTORY_CLASS, "org.alfresco.cmis.client.impl.AlfrescoObjectFactoryImpl");
        session = SessionFactoryImpl.newInstance().createSession(parameter);
        // With caching off, each getObjectByPath after an uploader run fetches current state
        // instead of an object an earlier test read.
        session.getDefaultContext().setCacheEnabled(false);
    }

    @AfterAll
    static void stopStandIn() {
        // Only the repository process is stopped; the temp folder and its files stay on disk.
        stub.destroy();
    }

    @Test
    void versionIsPrinted() throws Exception {
        Run run = run("-version");
        assertEquals(0, run.exit);
        assertTrue(run.output.contains("fUploader v. 0.0.0.1 beta"), run.output);
    }

    @Test
    void createMakesTheNodeFoldersAndStoresTheDocument() throws Exception {
        // The file on disk has a space while the argument is URL-encoded as facture%201.pdf, as
        // are the -nodeN_des names; the assertions below look up the decoded names.
        Path file = Files.writeString(temp.resolve("facture 1.pdf"), "contenu");
        Run run = create("facture%201.pdf", "DOC-1", configFile, "-node1_id", "C001", "-node1_des", "Client%20Un",
                "-node2_id", "A2024", "-node2_des", "2024", "-node3_id", "F01", "-node3_des", "Factures");

        // The uploader prints its status code as the last line, 200 on success.
        assertEquals("200", run.lastLine(), run.output);
        // Each -nodeN_des becomes a folder nested in the one before under BASE, with the matching
        // -nodeN_id as its cm:title; the document gets -docid as its cm:title.
        assertEquals("C001", session.getObjectByPath(BASE + "/Client Un").getPropertyValue("cm:title"));
        assertEquals("A2024", session.getObjectByPath(BASE + "/Client Un/2024").getPropertyValue("cm:title"));
        assertEquals("F01", session.getObjectByPath(BASE + "/Client Un/2024/Factures").getPropertyValue("cm:title"));
        Document doc = (Document) session.getObjectByPath(BASE + "/Client Un/2024/Factures/facture 1.pdf");
        assertEquals("DOC-1", doc.getPropertyValue("cm:title"));
        assertEquals("application/pdf", doc.getContentStreamMimeType());
        assertEquals("contenu", new String(doc.getContentStream().getStream().readAllBytes(), UTF_8));
        // The link is the configured prefix plus the path below Clients, with slashes as %2F,
        // spaces in folder names as + and the file name as passed, e.g.
        // Clients%2FClient+Un%2F2024%2FFactures%2Ffacture%201.pdf.
        assertTrue(run.output.contains(settings.getProperty("alfresco.string.retour.url")
                + "Clients%2FClient+Un%2F2024%2FFactures%2Ffacture%201.pdf\n"), run.output);
        // After a successful store the source file is removed from the temp folder.
        assertFalse(Files.exists(file));
    }

    @Test
    void createReusesExistingFolders() throws Exception {
        Files.writeString(temp.resolve("a.pdf"), "a");
        assertEquals("200", create("a.pdf", "DOC-A", configFile, "-node1_id", "C002", "-node1_des", "Client%20Deux").lastLine());
        Files.writeString(temp.resolve("b.pdf"), "b");
        // Same folder name with a different id: the folder is reused and keeps its first title
        // C002, not C002-BIS, while both documents land in it.
        Run run = create("b.pdf", "DOC-B", configFile, "-node1_id", "C002-BIS", "-node1_des", "Client%20Deux");

        assertEquals("200", run.lastLine(), run.output);
        assertTrue(run.output.contains("Folder already existed!"), run.output);
        assertEquals("C002", session.getObjectByPath(BASE + "/Client Deux").getPropertyValue("cm:title"));
        assertEquals("DOC-A", session.getObjectByPath(BASE + "/Client Deux/a.pdf").getPropertyValue("cm:title"));
        assertEquals("DOC-B", session.getObjectByPath(BASE + "/Client Deux/b.pdf").getPropertyValue("cm:title"));
    }

    @Test
    void createWithoutNodeGroupStoresInTheBaseFolder() throws Exception {
        Files.writeString(temp.resolve("sans-noeud.txt"), "base");
        // Without node options the document goes straight into BASE and the link ends at
        // Clients%2F plus the file name.
        Run run = create("sans-noeud.txt", "DOC-0", configFile);

        assertEquals("200", run.lastLine(), run.output);
        assertEquals("DOC-0", session.getObjectByPath(BASE + "/sans-noeud.txt").getPropertyValue("cm:title"));
        assertTrue(run.output.contains(settings.getProperty("alfresco.string.retour.url") + "Clients%2Fsans-noeud.txt\n"),
                run.output);

        // Without typeDoc.repertoireClient the run ends in 500, and the temp file is still
        // removed.
        Properties noBase = (Properties) settings.clone();
        noBase.remove("typeDoc.repertoireClient");
        Path file = Files.writeString(temp.resolve("sans-base.txt"), "base");
        Run missing = create("sans-base.txt", "DOC-0", write(noBase, "sans-base.properties"));
        assertEquals("500", missing.lastLine(), missing.output);
        assertFalse(Files.exists(file));
    }

    @Test
    void wrongOrMissingArgumentsPrintTheUsage() throws Exception {
        // All three must be refused with exit 1, the usage text and a final 500: no arguments, a
        // create with only a name, and one with every option create passes but the mime type M.
        String[][] cases = { {}, { "-function", "create", "-docname", "a.pdf" },
                { "-function", "create", "-docid", "D", "-docname", "a.pdf", "-mimetype", "M", "-contentRep", "ZA",
                        "-configFile", configFile } };
        for (String[] args : cases) {
            Run run = run(args);
            assertEquals(1, run.exit, run.output);
            assertTrue(run.output.contains("Parametres incorrectes"), run.output);
            assertEquals("500", run.lastLine());
        }
    }

    @Test
    void unreadableOrIncompleteConfigFileIsReported() throws Exception {
        // A config path that does not exist is reported as a read error.
        Run missing = create("a.pdf", "D", temp.resolve("absent.properties").toString());
        assertEquals(1, missing.exit);
        assertTrue(missing.output.contains("Erreur durant la lecture et le chargement des parametres"), missing.output);
        assertEquals("500", missing.lastLine());

        // With alfresco.nom.site removed, the uploader lists the settings it checked: the missing
        // one shows as null, and the password appears masked while its real value must not.
        Properties incomplete = (Properties) settings.clone();
        incomplete.remove("alfresco.nom.site");
        Run run = create("a.pdf", "D", write(incomplete, "incomplete.properties"));
        assertEquals(1, run.exit);
        assertTrue(run.output.contains("Parametres du fichier INI incorrectes."), run.output);
        assertTrue(run.output.contains("alfresco.nom.site : null"), run.output);
        assertTrue(run.output.contains("alfresco.password : ********"), run.output);
        assertFalse(run.output.contains("alfresco.password : " + settings.getProperty("alfresco.password")));
        assertEquals("500", run.lastLine());
    }

    @Test
    void contentRepositoryWithoutKeysIsRefused() throws Exception {
        // ZZ has no typeDoc.ZZ keys in the settings, so the keys looked up for it print as null
        // and the run is refused.
        Run run = run("-function", "create", "-docname", "a.pdf", "-docid", "D", "-mimetype", "application/pdf",
                "-contentRep", "ZZ", "-configFile", configFile);
        assertEquals(1, run.exit);
        assertTrue(run.output.contains("typeDoc.ZZ.repertoireActif.ID : null"), run.output);
        assertEquals("500", run.lastLine());
    }

    @Test
    void unreachableServerEndsIn500() throws Exception {
        Properties unreachable = (Properties) settings.clone();
        // Nothing listens on this second free port, so the uploader cannot reach a server.
        unreachable.setProperty("alfresco.cmisURL", "http://localhost:" + freePort() + "/alfresco/cmisatom");
        Run run = create("a.pdf", "D", write(unreachable, "unreachable.properties"));
        assertTrue(run.output.contains("Serveur Alfresco inaccessible."), run.output);
        assertEquals("500", run.lastLine());
    }

    @Test
    void missingTempFileStoresNothing() throws Exception {
        // No absent.pdf was written to temp, so the run fails and nothing appears under BASE.
        Run run = create("absent.pdf", "D", configFile);
        assertEquals("500", run.lastLine(), run.output);
        assertThrows(CmisObjectNotFoundException.class, () -> session.getObjectByPath(BASE + "/absent.pdf"));
    }

    /**
     * Exit code plus stdout and stderr merged in the order the process wrote them.
     */
    private record Run(int exit, String output) {
        String lastLine() {
            // split drops trailing empty strings, so "ok\n200\n" gives ["ok", "200"] and lastLine
            // returns 200; empty output gives an empty string.
            String[] lines = output.split("\n");
            return lines[lines.length - 1];
        }
    }

    /**
     * Always uses mime type application/pdf and repository ZA, then appends the node options as
     * given; docName is passed untouched, so spaces must already be %20.
     */
    private static Run create(String docName, String docId, String config, String... nodes) throws Exception {
        List<String> args = new ArrayList<String>(List.of("-function", "create", "-docname", docName, "-docid", docId,
                "-mimetype", "application/pdf", "-contentRep", "ZA", "-configFile", config));
        args.addAll(List.of(nodes));
        return run(args.toArray(new String[0]));
    }

    /**
     * Runs in the current working directory; the output is read to the end before waitFor, so a
     * full pipe cannot stall the child.
     */
    private static Run run(String... args) throws Exception {
        List<String> command = new ArrayList<String>(List.of("java", "-jar", "target/belrevex.jar"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        return new Run(process.waitFor(), output);
    }

    /**
     * Saves the properties under the given name in temp, replacing any file of that name, and
     * returns the path for -configFile or the repository jar.
     */
    private static String write(Properties properties, String name) throws Exception {
        Path path = temp.resolve(name);
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            properties.store(out, null);
        }
        return path.toString();
    }

    /**
     * Port 0 lets the system pick an unused port; the socket closes at once, so the port is only
     * known to be free at that moment.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
