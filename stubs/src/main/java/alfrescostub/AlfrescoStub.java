/*
 * Stand-in for Alfresco, not Alfresco itself: the OpenCMIS InMemory repository served over CMIS 1.0
 * AtomPub by an embedded Jetty, so that BelreVex can be tried and tested on a machine without an
 * Alfresco server. It adds what Alfresco does and the uploader relies on: a versionable
 * cmis:document, the aspect P:cm:titled (a cmis:policy subtype with the string property cm:title),
 * the aspect extension of the Alfresco OpenCMIS extension (setAspects on updateProperties, aspects on
 * every object read back), and the folders of a site, /Sites/<site>/documentLibrary/Clients, made at
 * start in a fixed order so that their ids are fixed.
 *
 * Start: java -jar stubs/target/alfresco-stub.jar config/belrevex.properties
 * Host, port and path come from alfresco.cmisURL; the repository id, user, password and site from
 * alfresco.repositoryID, alfresco.username, alfresco.password and alfresco.nom.site.
 */
package alfrescostub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.CmisExtensionElement;
import org.apache.chemistry.opencmis.commons.data.ExtensionsData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.definitions.MutableDocumentTypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.MutablePolicyTypeDefinition;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.commons.enums.CmisVersion;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;
import org.apache.chemistry.opencmis.commons.enums.Updatability;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.CmisExtensionElementImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.CmisService;
import org.apache.chemistry.opencmis.commons.spi.Holder;
import org.apache.chemistry.opencmis.inmemory.ConfigConstants;
import org.apache.chemistry.opencmis.inmemory.DummyCallContext;
import org.apache.chemistry.opencmis.inmemory.server.InMemoryServiceFactoryImpl;
import org.apache.chemistry.opencmis.inmemory.types.PropertyCreationHelper;
import org.apache.chemistry.opencmis.server.impl.CmisRepositoryContextListener;
import org.apache.chemistry.opencmis.server.impl.atompub.CmisAtomPubServlet;
import org.apache.chemistry.opencmis.server.shared.AbstractCmisHttpServlet;
import org.apache.chemistry.opencmis.server.shared.BasicAuthCallContextHandler;
import org.apache.chemistry.opencmis.server.support.TypeDefinitionFactory;
import org.apache.chemistry.opencmis.server.support.TypeManager;
import org.apache.chemistry.opencmis.server.support.wrapper.AbstractCmisServiceWrapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class AlfrescoStub extends InMemoryServiceFactoryImpl {

    private static final String ALFRESCO_NS = "http://www.alfresco.org";

    /** Aspects applied to each object id, and the aspect properties as the client sent them. */
    private final Map<String, Set<String>> appliedAspects = new ConcurrentHashMap<>();
    /**
     * Kept only in this process's memory, so they are lost when it stops, whereas Alfresco keeps
     * aspects with the stored node.
     */
    private final Map<String, Map<String, CmisExtensionElement>> aspectProperties = new ConcurrentHashMap<>();

    private String user;
    private String password;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: java -jar stubs/target/alfresco-stub.jar <belrevex.properties>");
            System.exit(1);
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            config.load(in);
        }
        Map<String, String> parameters = new HashMap<>();
        for (String key : config.stringPropertyNames()) {
            parameters.put(key, config.getProperty(key));
        }
        parameters.put(ConfigConstants.REPOSITORY_ID, config.getProperty("alfresco.repositoryID"));
        AlfrescoStub factory = new AlfrescoStub();
        factory.init(parameters);

        URL url = new URL(config.getProperty("alfresco.cmisURL"));
        ServletContextHandler context = new ServletContextHandler();
        context.setAttribute(CmisRepositoryContextListener.SERVICES_FACTORY, factory);
        ServletHolder atomPub = new ServletHolder(new CmisAtomPubServlet());
        atomPub.setInitParameter(AbstractCmisHttpServlet.PARAM_CALL_CONTEXT_HANDLER,
                BasicAuthCallContextHandler.class.getName());
        atomPub.setInitParameter(AbstractCmisHttpServlet.PARAM_CMIS_VERSION, CmisVersion.CMIS_1_0.value());
        context.addServlet(atomPub, url.getPath() + "/*");

        Server server = new Server(new InetSocketAddress(url.getHost(), url.getPort()));
        server.setHandler(context);
        server.start();
        System.out.println("Alfresco stand-in ready at " + url);
        server.join();
    }

    @Override
    public void init(Map<String, String> parameters) {
        super.init(parameters);
        user = parameters.get("alfresco.username");
        password = parameters.get("alfresco.password");
        String repositoryId = parameters.get(ConfigConstants.REPOSITORY_ID);

        TypeManager types = getStoreManger().getTypeManager(repositoryId);
        ((MutableDocumentTypeDefinition) types.getTypeById(BaseTypeId.CMIS_DOCUMENT.value()).getTypeDefinition())
                .setIsVersionable(true);
        MutablePolicyTypeDefinition titled = TypeDefinitionFactory.newInstance()
                .createPolicyTypeDefinition(CmisVersion.CMIS_1_0, BaseTypeId.CMIS_POLICY.value());
        titled.setId("P:cm:titled");
        titled.setLocalName("titled");
        titled.setQueryName("cm:titled");
        titled.setDisplayName("Titled");
        titled.addPropertyDefinition(PropertyCreationHelper.createStringDefinition("cm:title", "Title",
                Updatability.READWRITE));
        types.addTypeDefinition(titled, true);

        CmisService service = super.getService(new DummyCallContext(user));
        String folderId = service.getRepositoryInfo(repositoryId, null).getRootFolderId();
        String path = "";
        for (String name : new String[] { "Sites", parameters.get("alfresco.nom.site"), "documentLibrary", "Clients" }) {
            PropertiesImpl properties = new PropertiesImpl();
            properties.addProperty(new PropertyIdImpl(PropertyIds.OBJECT_TYPE_ID, BaseTypeId.CMIS_FOLDER.value()));
            properties.addProperty(new PropertyStringImpl(PropertyIds.NAME, name));
            folderId = service.createFolder(repositoryId, properties, folderId, null, null, null, null);
            path += "/" + name;
            System.out.println("Dossier " + path + " : " + folderId);
        }
    }

    @Override
    public CmisService getService(CallContext context) {
        // One user and password from the settings are accepted; Alfresco checks against its own
        // user accounts.
        if (!user.equals(context.getUsername()) || !password.equals(context.getPassword())) {
            throw new CmisPermissionDeniedException("Unknown user or wrong password.");
        }
        return new AspectService(super.getService(context));
    }

    /** Stores the aspects and aspect properties sent with updateProperties, and shows them on objects read. */
    private class AspectService extends AbstractCmisServiceWrapper {

        AspectService(CmisService service) {
            super(service);
        }

        @Override
        public void updateProperties(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
                org.apache.chemistry.opencmis.commons.data.Properties properties, ExtensionsData extension) {
            super.updateProperties(repositoryId, objectId, changeToken, properties, extension);
            String id = objectId.getValue();
            for (CmisExtensionElement setAspects : properties.getExtensions() == null ? List.<CmisExtensionElement>of()
                    : properties.getExtensions()) {
                if (!ALFRESCO_NS.equals(setAspects.getNamespace()) || !"setAspects".equals(setAspects.getName())) {
                    continue;
                }
                // Only aspectsToAdd and properties are handled; aspectsToRemove children are
                // skipped, so an added aspect is never taken off here, while Alfresco removes it.
                for (CmisExtensionElement change : setAspects.getChildren()) {
                    if ("aspectsToAdd".equals(change.getName())) {
                        appliedAspects.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(change.getValue());
                    } else if ("properties".equals(change.getName())) {
                        for (CmisExtensionElement property : change.getChildren()) {
                            aspectProperties.computeIfAbsent(id, k -> new ConcurrentHashMap<>())
                                    .put(property.getAttributes().get("propertyDefinitionId"), property);
                        }
                    }
                }
            }
        }

        @Override
        public ObjectData getObject(String repositoryId, String objectId, String filter,
                Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
                Boolean includePolicyIds, Boolean includeAcl, ExtensionsData extension) {
            return withAspects(super.getObject(repositoryId, objectId, filter, includeAllowableActions,
                    includeRelationships, renditionFilter, includePolicyIds, includeAcl, extension));
        }

        @Override
        public ObjectData getObjectByPath(String repositoryId, String path, String filter,
                Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
                Boolean includePolicyIds, Boolean includeAcl, ExtensionsData extension) {
            return withAspects(super.getObjectByPath(repositoryId, path, filter, includeAllowableActions,
                    includeRelationships, renditionFilter, includePolicyIds, includeAcl, extension));
        }

        /**
         * Only getObject and getObjectByPath attach this extension; children listings and queries
         * come back without aspects, while Alfresco sends them there too.
         */
        private ObjectData withAspects(ObjectData object) {
            List<CmisExtensionElement> aspects = new ArrayList<>();
            for (String aspect : appliedAspects.getOrDefault(object.getId(), Set.of())) {
                aspects.add(new CmisExtensionElementImpl(ALFRESCO_NS, "appliedAspects", null, aspect));
            }
            aspects.add(new CmisExtensionElementImpl(ALFRESCO_NS, "properties", null,
                    new ArrayList<>(aspectProperties.getOrDefault(object.getId(), Map.of()).values())));
            object.getProperties().setExtensions(List.of(new CmisExtensionElementImpl(ALFRESCO_NS, "aspects", null, aspects)));
            return object;
        }
    }
}
