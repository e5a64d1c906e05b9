/*
 * Command-line uploader that takes a file from a temporary directory and stores it as a document
 * in an Alfresco repository over CMIS AtomPub. main reads flag/value pairs at fixed positions and
 * loads the properties file named by -configFile into static fields. It then opens the session
 * through initializeConnection and connect, and builds up to three nested subfolders under a base
 * folder with traitementRepertoires. Finally importDocument reads the bytes and
 * createDocumentWithContentByte creates the document. The helpers share the static session and
 * folderSAPDOC, so connect must run before any method that fetches or queries objects. Results go
 * to standard output as text lines that end with a code such as 200, 404, 409 or 500.
 */
package belrevex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.alfresco.cmis.client.AlfrescoDocument;
import org.alfresco.cmis.client.AlfrescoFolder;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ItemIterable;
import org.apache.chemistry.opencmis.client.api.QueryResult;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.SessionFactory;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;

/**
 * All state lives in static fields, so one run of main serves one request. Values set while
 * parsing arguments and reading the properties file are read later by the helpers without being
 * passed in as parameters.
 */
public class BelreVex {

    // Fonction CMIS
    private static Session session;

    // instance properties INI
    private static String IN_ALFRESCO_ATOMPUB_URL = "";
    /**
     * Filled by main from the properties file. A missing key leaves null, which the check in main
     * rejects, together with empty values, before any connection is attempted.
     */
    private static String IN_ALFRESCO_REPOSITORY_ID = "";
    private static String IN_ALFRESCO_SAP_SITE_ID = "";
    private static String IN_ALFRESCO_USERNAME = "";
    private static String IN_ALFRESCO_PASSWORD = "";
    private static String IN_ALFRESCO_STRINGCONNECTION = "";
    private static String IN_ALFRESCO_STRING_RETOUR_URL = "";
    private static String IN_ALFRESCO_NOM_SITE = "";
    private static String IN_CONNECTEUR_REPERTOIRE_NOEUD_ID = "";
    /**
     * The active node id and path are read per content repository from the
     * typeDoc.<code>.repertoireActif keys. searchDocument compares a parent id with the node
     * fields to pick which path to print.
     */
    private static String IN_TYPEDOC_NODE_ACTIF = "";
    private static String IN_TYPEDOC_NODE_ARCHIVER = "";
    private static String IN_TYPEDOC_PATH_ACTIF = "";
    private static String IN_TYPEDOC_PATH_ARCHIVER = "";
    /**
     * Prefix joined directly to the document name with no separator added. A value of /tmp/up/ and
     * a name a.pdf give /tmp/up/a.pdf, so the configured value needs its trailing separator.
     */
    public static String APACHE_REPERTOIRE_TEMP = "";

    // Variable
    private static String argFunction = "-function";
    private static String argFunctionCreate = "create";
    private static String argFunctionCreateOut = "createOut";
    private static String argFunctionGet = "get";
    private static String argFunctionDelete = "delete";
    private static String argFunctionInfo = "info";
    private static String argFunctionServerInfo = "serverinfo";

    /**
     * Flags are matched case-insensitively at fixed indexes of args rather than searched for. The
     * order on the command line therefore matters, and a flag in the wrong slot sends the run to
     * usage.
     */
    private static String argDocId = "-docid";
    private static String argDocName = "-docname";
    private static String argMimeType = "-mimetype";
    private static String argNode1_id = "-node1_id";
    private static String argNode1_des = "-node1_des";
    private static String argNode2_id = "-node2_id";
    private static String argNode2_des = "-node2_des";
    private static String argNode3_id = "-node3_id";
    private static String argNode3_des = "-node3_des";
    private static String argVersion = "-version";
    private static String argContentRepository = "-contentRep";
    private static String argpVersion = "-pVersion";
    private static String argConfigFile = "-configFile";
    private static String argTempPath = "-tmpPath";
    private static Properties props;

    /**
     * Written by searchDocument from the document it finds. The fields stay null when no lookup
     * has run or when reading the dates throws.
     */
    private static GregorianCalendar docCreationDateUTC = null;
    private static GregorianCalendar docModificationDateUTC = null;

    private static String docNumberComps = "";
    /**
     * Code from -contentRep that selects the typeDoc.<code>.* keys. In checkServerRepository an
     * empty value means the fixed list ZA to ZE is checked instead of one code.
     */
    private static String docContentRep = "";
    private static String docStatus = "";
    /**
     * Appended to the server and repository lines printed by checkServerRepository and
     * checkContentRepository.
     */
    private static String pVersion = "";
    /**
     * Path from -configFile. main, checkServerRepository and checkContentRepository each reopen
     * and reload the file from this path rather than sharing one loaded Properties object.
     */
    private static String pathConfigFile = "";
    private static String pathTempFile = "";

    /**
     * Folder levels from the optional -node pairs. Each _des value (URL-decoded) is a folder name
     * and each _id value becomes that folder's cm:title. An empty _des ends the chain in
     * traitementRepertoires, so level 2 counts only when level 1 is set.
     */
    private static String repNode1_id = "";
    private static String repNode1_des = "";
    private static String repNode2_id = "";
    private static String repNode2_des = "";
    private static String repNode3_id = "";
    private static String repNode3_des = "";

    /**
     * Folder fetched by connect from alfresco.siteSapID. Null means the session or the lookup
     * failed; main uses it only as a reachability flag, not as the upload target.
     */
    private static Folder folderSAPDOC = null;

