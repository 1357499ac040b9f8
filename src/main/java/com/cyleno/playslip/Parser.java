/*
 * Reads a user-defined playslip definition from an XML file into a PlayslipConfig. parse runs a
 * validating DOM parse and then fills the config in a fixed order: the description creates the
 * object, then the ticket config, panel shapes, placements on the sheet and optional properties
 * are added to it. Every coordinate and size comes from an integer attribute in thousandths of a
 * unit, and SAX errors and bad numeric values leave parse as an IOException.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.core.impl.LotteryLoader;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;
import com.cyleno.ui.ticketpanel.TicketPanelParser;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.xml.EntityCatalog;
import org.openide.xml.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * User defined playslip configuration parser from XML files.
 *
 */
public class Parser {
    private static final String ATTR_ROOT_VERSION = "version";
    private static final String ATTR_MEASUREMENT_UNITS = "units";

    private static final String TAG_INFO_NAME = "name";
    private static final String TAG_INFO_AUTHOR = "author";
    private static final String TAG_INFO_COUNTRY = "country";

    private static final String ATTR_POOL = "pool";

    private static final String TAG_TICKET = "ticket";
    private static final String TAG_PLAYSLIP = "playslip";
    private static final String TAG_PROPERTIES = "properties";

    private static final String TAG_PANEL = "panel";
    private static final String TAG_MAIN = "main";
    private static final String TAG_BONUS = "bonus";
    private static final String TAG_BOX = "box";

    private static final String TAG_PLAYSLIP_NUMBER = "playslip-number";

    private static final String ATTR_MARKER_SHAPE = "marker-shape";
    private static final String ATTR_MARKER_COLOR = "marker-color";
    private static final String ATTR_ORIENTATION = "orientation";

    /**
     * Both flags passed to XMLUtil.parse are true, so the document is validated and namespace
     * aware, with entities resolved through the default catalog; the error handler turns even
     * warnings into failures. parseDescription must run first because it creates the
     * PlayslipConfig that every later step fills.
     */
    public PlayslipConfig parse(FileObject playslipDefinitionFile) throws IOException {
        InputSource input = new InputSource(new BufferedInputStream(playslipDefinitionFile.getInputStream()));
        MyErrorHandler errHandler = new MyErrorHandler(playslipDefinitionFile.getPath());
        try {
            Document doc = XMLUtil.parse(input, true, true, errHandler, EntityCatalog.getDefault());

            PlayslipConfig playslip = parseDescription(doc);
            // The ticket section is read by LotteryLoader, not by this class.
            TicketConfig tc = LotteryLoader.getDefault().createTicketConfig(doc, TAG_TICKET, false);
            playslip.setTicketConfig(tc);

            parsePanelShape(doc, playslip);
            parseLocations(doc, playslip);
            parseProperties(doc, playslip);
            return playslip;
        } catch (SAXException ex) {
            throw new IOException(ex);
        }
    }

    private PlayslipConfig parseDescription(Document document) throws SAXException {
        Element root = document.getDocumentElement();

        // A missing version attribute reads as an empty string and is rejected like any value
        // other than exactly '1.0'.
        String version = root.getAttribute(ATTR_ROOT_VERSION);
        if (!"1.0".equals(version)) {
            throw new SAXException("Unsupported playslip configuration version number: " + version);
        }

        String units = root.getAttribute(ATTR_MEASUREMENT_UNITS);
        // The comparison is case-sensitive: only 'mm' selects millimetres, and 'MM' or a missing
        // attribute gives false.
        boolean inMillimeters = "mm".compareTo(units) == 0;

        // getElementsByTagName searches all descendants; exactly one name element is expected, but
        // the assert checks that only when assertions are enabled, and otherwise the first match
        // is used.
        NodeList nodes = root.getElementsByTagName(TAG_INFO_NAME);
        assert nodes.getLength() == 1;
        String name = nodes.item(0).getTextContent();

        nodes = root.getElementsByTagName(TAG_INFO_COUNTRY);
        assert nodes.getLength() == 1;
        String country = nodes.item(0).getTextContent();
        // Country names are stored in English and translated for Czech or Slovak locales.
        country = translateCountry(country);

        nodes = root.getElementsByTagName(TAG_INFO_AUTHOR);
        assert nodes.getLength() == 1;
        String author = nodes.item(0).getTextContent();

        return new PlayslipConfig(name, author, country, inMillimeters);
    }

