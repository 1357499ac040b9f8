/*
 * Holds a playslip layout and writes it out as an XML document. The layout covers identity, units,
 * the ticket's number ranges, panel shapes, panel and box positions, marker style, the
 * playslip-number position and free-form printing properties. Setters and add methods fill the
 * state; toXML then reads all of it in a fixed order and hands the panel, location and box blocks
 * to their own toXML methods. Size and playslip-number position are cloned on the way in and out,
 * while the panel and box lists are handed out as they are. isCompatibleWith compares the stored
 * ticket shape with another TicketConfig.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.xml.XMLUtil;

public class PlayslipConfig {

    private String name;
    private String author;
    private String country;
    private boolean inMillimeters;
    private TicketConfig ticketConfig;
    private PanelConfig mainPanel;
    /**
     * Bonus panels keyed by the pool id of each panel's shape, so there is at most one panel per
     * pool.
     */
    private final Map< String, PanelConfig > bonusPanels = new HashMap< String, PanelConfig >( 10 );
    private final List< PanelLocation > panelLocations = new ArrayList< PanelLocation >( 20 );
    private final List< Box > boxes = new ArrayList< Box >( 50 );
    /**
     * Final and changed in place with setFrame by both setMainPanel and setDefaultBoxDimension, so
     * whichever of the two runs last decides the default box size.
     */
    private final Rectangle2D defaultBoxSize = new Rectangle2D.Double();
    /**
     * Only the width and height of this rectangle are written to XML.
     */
    private Rectangle2D size = new Rectangle2D.Double();
    private MarkerShape markerShape = MarkerShape.Circle;
    private Color markerColor = Color.black;
    private boolean horizontalPlayslipNumber = true;
    private Point2D playslipNumberLocation = new Point2D.Double();
    /**
     * Written to XML only when it is non-null and non-empty.
     */
    private Properties properties = new Properties();
    /**
     * Line separator used throughout the generated XML; the static block falls back to "\n" when
     * the system property is absent or empty.
     */
    static final String newLine;

    static {
        String nl = System.getProperty( "line.separator" );
        if ( null == nl || nl.isEmpty() )
            nl = "\n";

        newLine = nl;
    }

    /**
     * Builds a config for the current lottery, using its display name and country, the user.name
     * system property as author, millimetre units and the lottery's ticket config.
     */
    public PlayslipConfig() {
        this( Lottery.getCurrent().getDisplayName(),
                System.getProperty( "user.name" ),
                Lottery.getCurrent().getDescription().getCountry(), true );

        this.setTicketConfig( Lottery.getCurrent().getTicketConfig() );
    }

    public PlayslipConfig( String name, String author, String country, boolean inMillimeters ) {
        this.name = name;
        this.author = author;
        this.country = country;
        this.inMillimeters = inMillimeters;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCountry() {
        return this.country;
    }

    public String getName() {
        return this.name;
    }

    public boolean isInMillimeters() {
        return this.inMillimeters;
    }

    public void setAuthor( String author ) {
        this.author = author;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public void setInMillimeters( boolean inMillimeters ) {
        this.inMillimeters = inMillimeters;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public TicketConfig getTicketConfig() {
        return this.ticketConfig;
    }

    public PanelConfig getMainPanelConfig() {
        return this.mainPanel;
    }

    /**
     * Returns null when no bonus panel was added for that pool id.
     */
    public PanelConfig getBonusPanelConfig( String poolId ) {
        return this.bonusPanels.get( poolId );
    }

    /**
     * Returns a copy, so callers can't change the stored size through it.
     */
    public Rectangle2D getPlayslipDimension() {
        return ( Rectangle2D ) this.size.clone();
    }

    public MarkerShape getMarkerShape() {
        return this.markerShape;
    }

    public Color getMarkerColor() {
        return this.markerColor;
    }

    public Point2D getPlayslipNumberLocation() {
        return ( Point2D ) this.playslipNumberLocation.clone();
    }

    public boolean isPlayslipNumberHorizontal() {
        return this.horizontalPlayslipNumber;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it and by addPanelLocation
     * or clearPanelLocations are seen on both sides; getBoxes behaves the same way.
     */
    public List< ? extends PanelLocation > getPanels() {
        return this.panelLocations;
    }

    public int getPanelCount() {
        return this.panelLocations.size();
    }

    public List< ? extends Box > getBoxes() {
        return this.boxes;
    }

    public void setTicketConfig( final TicketConfig tc ) {
        this.ticketConfig = tc;
    }

    /**
     * Also copies the panel's box dimension into the default box size, replacing any value set
     * earlier with setDefaultBoxDimension.
     */
    public void setMainPanel( final PanelConfig _mainPanel ) {
        this.mainPanel = _mainPanel;
        this.defaultBoxSize.setFrame( _mainPanel.getBoxDimension() );
    }

    /**
     * Keyed by the panel's pool id, so adding a second panel for the same pool replaces the first.
     */
    public void addBonusPanel( final PanelConfig _bonusPanel ) {
        this.bonusPanels.put( _bonusPanel.getShape().getPoolId(), _bonusPanel );
    }

    /**
     * Stores a copy, so later changes to the caller's rectangle don't reach this config.
     */
    public void setSize( final Rectangle2D _size ) {
        this.size = ( Rectangle2D ) _size.clone();
    }

    public void setMarkerShape( final MarkerShape _marker ) {
        this.markerShape = _marker;
    }

    public void setMarkerColor( final Color _color ) {
        this.markerColor = _color;
    }

    public void addPanelLocation( final PanelLocation _panel ) {
        this.panelLocations.add( _panel );
    }

    public void addBoxLocation( final Box _box ) {
        this.boxes.add( _box );
    }

    public void setPlayslipNumberLocation( Point2D _playslipNumber, boolean _horizontal ) {
        this.playslipNumberLocation = ( Point2D ) _playslipNumber.clone();
        this.horizontalPlayslipNumber = _horizontal;
    }

    void setProperties( Properties props ) {
        this.properties = props;
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * True only when main-pool mode, main count, main range and bonus count match, and each bonus
     * index also matches in range and pool id. Bonus counts are compared before the loop, so every
     * index i is valid on both sides. A ticket config must be set first.
     */
    boolean isCompatibleWith( TicketConfig betConfig ) {
        if ( this.ticketConfig.isSingleMainPool() != betConfig.isSingleMainPool() )
            return false;

        if ( this.ticketConfig.getMainNumberCount() != betConfig.getMainNumberCount() )
            return false;

        if ( this.ticketConfig.getMinNumber() != betConfig.getMinNumber() )
            return false;

        if ( this.ticketConfig.getMaxNumber() != betConfig.getMaxNumber() )
            return false;

        if ( this.ticketConfig.getBonusNumberCount() != betConfig.getBonusNumberCount() )
            return false;

        for ( int i = 0; i < betConfig.getBonusNumberCount(); i++ ) {
            if ( this.ticketConfig.getMinBonus( i ) != betConfig.getMinBonus( i ) )
                return false;

            if ( this.ticketConfig.getMaxBonus( i ) != betConfig.getMaxBonus( i ) )
                return false;

            if ( ! this.ticketConfig.getBonusNumberPoolId( i ).equals( betConfig.getBonusNumberPoolId( i ) ) )
                return false;
        }

        return true;
    }

    /**
     * Sections are written in this order: name, author, country, ticket ranges, main panel, bonus
     * panels, playslip geometry, properties. A ticket config and a main panel must be set first,
     * or this throws NullPointerException. Text values are escaped with XMLUtil, whose methods can
     * throw CharConversionException.
     */
    public String toXML() throws CharConversionException {
        StringBuilder res = new StringBuilder();
        res.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        res.append( newLine );
        res.append( "<!DOCTYPE playslip-configuration PUBLIC \"-//CyleNo//Playslip Configuration 1.1//EN\" \"http://www.slip-format.example/dtds/playslip-configuration-1-1.dtd\">" );
        res.append( newLine );
        res.append( newLine );
        res.append( newLine );
        res.append( "<playslip-configuration " );
        res.append( "version=\"1.0" );
        res.append( "\" " );
        res.append( "units=\"" );
        res.append( this.isInMillimeters() ? "mm" : "inch" );
        res.append( "\">" );
        res.append( newLine );
        res.append( newLine );
        res.append( "  <name>" );
        res.append( XMLUtil.toElementContent( this.getName() ) );
        res.append( "</name>" );
        res.append( newLine );
        res.append( newLine );
        res.append( "  <author>" );
        res.append( XMLUtil.toElementContent( this.getAuthor() ) );
        res.append( "</author>" );
        res.append( newLine );
        res.append( newLine );
        res.append( "  <country>" );
        res.append( XMLUtil.toElementContent( this.getCountry() ) );
        res.append( "</country>" );
        res.append( newLine );
        res.append( newLine );

        // Calls the private TicketConfig overload below, not this method.
        res.append( this.toXML( this.getTicketConfig() ) );

        res.append( this.getMainPanelConfig().toXML( this.getTicketConfig() ) );
        // HashMap order is unspecified, so pool ids are sorted to keep the output stable: bonus
        // panels for pools "B" and "A" are always written as A, then B.
        List< String > pools = new ArrayList< String >( this.bonusPanels.keySet() );
        Collections.sort( pools );
        for ( String poolId: pools )
            res.append( this.bonusPanels.get( poolId ).toXML( this.getTicketConfig() ) );

        res.append( "  <playslip " );
        res.append( "width=\"" );
        // Dimensions are written through toInteger, so a width of 215.9 is written as 215900.
        res.append( toInteger( this.getPlayslipDimension().getWidth() ) );
        res.append( "\" " );
        res.append( "height=\"" );
        res.append( toInteger( this.getPlayslipDimension().getHeight() ) );
        res.append( "\" " );
        res.append( "marker-shape=\"" );
        res.append( this.getMarkerShape().id() );
        res.append( "\" " );
        res.append( "marker-color=\"" );
        // Only two values are written: exactly black gives "black", and any other colour gives
        // "blue".
        res.append( this.getMarkerColor().getRGB() == Color.black.getRGB() ? "black" : "blue" );
        res.append( "\" >" );
        res.append( newLine );
        res.append( newLine );
        // Panel locations, then boxes, are written in the order they were added.
        for ( final PanelLocation panel: this.panelLocations )
            res.append( panel.toXML() );
        for ( final Box box: this.boxes )
            res.append( box.toXML() );
        res.append( "    <playslip-number " );
        res.append( "x=\"" );
        res.append( toInteger( this.playslipNumberLocation.getX() ) );
        res.append( "\" " );
        res.append( "y=\"" );
        res.append( toInteger( this.playslipNumberLocation.getY() ) );
        res.append( "\" " );
        res.append( "orientation=\"" );
        res.append( this.isPlayslipNumberHorizontal() ? "horizontal" : "vertical" );
        res.append( "\" " );
        res.append( "/>" );
        res.append( newLine );
        res.append( "  </playslip>" );
        res.append( newLine );

        // The properties are written in Properties.store text format and escaped as element
        // content; if storing fails, the error is logged and whatever text was produced is still
        // written.
        if ( null != this.properties && ! this.properties.isEmpty() ) {
            res.append( "  <properties>" );
            res.append( newLine );
            StringWriter sw = new StringWriter();
            try {
                this.properties.store( sw, null );
            } catch ( IOException ex ) {
                Logger.getLogger( PlayslipConfig.class.getName() ).log( Level.INFO, "Error while storing custom printing properties.", ex );
            }
            res.append( XMLUtil.toElementContent( sw.toString() ) );
            res.append( "  </properties>" );
            res.append( newLine );
        }

        res.append( "</playslip-configuration>" );

        return res.toString();
    }

    /**
     * Writes the ticket element with the main and bonus counts, the main range, and one
     * bonus-range per bonus pool in index order; each bonus range is looked up by pool id, and its
     * label is escaped as an attribute value.
     */
    private String toXML( TicketConfig config ) throws CharConversionException {
        StringBuilder res = new StringBuilder();
        res.append( "  <ticket " );
        res.append( "main-count=\"" );
        res.append( config.getMainNumberCount() );
        res.append( "\" " );
        res.append( "bonus-count=\"" );
        res.append( config.getBonusNumberCount() );
        res.append( "\" " );
        res.append( ">" );
        res.append( newLine );
        res.append( "    <ranges>" );
        res.append( newLine );
        res.append( "      <main-range " );
        res.append( "min=\"" );
        res.append( config.getMinNumber() );
        res.append( "\" " );
        res.append( "max=\"" );
        res.append( config.getMaxNumber() );
        res.append( "\" " );
        res.append( "single-pool=\"" );
        res.append( config.isSingleMainPool() ? "true" : "false" );
        res.append( "\" " );
        res.append( "/>" );
        res.append( newLine );
        res.append( newLine );
        for ( int i = 0; i < config.getBonusNumberCount(); i++ ) {
            final String poolId = config.getBonusNumberPoolId( i );
            res.append( "      <bonus-range " );
            res.append( "min=\"" );
            res.append( config.getMinBonus( poolId ) );
            res.append( "\" " );
            res.append( "max=\"" );
            res.append( config.getMaxBonus( poolId ) );
            res.append( "\" " );
            res.append( "pool=\"" );
            res.append( poolId );
            res.append( "\" " );
            res.append( "label=\"" );
            res.append( XMLUtil.toAttributeValue( config.getBonusPoolLabel( poolId ) ) );
            res.append( "\" " );
            res.append( "/>" );
            res.append( newLine );
            res.append( newLine );
        }
        res.append( "    </ranges>" );
        res.append( newLine );
        res.append( "  </ticket>" );
        res.append( newLine );
        res.append( newLine );
        return res.toString();
    }

    // Dimensions are written as thousandths of a unit.
    static int toInteger( double num ) {
        // Rounded to the nearest thousandth: 2.3 gives 2300 and 12.3456 gives 12346. Values above
        // about 2147483.647 overflow int.
        return ( int ) Math.round( num * 1000 );
    }

    public void clearBoxes() {
        this.boxes.clear();
    }

    public void clearBonusPanels() {
        this.bonusPanels.clear();
    }

    public void clearPanelLocations() {
        this.panelLocations.clear();
    }

    /**
     * Returns a copy of the default box rectangle.
     */
    public Rectangle2D getDefaultBoxDimension() {
        return ( Rectangle2D ) this.defaultBoxSize.clone();
    }

    /**
     * Places the default box at 0,0; a later setMainPanel overwrites it.
     */
    public void setDefaultBoxDimension( double width, double height ) {
        this.defaultBoxSize.setFrame( 0, 0, width, height );
    }
}