    /**
     * Main method
     * 
     * @param args
     */
    public static void main(String args[]) {

        // variables
        String Function = "";
        // DocNameURLEncoded keeps the raw -docname argument so it can be appended to the return
        // URL unchanged. DocName is the decoded form used for the temp file path and the CMIS
        // name.
        String DocNameURLEncoded = "";
        String DocName = "";
        String DocId = "";
        String MimeType = "";

        // Redirection system.err vers system.out
        System.setErr(System.out);

        // Counts flags and values alike. A minimal create call has 12 tokens, and each optional
        // node level adds 4.
        System.out.println(Integer.toString(args.length) + " arguments et valeurs trouver");

        if (args.length >= 1) {
            if ((args.length == 1) && (args[0].equalsIgnoreCase(argVersion))) {
                version();
            }

            else if (args.length >= 2 && args[0].equalsIgnoreCase(argFunction)) {
                Function = args[1];

                // Twelve tokens are the minimum: -function create -docname N -docid I -mimetype M
                // -contentRep R -configFile F. Each flag sits at an even index with its value
                // right after it, so -docname must be args[2] and its value args[3].
                if (args.length >= 12) {
                    if (Function.equalsIgnoreCase(argFunctionCreate)) {

                        // usage exits the process, so after a failed check the code below never
                        // runs with half-filled values.
                        if (args[2].equalsIgnoreCase(argDocName) && args[4].equalsIgnoreCase(argDocId)
                                && args[6].equalsIgnoreCase(argMimeType)) {
                            DocNameURLEncoded = args[3];
                            // A value that fails to decode becomes an empty string in
                            // URL_Decoding. isPlainFileName later refuses that empty name, so the
                            // import returns false.
                            DocName = URL_Decoding(args[3]);
                            DocId = args[5];
                            MimeType = args[7];
                        } else {
                            usage();
                        }

                        if (args[8].equalsIgnoreCase(argContentRepository) && args[10].equalsIgnoreCase(argConfigFile)) {
                            docContentRep = args[9];
                            pathConfigFile = args[11];

                            // The node pairs are optional and nested, four tokens per level. 16
                            // tokens give level 1, 20 give levels 1 and 2, and 24 give all three.
                            // A level whose flags are in the wrong slots stops the chain there
                            // without calling usage.
                            if (args.length >= 16 && args[12].equalsIgnoreCase(argNode1_id)
                                    && args[14].equalsIgnoreCase(argNode1_des)) {
                                repNode1_id = args[13];
                                repNode1_des = URL_Decoding(args[15]);
                                System.out.print("repNode1_id = " + repNode1_id);
                                System.out.print("repNode1_des = " + repNode1_des);

                                if (args.length >= 20 && args[16].equalsIgnoreCase(argNode2_id)
                                        && args[18].equalsIgnoreCase(argNode2_des)) {
                                    repNode2_id = args[17];
                                    repNode2_des = URL_Decoding(args[19]);

                                    System.out.print("repNode2_id = " + repNode2_id);
                                    System.out.print("repNode2_des = " + repNode2_des);

                                    if (args.length >= 24 && args[20].equalsIgnoreCase(argNode3_id)
                                            && args[22].equalsIgnoreCase(argNode3_des)) {
                                        repNode3_id = args[21];
                                        repNode3_des = URL_Decoding(args[23]);

                                        System.out.print("repNode3_id = " + repNode3_id);
                                        System.out.print("repNode3_des = " + repNode3_des);
                                    }
                                }
                            }
                        } else {
                            usage();
                        }
                    } else {
                        usage();
                    }
                } else {
                    usage();
                }
            } else {
                usage();
            }
        } else {
            usage();
        }

        // Lecture PROPERTIES
        java.util.Properties props = null;
        File configFile = null;
        FileInputStream fis = null;
        try {
            props = new java.util.Properties();
            configFile = new File(pathConfigFile);
            // A missing or unreadable file throws an IOException (FileNotFoundException is one).
            // It is handled in the catch below, which calls usage and exits.
            fis = new FileInputStream(configFile);
            props.load(fis);

            // recuperation des parametres
            IN_ALFRESCO_ATOMPUB_URL = props.getProperty("alfresco.cmisURL");
            IN_ALFRESCO_REPOSITORY_ID = props.getProperty("alfresco.repositoryID");
            IN_ALFRESCO_SAP_SITE_ID = props.getProperty("alfresco.siteSapID");
            IN_ALFRESCO_USERNAME = props.getProperty("alfresco.username");
            IN_ALFRESCO_PASSWORD = props.getProperty("alfresco.password");
            IN_ALFRESCO_STRINGCONNECTION = props.getProperty("alfresco.ftp.stringConnection");
            IN_ALFRESCO_STRING_RETOUR_URL = props.getProperty("alfresco.string.retour.url");
            IN_ALFRESCO_NOM_SITE = props.getProperty("alfresco.nom.site");
            IN_CONNECTEUR_REPERTOIRE_NOEUD_ID = props.getProperty("connecteur.repertoireNoeudID");
            APACHE_REPERTOIRE_TEMP = props.getProperty("apache.repertoireTemp");

            // controle parametres
            if (IN_ALFRESCO_ATOMPUB_URL == null || IN_ALFRESCO_ATOMPUB_URL.equals("") || IN_ALFRESCO_PASSWORD == null
                    || IN_ALFRESCO_PASSWORD.equals("") || IN_ALFRESCO_USERNAME == null || IN_ALFRESCO_USERNAME.equals("")
                    || IN_ALFRESCO_REPOSITORY_ID == null || IN_ALFRESCO_REPOSITORY_ID.equals("")
                    || IN_ALFRESCO_SAP_SITE_ID == null || IN_ALFRESCO_SAP_SITE_ID.equals("")
                    || IN_ALFRESCO_STRINGCONNECTION == null || IN_ALFRESCO_STRINGCONNECTION.equals("")
                    || IN_ALFRESCO_STRING_RETOUR_URL == null || IN_ALFRESCO_STRING_RETOUR_URL.equals("")
                    || IN_ALFRESCO_NOM_SITE == null || IN_ALFRESCO_NOM_SITE.equals("")
                    || IN_CONNECTEUR_REPERTOIRE_NOEUD_ID == null || IN_CONNECTEUR_REPERTOIRE_NOEUD_ID.equals("")
                    || APACHE_REPERTOIRE_TEMP == null || APACHE_REPERTOIRE_TEMP.equals("")) {
                // Reached when any of the ten required keys is missing or empty. Every value is
                // echoed so the wrong one can be spotted before usage exits with status 1.
                System.out.println("Parametres du fichier INI incorrectes.");
                System.out.println("alfresco.cmisURL : " + IN_ALFRESCO_ATOMPUB_URL);
                System.out.println("alfresco.repositoryID : " + IN_ALFRESCO_REPOSITORY_ID);
                System.out.println("alfresco.siteSapID : " + IN_ALFRESCO_SAP_SITE_ID);
                System.out.println("alfresco.username : " + IN_ALFRESCO_USERNAME);
                // The password is masked only when it has a value. A null or empty password is
                // printed as it is, which shows null or nothing.
                System.out.println("alfresco.password : "
                        + (IN_ALFRESCO_PASSWORD == null || IN_ALFRESCO_PASSWORD.isEmpty() ? IN_ALFRESCO_PASSWORD
                                : "********"));
                System.out.println("alfresco.string.retour.url : " + IN_ALFRESCO_STRING_RETOUR_URL);
                System.out.println("alfresco.ftp.stringConnection : " + IN_ALFRESCO_STRINGCONNECTION);
                System.out.println("alfresco.nom.site : " + IN_ALFRESCO_NOM_SITE);
                System.out.println("connecteur.repertoireNoeudID : " + IN_CONNECTEUR_REPERTOIRE_NOEUD_ID);
                System.out.println("apache.repertoireTemp : " + APACHE_REPERTOIRE_TEMP);
                usage();
            }

            // With a code such as ZA, both typeDoc.ZA.repertoireActif.ID and
            // typeDoc.ZA.repertoireActif.PATH must be set, or usage exits. The archive keys are
            // not checked here.
            if (!docContentRep.equalsIgnoreCase("")) {
                IN_TYPEDOC_NODE_ACTIF = props.getProperty("typeDoc." + docContentRep + ".repertoireActif.ID");
                IN_TYPEDOC_PATH_ACTIF = props.getProperty("typeDoc." + docContentRep + ".repertoireActif.PATH");

                if (IN_TYPEDOC_NODE_ACTIF == null || IN_TYPEDOC_NODE_ACTIF.equals("")
                        || IN_TYPEDOC_PATH_ACTIF == null || IN_TYPEDOC_PATH_ACTIF.equals("")) {
                    System.out.println("typeDoc." + docContentRep + ".repertoireActif.ID : " + IN_TYPEDOC_NODE_ACTIF);
                    System.out.println("typeDoc." + docContentRep + ".repertoireActif.PATH : "
                            + IN_TYPEDOC_PATH_ACTIF);
                    usage();
                }
            }

        } catch (IOException ex) {
            // usage exits right after these resets, so the null props is never read by the create
            // branch below.
            props = null;
            fis = null;
            configFile = null;
            System.out.println("Erreur durant la lecture et le chargement des parametres dans le fichier INI.");
            usage();
        }

        /* lancement des application */
        if (Function.equals(argFunctionCreate)) {
            // connexion au dépot CMIS
            initializeConnection(false);

            // initializeConnection(false) leaves folderSAPDOC null on failure instead of exiting.
            // This check is what turns a failed connection into the printed 500.
            if (folderSAPDOC != null) {

                // Récupération du répertoire CLIENT
                System.out.println("Recuperation du repertoire actif...");
                // The base folder id comes from typeDoc.repertoireClient. A missing key or a
                // non-folder object gives null here, which skips the folders and ends in 500 below.
                Folder folder_ACTIF = getFolderById(props.getProperty("typeDoc.repertoireClient"));

                // traitements repertoires initialiser
                folder_ACTIF = folder_ACTIF == null ? null : traitementRepertoires(folder_ACTIF);

                // Null here means the base folder was not found, or traitementRepertoires hit an
                // exception. Either way the run reports 500 and nothing is uploaded.
                if (folder_ACTIF != null) {

                    System.out.println("Repertoire actif : " + folder_ACTIF.getName());

                    // import du document
                    System.out.println("Import du document...");
                    // The upload reads APACHE_REPERTOIRE_TEMP + DocName, so the file must already
                    // be in that directory under its decoded name.
                    boolean check = importDocument(folder_ACTIF, DocName, DocId, MimeType, APACHE_REPERTOIRE_TEMP);

                    if (check) {
                        try {
                            // Builds the return URL in three steps. The folder path loses its
                            // /Sites/<site>/documentLibrary/ prefix and gains a trailing slash.
                            // That string is URL-encoded as a whole, so its slashes become %2F.
                            // Then the still-encoded document name is appended. Example: path
                            // /Sites/x/documentLibrary/A/B and name r%C3%A9.pdf give the base +
                            // A%2FB%2F + r%C3%A9.pdf. replaceFirst treats its first argument as a
                            // regular expression.
                            System.out.println(IN_ALFRESCO_STRING_RETOUR_URL
                                    + URLEncoder.encode(
                                            folder_ACTIF.getPath().replaceFirst(
                                                    "/Sites/" + IN_ALFRESCO_NOM_SITE + "/documentLibrary/", "")
                                                    + "/", "UTF-8") + DocNameURLEncoded);

                            System.out.println("Traitement effectuer avec succes");
                            System.out.println("200");
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                            System.out.println("Erreur durant le retour du chemin d acces au fichier");
                            System.out.println("500");
                        }
                    } else {
                        System.out.println("Erreur interne");
                        System.out.println("500");
                    }
                } else {
                    System.out.println("Erreur interne");
                    System.out.println("500");
                }
                folder_ACTIF = null;
            } else {
                System.out.println("Erreur interne");
                System.out.println("500");
            }
            // The temp file is deleted whatever the upload outcome, but only for a bare name, so
            // the delete stays directly inside APACHE_REPERTOIRE_TEMP. A failed delete is ignored,
            // since File.delete reports it only through its boolean result.
            try {
                if (isPlainFileName(DocName)) {
                    File temporaryFile = new File(APACHE_REPERTOIRE_TEMP + DocName);
                    temporaryFile.delete();
                    temporaryFile = null;
                }
            } catch (Exception ex) {

            }
        } else {
            // Also reached with, for example, -function CREATE. Parsing accepted that value
            // case-insensitively, but the comparison above is case-sensitive.
            System.out.println("Mauvaise requete, fonction inconnue");
            System.out.println("500");
        }
        folderSAPDOC = null;

        try {
            // fis has stayed open since the properties load; this is the only place main closes
            // it. If anything here throws, the catch just drops the references.
            props.clear();
            fis.close();
            props = null;
            fis = null;
            configFile = null;
        } catch (Exception ex) {
            props = null;
            fis = null;
            configFile = null;
        }
    }

