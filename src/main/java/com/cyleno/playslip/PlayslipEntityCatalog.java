package com.cyleno.playslip;

import java.net.URL;

import org.openide.util.lookup.ServiceProvider;
import org.openide.xml.EntityCatalog;
import org.xml.sax.InputSource;

/**
 * Resolves the public id of playslip files to the DTD bundled with this module, so that
 * playslip files are validated without a network.
 */
@ServiceProvider(service = EntityCatalog.class)
public final class PlayslipEntityCatalog extends EntityCatalog {

    static final String PUBLIC_ID = "-//CyleNo//Playslip Configuration 1.1//EN";

    @Override
    public InputSource resolveEntity(String publicID, String systemID) {
        if (!PUBLIC_ID.equals(publicID)) {
            // Returning null leaves other ids to the parser's default resolution.
            return null;
        }
        // Both lookups are relative to this class's package.
        URL dtd = PlayslipEntityCatalog.class.getResource("playslip-configuration-1-1.dtd");
        InputSource source = new InputSource(PlayslipEntityCatalog.class.getResourceAsStream("playslip-configuration-1-1.dtd"));
        // The system id lets relative references inside the DTD resolve against the bundled file.
        source.setSystemId(dtd.toExternalForm());
        return source;
    }
}
