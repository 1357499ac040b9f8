/*
 * Holds the settings for one print run of a playslip layout: number range, orientation, margins,
 * page numbering, test mode, tickets per playslip and a chosen set of boxes, read through the
 * PrintOptions overrides. The unit choice is read live from the PlayslipConfig. The playslip
 * rectangle is copied once at construction, so later size changes on the config don't reach it.
 * The constructor also lays out several playslips per page when system properties ask for it;
 * otherwise one playslip sits at 0,0.
 */
package com.cyleno.playslip;

import com.cyleno.playslip.api.PrintOptions;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Parameters;

public class PrintOptionsImpl extends PrintOptions {

    private final PlayslipConfig playslip;
    private long from = 0;
    private long to = 0;
    private boolean portraitOrientation = true;
    private double printMarginTop = 0;
    private double printMarginLeft = 0;
    private boolean pageNumbers = true;
    /**
     * Boxes chosen for printing, held in a set, so a box added twice is kept once.
     */
    private final Set< Box > options = new HashSet< Box >( 20 );
    private boolean testOnly = false;
    /**
     * Stays 0 until setTicketsPerPlayslip is called.
     */
    private int ticketsPerPlayslip;

    private int playslipsPerPage = 1;
    private double[] playslipLocationX = new double[1];
    private double[] playslipLocationY = new double[1];
    private final Rectangle2D playslipRect;

    public PrintOptionsImpl( final PlayslipConfig _playslip ) {
        Parameters.notNull( "playslip", _playslip );
        this.playslip = _playslip;

        // Several playslips per page can be configured through system properties,
        // with their coordinates given as ';'-separated lists.
        String perPage = System.getProperty( "print.playslip.per.page", null );
        String coordsX = System.getProperty( "print.playslip.coords.x", null );
        String coordsY = System.getProperty( "print.playslip.coords.y", null );

        // When print.playslip.per.page is set, both coordinate properties must be set too, each
        // with at most that many entries; missing trailing entries stay 0.0. For example,
        // per.page=2, coords.x="10;120" and coords.y="15;15" give X {10.0, 120.0} and Y {15.0,
        // 15.0}.
        if ( null != perPage ) {
            this.playslipsPerPage = Integer.parseInt( perPage );

            String[] split = coordsX.split( ";" );
            this.playslipLocationX = new double[ this.playslipsPerPage ];
            for ( int i = 0; i < split.length; i++ )
                this.playslipLocationX[ i ] = Double.parseDouble( split[ i ] );

            split = coordsY.split( ";" );
            this.playslipLocationY = new double[ this.playslipsPerPage ];
            for ( int i = 0; i < split.length; i++ )
                this.playslipLocationY[ i ] = Double.parseDouble( split[ i ] );
        }

        // getPlayslipDimension returns a copy, so this rectangle stays as it was at construction.
        this.playslipRect = _playslip.getPlayslipDimension();
    }

    public PlayslipConfig getPlayslip() {
        return this.playslip;
    }

    @Override
    public long getFrom() {
        return this.from;
    }

    public void setFrom( long from ) {
        this.from = from;
    }

    @Override
    public boolean isPageNumbers() {
        return this.pageNumbers;
    }

    public void setPageNumbers( boolean pageNumbers ) {
        this.pageNumbers = pageNumbers;
    }

    @Override
    public boolean isPortraitOrientation() {
        return this.portraitOrientation;
    }

    public void setPortraitOrientation( boolean portraitOrientation ) {
        this.portraitOrientation = portraitOrientation;
    }

    @Override
    public double getPrintMarginLeft() {
        return this.printMarginLeft;
    }

    public void setPrintMarginLeft( double printMarginLeft ) {
        this.printMarginLeft = printMarginLeft;
    }

    @Override
    public double getPrintMarginTop() {
        return this.printMarginTop;
    }

    public void setPrintMarginTop( double printMarginTop ) {
        this.printMarginTop = printMarginTop;
    }

    @Override
    public boolean isTestOnly() {
        return this.testOnly;
    }

    public void setTestOnly( boolean testOnly ) {
        this.testOnly = testOnly;
    }

    @Override
    public long getTo() {
        return this.to;
    }

    public void setTo( long to ) {
        this.to = to;
    }

    /**
     * Replaces the whole selection with the given boxes instead of adding to it.
     */
    public void setOptions( Collection< Box > options ) {
        this.options.clear();
        this.options.addAll( options );
    }

    public Collection< ? extends Box > getOptions() {
        return this.options;
    }

    @Override
    public boolean isMillimeterUnits() {
        return this.playslip.isInMillimeters();
    }

    public void setTicketsPerPlayslip( int count ) {
        this.ticketsPerPlayslip = count;
    }

    @Override
    public int getTicketsPerPlayslip() {
        return this.ticketsPerPlayslip;
    }

    public int getPlayslipsPerPage() {
        return playslipsPerPage;
    }

    public void setPlayslipsPerPage( int playslipsPerPage ) {
        this.playslipsPerPage = playslipsPerPage;
    }

    /**
     * Returns the stored array, not a copy; its length is the playslip count read at construction,
     * or 1 by default.
     */
    public double[] getPlayslipLocationX() {
        return playslipLocationX;
    }

    public double[] getPlayslipLocationY() {
        return playslipLocationY;
    }

    public Rectangle2D getPlayslipDimensions() {
        return this.playslipRect;
    }
}