    /**
     * methode decodage URL
     * 
     * @param s
     * @return
     */
    private static String URL_Decoding(String s) {
        // Decodes %XX escapes as UTF-8 and turns + into a space, so caf%C3%A9+1.pdf becomes café
        // 1.pdf. A malformed escape such as %G1 throws, and the result is then an empty string
        // instead of an error.
        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (Exception ex) {
            s = "";
        }
        return s;
    }

    /**
     * Verifie qu'un nom designe un fichier sans chemin
     * 
     * @param name
     * @return
     */
    private static boolean isPlainFileName(String name) {
        // True only for a bare name. new File("a/b.pdf").getName() is "b.pdf", which differs, so
        // any name with a separator fails. "", "." and ".." are refused because they name directories.
        return name != null && !name.isEmpty() && new File(name).getName().equals(name) && !name.equals(".")
                && !name.equals("..");
    }

    /**
     * Echappement d'une valeur litterale pour une requete CMIS
     * 
     * @param value
     * @return
     */
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added in front of quotes are not
        // doubled again. For example a'b\c becomes a'b\\c and then a\'b\\c, which keeps the value
        // inside the single-quoted CMIS literal. A null input returns null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * methode d'initialisation des repertoires
     * 
     * @param mainFolder
     * @return
     */
    private static Folder traitementRepertoires(Folder mainFolder) {

        // mainFolder must be non-null; main checks this before calling. A null here would throw
        // outside the try below.
        System.out.println("mainFolder : " + mainFolder.getPath());

        AlfrescoFolder alfRep = null;
        Folder actFolder = mainFolder;

        System.out.println("Traitements repertoires...");

        try {
            // Without a node1 description, actFolder stays mainFolder, so the document is stored
            // in the base folder itself.
            if (!repNode1_des.isEmpty()) {
                // 1er repertoire
                if (!checkFolderExist(mainFolder, repNode1_des)) {
                    // A new folder gets the P:cm:titled aspect and the node id as its cm:title.
                    // The cast to AlfrescoFolder relies on connect setting the Alfresco object
                    // factory. If createFolder returned null, the addAspect call throws and the
                    // outer catch returns null.
                    actFolder = createFolder(mainFolder, repNode1_des);
                    // gestion aspect de la description
                    alfRep = (AlfrescoFolder) actFolder;
                    // add aspect
                    alfRep.addAspect(new String[] { "P:cm:titled" });
                    // Ajout de la desciption via aspect
                    if (alfRep.hasAspect("P:cm:titled"))
                    {
                        Map<String, Object> propertiesDoc = new HashMap();
                        propertiesDoc.put("cm:title", repNode1_id);
                        actFolder.updateProperties(propertiesDoc);
                    }
                    alfRep = null;
                } else {
                    // An existing folder is fetched by path and keeps its current title;
                    // repNode1_id is not applied to it.
                    actFolder = (Folder) session.getObjectByPath(mainFolder.getPath() + "/" + repNode1_des);
                }

                // 2eme repertoire
                if (!repNode2_des.isEmpty()) {
                    // Each level is looked up under the folder chosen by the previous level, so
                    // the levels nest as base/des1/des2/des3.
                    if (!checkFolderExist(actFolder, repNode2_des)) {
                        actFolder = createFolder(actFolder, repNode2_des);
                        // gestion aspect de la description
                        alfRep = (AlfrescoFolder) actFolder;
                        // add aspect
                        alfRep.addAspect(new String[] { "P:cm:titled" });
                        // Ajout de la desciption via aspect
                        if (alfRep.hasAspect("P:cm:titled"))
                        {
                            Map<String, Object> propertiesDoc = new HashMap();
                            propertiesDoc.put("cm:title", repNode2_id);
                            actFolder.updateProperties(propertiesDoc);
                        }
                        alfRep = null;
                    } else {
                        actFolder = (Folder) session.getObjectByPath(actFolder.getPath() + "/" + repNode2_des);
                    }
                    // 3 eme repertoire
                    if (!repNode3_des.isEmpty()) {
                        if (!checkFolderExist(actFolder, repNode3_des)) {
                            actFolder = createFolder(actFolder, repNode3_des);
                            // gestion aspect de la description
                            alfRep = (AlfrescoFolder) actFolder;
                            // add aspect
                            alfRep.addAspect(new String[] { "P:cm:titled" });
                            // Ajout de la desciption via aspect
                            if (alfRep.hasAspect("P:cm:titled"))
                            {
                                Map<String, Object> propertiesDoc = new HashMap();
                                propertiesDoc.put("cm:title", repNode3_id);
                                actFolder.updateProperties(propertiesDoc);
                            }
                            alfRep = null;
                        } else {
                            actFolder = (Folder) session.getObjectByPath(actFolder.getPath() + "/" + repNode3_des);
                        }
                    }
                }
            }
            System.out.println("Terminer");
            // Returns the deepest folder reached. With des1=A, des2=B and no level 3, the result
            // is base/A/B. With no level 1 it is mainFolder itself.
            return actFolder;
        } catch (Exception ex) {
            // Any failure yields null, and main then prints its own 500 as well. This includes a
            // name that exists but is not a folder, which throws ClassCastException in
            // checkFolderExist.
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            System.out.println("Erreur durant le traitement des repertoires");
            System.out.println("500");
            return null;
        }
    }