    private void parsePanelShape(Document document, PlayslipConfig playslip) throws SAXException, UnsupportedLotteryException {
        Element root = document.getDocumentElement();

        // main ticket shape
        NodeList nodes = root.getElementsByTagName("main-panel");
        assert nodes.getLength() == 1;
        PanelConfig mainPanel = parsePanelShape((Element)nodes.item(0), true);
        playslip.setMainPanel(mainPanel);

        // bonus tickets shape(s)
        nodes = root.getElementsByTagName("bonus-panel");
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            PanelConfig bonusPanel = parsePanelShape((Element)nodes.item(i), false);
            playslip.addBonusPanel(bonusPanel);
        }
    }

    /**
     * The same element is read twice: TicketPanelParser takes the layout, and its panel-shape
     * child supplies width and height for the panel and box-width and box-height for one number
     * box.
     */
    private PanelConfig parsePanelShape(Element node, boolean isMainPanel) throws SAXException, UnsupportedLotteryException {
        TicketPanelParser panelParser = TicketPanelParser.create();
        TicketPanelConfig panelConfig = panelParser.createPanelConfig(node, isMainPanel);

        NodeList nodes = node.getElementsByTagName("panel-shape");
        assert nodes.getLength() == 1;
        Rectangle2D panelSize = parseDimension((Element)nodes.item(0));
        Rectangle2D boxSize = parseDimension((Element)nodes.item(0), "box-width", "box-height");

        return new PanelConfig(panelConfig, panelSize, boxSize);
    }

    private void parseLocations(Document doc, PlayslipConfig playslip) throws SAXException {
        Element root = doc.getDocumentElement();
        NodeList nodes;

        nodes = root.getElementsByTagName(TAG_PLAYSLIP);
        assert nodes.getLength() == 1;

        Element playslipElement = (Element)nodes.item(0);
        Rectangle2D size = parseDimension(playslipElement);
        playslip.setSize(size);

        String shape  = playslipElement.getAttribute(ATTR_MARKER_SHAPE);
        playslip.setMarkerShape(MarkerShape.fromString(shape));

        String color = playslipElement.getAttribute(ATTR_MARKER_COLOR);
        // Only 'blue', ignoring case, selects blue; any other value, including a missing
        // attribute, gives black.
        if ("blue".compareToIgnoreCase(color) == 0) {
            playslip.setMarkerColor(Color.blue);
        } else {
            playslip.setMarkerColor(Color.black);
        }

        // panel locations
        nodes = playslipElement.getElementsByTagName(TAG_PANEL);
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Element e = (Element)nodes.item(i);
            PanelLocation loc = parsePanelLocation(e);
            playslip.addPanelLocation(loc);
        }

        // box locations
        nodes = playslipElement.getElementsByTagName(TAG_BOX);
        count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Element e = (Element)nodes.item(i);
            Box box = parseBoxLocation(e);
            playslip.addBoxLocation(box);
        }

        // playslip number location
        nodes = playslipElement.getElementsByTagName(TAG_PLAYSLIP_NUMBER);
        assert 1 == nodes.getLength();
        Point2D location = parseLocation((Element)nodes.item(0));
        String orientation = ((Element)nodes.item(0)).getAttribute(ATTR_ORIENTATION);
        // The flag is true only for 'horizontal', ignoring case; any other value, or none, gives
        // false.
        playslip.setPlayslipNumberLocation(location, "horizontal".compareToIgnoreCase(orientation) == 0);
    }

    /**
     * The properties section is optional; only the first such element is read, and its text is
     * loaded in java.util.Properties format, so an element with no text yields an empty Properties
     * object.
     */
    private void parseProperties(Document doc, PlayslipConfig playslip) throws SAXException {
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName(TAG_PROPERTIES);
        if ((null == nodes) || (nodes.getLength() == 0)) {
            return;
        }
        Element propsElement = (Element)nodes.item(0);
        final String strValue = propsElement.getTextContent();
        if (null == strValue) {
            return;
        }
        Properties props = new Properties();
        try {
            props.load(new StringReader(strValue));
        } catch (IOException ex) {
            throw new SAXException(ex);
        }
        playslip.setProperties(props);
    }

    /**
     * Values are integers in thousandths: '12500' gives 12.5. A decimal such as '12.5', or a
     * missing attribute read as the empty string, fails parseInt and is reported with the tag and
     * attribute name, so every numeric attribute is required.
     */
    private double getDoubleAttrValue(Element e, String attrName) throws SAXException {
        String strValue = e.getAttribute(attrName);
        try {
            int num = Integer.parseInt(strValue);
            return num / 1000d;
        } catch (NumberFormatException nfE) {
            throw new SAXException("Cannot parse number from " + e.getTagName() + "::" + attrName + ": " + strValue, nfE);
        }
    }

    private Rectangle2D parseDimension(Element item) throws SAXException {
        return parseDimension(item, "width", "height");
    }

    /**
     * The rectangle starts at the origin; callers that need a position, as parseBoxLocation does,
     * set it afterwards.
     */
    private Rectangle2D parseDimension(Element item, String nameWidth, String nameHeight) throws SAXException {
        double width = getDoubleAttrValue(item, nameWidth);
        double height = getDoubleAttrValue(item, nameHeight);
        return new Rectangle2D.Double(0, 0, width, height);
    }

    private PanelLocation parsePanelLocation(Element e) throws SAXException {
        NodeList nodes;
        nodes = e.getElementsByTagName(TAG_MAIN);
        assert 1 == nodes.getLength();
        Point2D loc = parseLocation((Element)nodes.item(0));

        // A bonus element with a repeated pool id replaces the earlier one, and one without a pool
        // attribute is stored under the empty string.
        Map<String,Point2D> bonusPanels = new HashMap<String, Point2D>(10);

        nodes = e.getElementsByTagName(TAG_BONUS);
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Element bonus = (Element)nodes.item(i);

            String pool = bonus.getAttribute(ATTR_POOL);
            Point2D bonusLoc = parseLocation(bonus);

            bonusPanels.put(pool, bonusLoc);
        }
        return new PanelLocation(loc, bonusPanels);
    }

    /**
     * A box element carries x, y, width and height itself; its text content must not be empty,
     * because the Box constructor rejects empty text.
     */
    private Box parseBoxLocation(Element e) throws SAXException {
        Point2D loc = parseLocation(e);

        Rectangle2D dim = parseDimension(e);
        dim.setRect(loc.getX(), loc.getY(), dim.getWidth(), dim.getHeight());

        String text = e.getTextContent();

        return new Box(text, dim);
    }

    private Point2D parseLocation(Element element) throws SAXException {
        double x = getDoubleAttrValue(element, "x");
        double y = getDoubleAttrValue(element, "y");
        return new Point2D.Double(x, y);
    }

    /**
     * Every callback logs with the file path and rethrows, so warnings abort the parse as well as
     * errors; warnings are logged at FINE, errors at INFO.
     */
    private static class MyErrorHandler implements ErrorHandler {
        private final Logger logger = Logger.getLogger(Parser.class.getName());
        private final String logMessage;

        public MyErrorHandler(String fileName) {
            logMessage = "Parsing: " + fileName;
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            logger.log(Level.FINE, logMessage, exception);
            throw exception;
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            logger.log(Level.INFO, logMessage, exception);
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            logger.log(Level.INFO, logMessage, exception);
            throw exception;
        }
    }

    /**
     * Maps English country names to Czech; names not listed here are left untranslated.
     */
    private static final Map<String,String> en2cs = new HashMap<String, String>(200);
    static {
        en2cs.put("United Kingdom", "Velká Británie");
        en2cs.put("Czech Republic", "Česká Republika");
        en2cs.put("Slovakia", "Slovenská Republika");
        en2cs.put("Australia", "Austrálie");
        en2cs.put("Brazil", "Brazílie");
        en2cs.put("Bulgaria", "Bulharsko");
        en2cs.put("Canada", "Kanada");
        en2cs.put("Croatia", "Chorvatsko");
        en2cs.put("Germany", "Německo");
        en2cs.put("Hungary", "Maďarsko");
        en2cs.put("Poland", "Polsko");
        en2cs.put("Austria", "Rakousko");
        en2cs.put("Romania", "Rumunsko");
        en2cs.put("Ukraine", "Ukrajina");
    }

    /**
     * Uses the default locale at call time; for any language other than cs or sk, or for an
     * unlisted name, the input is returned unchanged, so 'Germany' under cs becomes its Czech name
     * and under en stays 'Germany'.
     */
    private static String translateCountry(String enCountry) {
        Locale loc = Locale.getDefault();
        if (!loc.getLanguage().equals("cs") && !loc.getLanguage().equals("sk")) {
            return enCountry;
        }

        String translated = en2cs.get(enCountry);
        if (null != translated) {
            enCountry = translated;
        }
        return enCountry;
    }
}