    /**
     * methode verification existance d'un repertoire
     * 
     * @param f
     * @param fName
     * @return
     */
    private static boolean checkFolderExist(Folder f, String fName) {
        Folder subFolder = null;

        try {
            System.out.println("Checking path: " + f.getPath() + "/" + fName);
            // Existence is tested by fetching the path. Only CmisObjectNotFoundException counts as
            // absent; any other exception, such as a ClassCastException when the path names a
            // document, goes to the caller.
            subFolder = (Folder) session.getObjectByPath(f.getPath() + "/" + fName);
            System.out.println("Folder already existed!");
            subFolder = null;
            return true;
        } catch (CmisObjectNotFoundException onfe) {
            subFolder = null;
            return false;
        }
    }

    /**
     * 
     * @param exitIfNull
     */
    private static void initializeConnection(boolean exitIfNull) {
        // With exitIfNull true, a failed connection ends the process with exit status 0 after
        // printing 500. main passes false and checks folderSAPDOC itself.
        folderSAPDOC = connect();
        if (folderSAPDOC == null) {
            System.out.println("Serveur Alfresco inaccessible.");
            System.out.println("500");
            if (exitIfNull) {
                System.exit(0);
            }
        }
    }

    /**
     * Verification fonction Serverinfo
     */
    private static void checkServerRepository() {
        // variables
        String reponseDescription;
        String reponseCode;
        // init Properties
        java.util.Properties tmpprops = null;
        File configFile = null;
        FileInputStream fis = null;

        // variables date/heure
        String serverTime = "00:00:00";
        // Placeholder values that stay in the fallback lines if reading the clock or the file
        // throws first.
        String serverDate = "0000-00-00";
        reponseDescription = "Unknown";
        reponseCode = "500";

        try {
            try {
                // recup heure date
                tmpprops = new java.util.Properties();
                configFile = new File(pathConfigFile);
                fis = new FileInputStream(configFile);
                tmpprops.load(fis);

                GregorianCalendar gc = new GregorianCalendar();
                // Each part is zero-padded to two digits, so 9:05:07 prints as 09:05:07.
                serverTime = formattingDateTime(String.valueOf(gc.get(Calendar.HOUR_OF_DAY)), 2) + ":"
                        + formattingDateTime(String.valueOf(gc.get(Calendar.MINUTE)), 2) + ":"
                        + formattingDateTime(String.valueOf(gc.get(Calendar.SECOND)), 2);

                // Calendar.MONTH is zero-based, hence the +1: January is 0 and prints as 01. The
                // year already has more than two digits, so padding leaves it unchanged.
                serverDate = formattingDateTime(String.valueOf(gc.get(Calendar.YEAR)), 2) + "-"
                        + formattingDateTime(String.valueOf(gc.get(Calendar.MONTH) + 1), 2) + "-"
                        + formattingDateTime(String.valueOf(gc.get(Calendar.DAY_OF_MONTH)), 2);

                // Relies on folderSAPDOC from an earlier initializeConnection; null is reported
                // with the Down keys. The line format is
                // server;status;vendor;pVersion;build;time;date;description;pVersion, and a
                // missing key prints as null.
                if (folderSAPDOC == null) {
                    reponseDescription = "Serveur Alfresco inaccessible.";
                    System.out.println("Serveur Alfresco indisponible...");
                    System.out.println("server;" + tmpprops.getProperty("fonction.serverinfo.serverStatus.Down") + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverVendorID") + ";" + pVersion + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverBuild") + ";" + serverTime + ";"
                            + serverDate + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverStatusDescription.Down") + ";" + pVersion);
                } else {

                    reponseDescription = "Traitement effectuer avec succes.";

                    System.out.println("Serveur Alfresco disponible...");
                    System.out.println("server;"
                            + tmpprops.getProperty("fonction.serverinfo.serverStatus.Running") + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverVendorID") + ";" + pVersion + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverBuild") + ";" + serverTime + ";"
                            + serverDate + ";"
                            + tmpprops.getProperty("fonction.serverinfo.serverStatusDescription.Running") + ";"
                            + pVersion);
                }

                tmpprops.clear();
                fis.close();
                tmpprops = null;
                fis = null;
                configFile = null;
            } catch (Exception ex) {
                // If the file cannot be read, fixed fallback values are printed in the same
                // semicolon format. Running or Down is still chosen from folderSAPDOC.
                System.out.println("Erreur dans le traitement du server");
                System.out.println("Message Exeption : " + ex.getMessage());

                if (folderSAPDOC == null) {
                    reponseDescription = "Serveur Alfresco inaccessible.";
                    System.out.println("Retour des valeurs par defaut :");
                    System.out.println("server;Down;Unknown;" + pVersion + ";Unknown;" + serverTime + ";" + serverDate
                            + ";Error;" + pVersion);
                } else {
                    reponseDescription = "Traitement effectuer avec succes.";
                    System.out.println("Retour des valeurs par defaut :");
                    System.out.println("server;Running;Unknown;" + pVersion + ";Unknown;" + serverTime + ";"
                            + serverDate + ";Error;" + pVersion);
                }
                tmpprops = null;
                fis = null;
                configFile = null;
            }
        } finally {
            tmpprops = null;
            fis = null;
            configFile = null;
        }

        // verif all contents repository
        if (docContentRep.equals(""))
        {
            // With no -contentRep, the five codes ZA to ZE are each checked and printed, and the
            // code is 200 whatever their results. With one code, that code's result decides 200 or
            // 500.
            checkContentRepository("ZA");
            checkContentRepository("ZB");
            checkContentRepository("ZC");
            checkContentRepository("ZD");
            checkContentRepository("ZE");
            reponseCode = "200";
        } else {
            // verif single contents repository
            boolean checkContrep = checkContentRepository(docContentRep);

            if (checkContrep) {
                reponseCode = "200";
            } else {
                reponseCode = "500";
            }
        }

        System.out.println(reponseDescription);
        System.out.println(reponseCode);
    }

    /**
     * Verification d'un content repository
     * 
     * @param _contRep
     */
    private static boolean checkContentRepository(String _contRep) {
        System.out.println("Traitement via checkContentRepository pour " + _contRep);

        boolean isRunning = false;

        // init Properties
        java.util.Properties tmpprops = null;
        File configFile = null;
        FileInputStream fis = null;

        try {
            try {
                tmpprops = new java.util.Properties();
                configFile = new File(pathConfigFile);
                fis = new FileInputStream(configFile);
                tmpprops.load(fis);

                // Both the active and archive folder ids must be configured for the code. When
                // they are, each id is fetched from the session, and the repository counts as
                // running only if both fetches give folders.
                String tmpRepActif = tmpprops.getProperty("typeDoc." + _contRep + ".repertoireActif.ID");
                String tmpRepArchiver = tmpprops.getProperty("typeDoc." + _contRep + ".repertoireArchiver.ID");

                if (tmpRepActif.equals("") || tmpRepActif == null || tmpRepArchiver.equals("")
                        || tmpRepArchiver == null) {
                    System.out.println("typeDoc." + _contRep + ".repertoireActif.ID : " + tmpRepActif);
                    System.out.println("typeDoc." + _contRep + ".repertoireArchiver.ID : " + tmpRepArchiver);
                } else {
                    // init repertoires
                    Folder tmpFolderActif = null;
                    Folder tmpFolderArchiver = null;

                    // session.getObject throws for an unknown id, and a non-folder object fails
                    // the cast. Both land in the catch below, which prints the Down fallback line
                    // and leaves isRunning false.
                    tmpFolderActif = (Folder) session.getObject(tmpRepActif);
                    tmpFolderArchiver = (Folder) session.getObject(tmpRepArchiver);

                    if (tmpFolderActif != null && tmpFolderArchiver != null) {
                        isRunning = true;
                    }

                    tmpFolderActif = null;
                    tmpFolderArchiver = null;

                }

                if (isRunning) {
                    // Output format is repository;code;description;status;status
                    // description;pVersion. The status word comes from the Running or Down key,
                    // and the description keys are looked up per code.
                    System.out.println("repository;"
                            + _contRep
                            + ";"
                            + tmpprops.getProperty("fonction.serverinfo.contRepDescription." + _contRep)
                            + ";"
                            + tmpprops.getProperty("fonction.serverinfo.contRepStatus.Running")
                            + ";"
                            + tmpprops
                                    .getProperty("fonction.serverinfo.contRepStatusDescription." + _contRep)
                            + ";" + pVersion);
                } else {
                    System.out.println("repository;"
                            + _contRep
                            + ";"
                            + tmpprops.getProperty("fonction.serverinfo.contRepDescription." + _contRep)
                            + ";" + tmpprops.getProperty("fonction.serverinfo.contRepStatus.Down")
                            + ";"
                            + tmpprops
                                    .getProperty("fonction.serverinfo.contRepStatusDescription." + _contRep)
                            + ";" + pVersion);
                }

                tmpprops.clear();
                fis.close();
                tmpprops = null;
                fis = null;
                configFile = null;
            } catch (Exception ex) {
                System.out.println("Erreur dans le traitement du content repository " + _contRep);
                System.out.println("Message Exeption : " + ex.getMessage());
                System.out.println("Retour des valeurs par defaut :");
                System.out.println("repository;" + _contRep + ";Unknown;Down;Unknown;" + pVersion);
                tmpprops = null;
                fis = null;
                configFile = null;
            }
        } finally {
            tmpprops = null;
            fis = null;
            configFile = null;
        }
        return isRunning;
    }

    /**
     * Formatting date
     * 
     * @param param
     * @param numberDigit
     * @return
     */
    private static String formattingDateTime(String param, int numberDigit) {
        // Left-pads with zeros up to numberDigit characters and never truncates. ("7", 2) gives
        // "07"; ("1234", 2) stays "1234".
        for (int i = param.length(); i < numberDigit; i++) {
            param = "0" + param;
        }
        return param;
    }

    /**
     * method that prints usage information, and exits
     * 
     * @return void
     */
    protected static void usage() {
        System.out.println("Arguments are : -function, -docid, -mimetype");
        System.out.println("The only way to use this tool is : ");
        System.out.println("\t -function theFunction -docid theDocId -mimetype theMimeType \n");
        System.out.println("Other arguments : -version");
        System.out.println("\t -version \t print the version information for this tool");
        System.out.println("Parametres incorrectes");
        System.out.println("500");
        // Exit status 1 after printing 500 and the help text. Every caller in main stops here, so
        // code after a usage call runs only when its checks passed.
        System.exit(1);
    }

    /**
     * method that prints the version, and exits
     * 
     * @return void
     */
    protected static void version() {
        System.out.println("");
        System.out.println("fUploader v. 0.0.0.1 beta");
        System.out.println("");
        // Exit status 0, so -version alone never reaches the properties loading.
        System.exit(0);
    }

    /**
     * method that check if document exist with objectId in argument Return code: 200 (OK), 404 (Not Found) or 500
     * (Internal Server Error)
     * 
     * @return int
     */
    private static int searchDocument(String _docId, boolean _withParent) {

        try {

            /* Test de recherche sur identifiant Alfresco */
            File tmpID = new File(IN_CONNECTEUR_REPERTOIRE_NOEUD_ID + _docId + ".txt");

            if (tmpID.exists()) {
                System.out.println("Recherche via noeud ID du document " + _docId + " dans Alfresco");
                FileInputStream fis = new FileInputStream(tmpID);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
                String nodeID = br.readLine();
                br.close();
                br = null;
                fis = null;

                // session.getObject throws for an unknown id rather than returning null, so that
                // case ends in the outer catch with 500. A null result returns 404.
                Document tmpDoc = (Document) session.getObject(nodeID);

                if (tmpDoc == null) {
                    System.out.println("Erreur - Aucun document trouver.");
                    tmpID = null;
                    tmpDoc = null;
                    return 404;
                } else {
                    System.out.println("Le document trouver est " + tmpDoc.getName());

                    /* recuperation date du document */
                    try {
                        System.out.println("Recuperation date creation...");
                        docCreationDateUTC = tmpDoc.getCreationDate();

                        System.out.println("Recuperation date modification...");
                        docModificationDateUTC = tmpDoc.getLastModificationDate();
                    } catch (Exception ex) {
                        System.out.println("Erreur recuperation date :" + ex.getMessage());
                    }

                    // With _withParent, the first parent decides which configured path is printed
                    // after IN_ALFRESCO_STRINGCONNECTION: the active node id selects the active
                    // path and the archive node id selects the archive path. Any other parent
                    // returns 500.
                    if (_withParent) {
                        String parentID = tmpDoc.getParents().get(0).getId();
                        System.out.println("parent ID : " + parentID);

                        if (IN_TYPEDOC_NODE_ACTIF.equals(parentID)) {
                            System.out.println(IN_ALFRESCO_STRINGCONNECTION + IN_TYPEDOC_PATH_ACTIF + _docId);
                        } else if (IN_TYPEDOC_NODE_ARCHIVER.equals(parentID)) {
                            System.out.println(IN_ALFRESCO_STRINGCONNECTION + IN_TYPEDOC_PATH_ARCHIVER + _docId);
                        } else {
                            System.out.println("parent ID introuvable");
                            return 500;
                        }
                    }

                    System.out.println(tmpDoc.getPropertyValue("cmis:contentStreamMimeType").toString());

                    tmpID = null;
                    tmpDoc = null;
                    return 200;
                }
            } else {
                System.out.println("Recherche dynamique du document " + _docId + " dans Alfresco");
                // The name is escaped before it goes between single quotes. searchAllVersions is
                // false, so only the latest version of each document can match.
                ItemIterable<QueryResult> results = session.query(
                        "SELECT * FROM cmis:document WHERE cmis:name='" + escapeQueryValue(_docId) + "'", false);

                // parcourir les résultas
                System.out.println("Parcour du resultat de la recherche...");

                // getTotalNumItems returns a long, converted through a String to Integer. Exactly
                // one hit is required: 0 gives 404 and more than one gives 500, since a name alone
                // cannot choose between several documents.
                if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 1) {
                    System.out.println("1 document trouver");
                    System.out.println("Recuperation et controle des informations du document trouver");

                    Iterator<QueryResult> iterator = results.iterator();
                    if (iterator.hasNext()) {
                        // recup QueryResult
                        QueryResult hit = iterator.next();
                        String objId = hit.getPropertyValueById("cmis:objectId").toString();
                        String mimeType = hit.getPropertyValueById("cmis:contentStreamMimeType").toString();

                        Document docResearch = (Document) session.getObject(objId);

                        // recuperation date du document
                        docCreationDateUTC = docResearch.getCreationDate();
                        docModificationDateUTC = docResearch.getLastModificationDate();

                        if (_withParent) {
                            String parentID = docResearch.getParents().get(0).getId();
                            System.out.println("parent ID : " + parentID);

                            if (IN_TYPEDOC_NODE_ACTIF.equals(parentID)) {
                                System.out.println(IN_ALFRESCO_STRINGCONNECTION + IN_TYPEDOC_PATH_ACTIF + _docId);
                            } else if (IN_TYPEDOC_NODE_ARCHIVER.equals(parentID)) {
                                System.out.println(IN_ALFRESCO_STRINGCONNECTION + IN_TYPEDOC_PATH_ARCHIVER + _docId);
                            } else {
                                System.out.println("parent ID introuvable");
                                return 500;
                            }
                        }

                        docResearch = null;

                        System.out.println(mimeType);
                        return 200;
                    }
                } else if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 0) {
                    GregorianCalendar gca = new GregorianCalendar();
                    // Time parts are not padded here, so 9:05:07 prints as 9:5:7.
                    System.out.println(String.valueOf(
                            gca.get(Calendar.HOUR_OF_DAY) + ":" + String.valueOf(gca.get(Calendar.MINUTE)) + ":"
                                    + String.valueOf(gca.get(Calendar.SECOND)))
                            + " : Aucun document trouver");
                    gca = null;
                    return 404;
                } else {
                    System.out.println("Plusieurs documents ont etes trouver");
                    return 500;
                }
            }
        } catch (Exception ex) {
            System.out.println("Erreur de traitement catcher");
            System.out.println("error=" + ex.toString());
            return 500;
        }
        // Reached only when the total reported one hit but the iterator yielded nothing.
        System.out.println("Erreur inconnue");
        return 500;
    }

    /**
     * method that check if folder exist with objectId in argument Return code: 200 (OK) and delete
     * 
     * @return int
     */
    private static int deleteSearchFolder(String _docId) {
        try {
            // Finds a folder by exact name. For a single hit it calls deleteTree with allVersions
            // true, UnfileObject.UNFILE and continueOnFailure true. deleteTree returns the ids it
            // could not handle, so a non-empty list gives 409.
            ItemIterable<QueryResult> results = session.query(
                    "SELECT * FROM cmis:folder WHERE cmis:name='" + escapeQueryValue(_docId) + "'", false);

            if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 1) {
                Iterator<QueryResult> iterator = results.iterator();
                if (iterator.hasNext()) {
                    // recup QueryResult
                    QueryResult hit = iterator.next();
                    String objId = hit.getPropertyValueById("cmis:objectId").toString();

                    Folder toDelete = (Folder) session.getObject(objId);
                    List<String> errorDelete = toDelete.deleteTree(true, UnfileObject.UNFILE, true);

                    System.out.println("--------------------------------------");
                    if (errorDelete.isEmpty()) {
                        return 200;
                    } else {
                        return 409; // Conflict
                    }
                } else {
                    return 500; // error unknown
                }
            } else if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 0) {
                return 404; // error document not found
            } else {
                return 500; // error unknown
            }
        } catch (Exception ex) {
            return 500;
        }
    }

    /**
     * method that check if document exist with objectId in argument Return code: 200 (OK), 404 (Not Found), 409
     * (Conflict) or 500 (Internal Server Error)
     * 
     * @return int
     */
    private static int disabledSearchDocument(String _docId, Folder _folderSource, Folder _folderDestination) {

        try {

            // Test de recherche sur identifiant Alfresco
            File tmpID = new File(IN_CONNECTEUR_REPERTOIRE_NOEUD_ID + _docId + ".txt");

            if (tmpID.exists()) {
                System.out.println("Desactivation du document via noeud ID : " + _docId);
                FileInputStream fis = new FileInputStream(tmpID);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
                String nodeID = br.readLine();
                br.close();
                br = null;
                fis = null;

                Document tmpDoc = (Document) session.getObject(nodeID);

                System.out.println("--------------------------------------");
                try {
                    // A CMIS move takes the current parent as its source. Any failure of the move
                    // is reported as 409, not 500.
                    tmpDoc.move(_folderSource, _folderDestination);
                    return 200;
                } catch (Exception exep) {
                    return 409;
                }
            } else {
                System.out.println("Desactivation du document via recherche dynamique : " + _docId);

                ItemIterable<QueryResult> results = session.query(
                        "SELECT * FROM cmis:document WHERE cmis:name='" + escapeQueryValue(_docId) + "'", false);

                // On the query path, zero hits give 404 and several hits give 500. On the node-id
                // path, an unknown id throws and ends in the outer catch with 500.
                if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 1) {
                    Iterator<QueryResult> iterator = results.iterator();

                    if (iterator.hasNext()) {
                        // recup QueryResult
                        QueryResult hit = iterator.next();
                        String objId = hit.getPropertyValueById("cmis:objectId");

                        Document toDisabled = (Document) session.getObject(objId);

                        System.out.println("--------------------------------------");
                        try {
                            toDisabled.move(_folderSource, _folderDestination);
                            return 200;
                        } catch (Exception exep) {
                            return 409;
                        }
                    } else {
                        return 500;
                    }
                } else if (Integer.valueOf(String.valueOf(results.getTotalNumItems())) == 0) {
                    return 404;
                } else {
                    return 500;
                }
            }
        } catch (Exception ex) {
            return 500;
        }
    }

    /**
     * method that return file content from tmp file for creation document.
     * 
     * @return byte[]
     */
    private static byte[] readByteFile(File file) {

        try (InputStream in = new FileInputStream(file)) {
            // file.length() is turned into an int through a String. A file larger than
            // Integer.MAX_VALUE bytes throws NumberFormatException, and the method returns null. A
            // missing file already fails when the stream is opened.
            int fLength = Integer.valueOf(String.valueOf(file.length()));
            byte[] b = new byte[fLength];

            int result;
            int total = 0;
            int len = b.length;

            // read may return fewer bytes than asked, so the loop continues until the array is
            // full. If the file shrinks meanwhile, the loop stops at end of stream and the unread
            // tail stays zero.
            while (total < len) {
                result = in.read(b, total, len - total);

                if (result == -1) {
                    break;
                }

                total += result;
            }
            return b;
        } catch (Exception ex) {
            System.out.println("Erreur durant la recuperation du contenu du fichier sous forme de tableau de bytes.");
            System.out.println("Message : " + ex.getMessage());
            return null;
        }
    }

    /**
     * method that import document by create document by content byte
     * 
     * @param target
     * @param newDocName
     * @param docId
     * @param mimetype
     * @param pathTempRep
     * 
     * @return boolean
     */
    private static boolean importDocument(Folder target, String newDocName, String docId, String mimetype,
            String pathTempRep) {
        try {
            System.out.println("Debut de l import...");
            // Refusing a name that contains separators keeps the read directly inside pathTempRep.
            // The same name also becomes the CMIS document name.
            if (!isPlainFileName(newDocName)) {
                return false;
            }
            File file = new File(pathTempRep + newDocName);
            if (file == null) {
                return false;
            }
            // readByteFile returns null on any read failure. createDocumentWithContentByte then
            // returns false, so an unreadable temp file ends as a 500 in main.
            boolean check = createDocumentWithContentByte(target, newDocName, docId, readByteFile(file), mimetype);
            file = null;

            return check;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * method that create document by content byte
     * 
     * @param target
     * @param newDocName
     * @param docId
     * @param buffer
     * @param mimetype
     * 
     * @return boolean
     */
    private static boolean createDocumentWithContentByte(Folder target, String newDocName, String docId,
            byte[] buffer, String mimetype) {

        try {

            // Only the type and name are set at creation; the title is added afterwards through
            // the aspect.
            Map<String, String> props = new HashMap<String, String>();
            props.put(PropertyIds.OBJECT_TYPE_ID, "cmis:document");
            props.put(PropertyIds.NAME, newDocName);

            // création du contenu d'un stream
            ByteArrayInputStream input = new ByteArrayInputStream(buffer);

            // A null buffer from readByteFile throws here on buffer.length and ends in the
            // outer catch with false.
            ContentStream contentStream = session.getObjectFactory().createContentStream(newDocName, buffer.length,
                    mimetype, input);

            // VersioningState.MAJOR creates the document as a major version. If the server rejects
            // the create, for example over a name already in the folder, the exception ends in the
            // outer catch with false.
            Document doc = target.createDocument(props, contentStream, VersioningState.MAJOR);

            // ajout aspect "P:cm:titled" a la creation du doc pour ajouter la proprietes desc
            try {
                // Failures from here on happen after the document exists, so a false result can
                // leave a created document without its cm:title.
                if (doc != null) {
                    // Add aspect "P:cm:titled"
                    AlfrescoDocument alfDoc = (AlfrescoDocument) doc;
                    // The cast to AlfrescoDocument works because connect sets the Alfresco object
                    // factory. hasAspect guards the title update in case the aspect was not
                    // attached.
                    alfDoc.addAspect(new String[] { "P:cm:titled" });

                    if (alfDoc.hasAspect("P:cm:titled"))
                    {
                        Map<String, Object> propertiesDoc = new HashMap();
                        propertiesDoc.put("cm:title", docId);
                        doc.updateProperties(propertiesDoc);
                    }

                    System.out.println("Le document " + newDocName + " a ete creer avec succes dans Alfresco");
                    System.out.println("mimetype=" + doc.getContentStreamMimeType());

                    doc = null;
                    return true;
                } else {
                    System.out.println("Erreur - Le document " + newDocName + " n a pas ete creer dans Alfresco.");
                    System.out.println("500");
                    return false;
                }
            } catch (Exception ex) {
                System.out.println("Erreur lors de l enregistrement de l ID.");
                System.out.println("Message : " + ex.getMessage());
                System.out.println("Erreur lors de la recuperation de l ID du noeud.");
                System.out.println("500");
                return false;
            }
        } catch (Exception ex) {
            System.out.println("Erreur interne");
            System.out.println("500");
            return false;
        }
    }

    /**
     * method that create folder
     * 
     * @param newFolderName
     * 
     * @return Folder
     */
    private static Folder createFolder(Folder target, String newFolderName) {

        try {
            System.out.println(target.getName());

            System.out.println("Debut create folder:" + newFolderName);

            // Only the type and name are set. On any error, such as a name clash, the stack trace
            // is printed and null is returned, so callers must handle null.
            Map<String, String> props = new HashMap<String, String>();
            props.put(PropertyIds.OBJECT_TYPE_ID, "cmis:folder");
            props.put(PropertyIds.NAME, newFolderName);

            Folder newFolder = target.createFolder(props);
            System.out.println("Repertoire " + newFolderName + " creer.");
            return newFolder;

        } catch (Exception ex) {
            System.out.println("Erreur pendant la creation du repertoire:" + newFolderName);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * methode de connection
     * 
     * @return Folder
     */
    private static Folder connect() {
        try {
            SessionFactory sessionFactory = SessionFactoryImpl.newInstance();

            Map<String, String> parameter = new HashMap<String, String>();

            // config connect to server
            parameter.put(SessionParameter.USER, IN_ALFRESCO_USERNAME);
            parameter.put(SessionParameter.PASSWORD, IN_ALFRESCO_PASSWORD);
            parameter.put(SessionParameter.ATOMPUB_URL, IN_ALFRESCO_ATOMPUB_URL);
            parameter.put(SessionParameter.BINDING_TYPE, BindingType.ATOMPUB.value());
            parameter.put(SessionParameter.REPOSITORY_ID, IN_ALFRESCO_REPOSITORY_ID);
            parameter.put(SessionParameter.OBJECT_FACTORY_CLASS, "org.alfresco.cmis.client.impl.AlfrescoObjectFactoryImpl");

            session = sessionFactory.createSession(parameter);
            // The session is stored before the lookup. If the site folder id then fails, a working
            // session remains while folderSAPDOC is null.
            return getFolderById(IN_ALFRESCO_SAP_SITE_ID);
        } catch (Exception ex) {
            // Any failure (bad URL, credentials or repository id) returns null with no message
            // here; initializeConnection prints the error.
            return null;
        }
    }

    /**
     * methode utilise pour recuperer repertoire par ID
     * 
     * @param repId
     * @return
     */
    private static Folder getFolderById(String repId) {
        try {
            // Every exception is caught, so null stands for an unknown or null id, a non-folder
            // object or a session that was never created.
            return (Folder) session.getObject(repId);
        } catch (Exception ex) {
            return null;
        }
    }
}
