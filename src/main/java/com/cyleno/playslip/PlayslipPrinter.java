/*
 * Prints the current ticket package onto preprinted lottery playslips by filling in their number
 * boxes. It implements both Printable and Pageable, so a PrinterJob asks it for the page count and
 * format and then calls print once per page. The constructor takes a snapshot of the print options
 * and builds one map from (number, pool id) to a box rectangle placed relative to its panel's
 * origin. For each page, print sets up the playslip's units, margins and rotation, then draws
 * every playslip on the page: its extra boxes, its panels, the output of any custom printers and a
 * ticket-range label. Tickets from..to are split into slips of ticketsPerPlayslip panels, with
 * playslipPerPage slips to a page, and a single TicketBuffer is refilled for each ticket read.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.playslip.api.CustomPlayslipPrinter;
import com.cyleno.playslip.api.PlayslipPrinterFactory;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Serves as its own Printable for every page, and keeps no state between pages apart from the
 * reused ticket buffer.
 */
public class PlayslipPrinter implements Printable, Pageable {
    private final PrinterJob                      printJob;
    private final TaskController                  controller;
    private final TicketPackage                   pkg;
    private final PlayslipConfig                  playslip;
    /**
     * Inclusive range of ticket indexes in the package; the page count uses to-from+1 and the
     * panel loop stops once the index passes to.
     */
    private final long                            from, to;
    /**
     * Applied after the unit transform, so these offsets are in playslip units (millimetres or
     * inches), not in points.
     */
    private final double                          marginCorrectionX, marginCorrectionY;
    private final boolean                         testOnly;
    /**
     * A single buffer that readTicketAt overwrites for each ticket before that ticket is drawn.
     */
    private final TicketBuffer                    ticket;
    private final Font                            pageNumberFont;
    private final boolean                         printPageNumbers, portraitOrientation;
    private final ArrayList<Box>                  extras;
    private final ArrayList<PanelLocation>        panelLocations;
    /**
     * Box rectangles relative to the panel's main or bonus origin; drawPanel and drawTestPanel add
     * the panel location to them.
     */
    private final Map<Key, Rectangle2D>           numberBoxes      = new HashMap<>();
    private final int                             ticketsPerPlayslip;
    private final int                             playslipPerPage;
    /**
     * Absolute offset of each slip on the page, indexed by slip position; print reads entries 0 to
     * playslipPerPage-1.
     */
    private final double[]                        playslipCoordsX;
    private final double[]                        playslipCoordsY;
    private final Rectangle2D                     playslipDimensions;
    /**
     * Marks and test numbers fill 70% of a box, which leaves a 15% inset on each side.
     */
    private static final double                   BOX_MARKER_SHRINK_FACTOR = .7d;
    /**
     * Thin outline stroke (0.05 playslip units) for slip frames, extra boxes in test mode and test
     * number boxes.
     */
    private static final Stroke                   rectangleStroke          = new BasicStroke( .05f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
    private final ArrayList<CustomPlayslipPrinter> customPrinters          = new ArrayList<>( 3 );

    private PlayslipPrinter( PrintOptionsImpl options, PrinterJob job, TaskController controller ) {
        printJob  = job;
        this.controller = controller;
        pkg       = TicketPackage.getCurrent();
        assert null!=pkg;
        playslip  = options.getPlayslip();
        from      = options.getFrom();
        to        = options.getTo();
        marginCorrectionX    = options.getPrintMarginLeft();
        marginCorrectionY    = options.getPrintMarginTop();
        // Capped by the playslip's panel count, so no more tickets are placed on a slip than it
        // declares panels for.
        ticketsPerPlayslip = Math.min( options.getTicketsPerPlayslip(), playslip.getPanelCount() );
        ticket    = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        testOnly  = options.isTestOnly();
        printPageNumbers = options.isPageNumbers();
        portraitOrientation = options.isPortraitOrientation();
        extras = new ArrayList<>( options.getOptions() );
        panelLocations = new ArrayList<>( playslip.getPanels() );
        playslipPerPage = options.getPlayslipsPerPage();
        playslipCoordsX = options.getPlayslipLocationX();
        playslipCoordsY = options.getPlayslipLocationY();
        playslipDimensions = options.getPlayslipDimensions();

        // Setup: page number font
        Font f = new Font( "Arial", Font.PLAIN, 3 );
        // The size-3 font is read in whatever user units are active; in inch mode it is scaled by
        // 1/25.4 so the text is about 3 mm tall either way (3/25.4 ≈ 0.118 in).
        if( !playslip.isInMillimeters() ) {
            AffineTransform at = new AffineTransform();
            at.scale( 1/25.4d, 1/25.4d );
            f = f.deriveFont( at );
        }
        pageNumberFont = f;

        // Setup: number box layout
        numberBoxes.putAll( createNumberBoxLayout( playslip ) );
        
        // Setup: custom printers
        for( PlayslipPrinterFactory factory: Lookup.getDefault().lookupAll( PlayslipPrinterFactory.class ) ) {
            // A factory returns null when it has nothing to add for this playslip; only the
            // printers it does return are used.
            CustomPlayslipPrinter p = factory.createPrintable( options.getPlayslip().getProperties(), options );
            if( null!=p ) {
                customPrinters.add( p );
            }
        }
    }

    public static PlayslipPrinter create( PrintOptionsImpl options, PrinterJob job, TaskController controller ) {
        return new PlayslipPrinter( options, job, controller );
    }

    @Override
    public int print( Graphics g, PageFormat pageFormat, int pageIndex ) throws PrinterException {
        // 1. Check parameters
        if( controller.isCancelRequested() ) {
            // A cancel request stops the job as a whole, and NO_SUCH_PAGE tells the print system
            // this page has no content.
            printJob.cancel();
            return Printable.NO_SUCH_PAGE;
        }

        // Test mode prints only the first page, in line with getNumberOfPages returning 1.
        if( pageIndex>0 && testOnly ) {
            return Printable.NO_SUCH_PAGE;
        }

        // 2. Prepare graphic context / set measurement unit
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        Paper p = pageFormat.getPaper();
        // Moves to the imageable origin while still in points; the scale that follows turns every
        // later coordinate, margins included, into playslip units.
        g2d.translate( p.getImageableX(), p.getImageableY() );
        g2d.transform( getMeasurementUnitTransform() );

        g2d.translate( marginCorrectionX, marginCorrectionY );
        
        // For landscape, a slip point (x, y) lands at (y, W − x), where W is the slip width, so
        // the slip's width runs up the page.
        if( !portraitOrientation ) {
            g2d.translate( 0, playslip.getPlayslipDimension().getWidth() );
            g2d.rotate( Math.toRadians( -90d ) );
        }
        
        // 3. Print playslip(s)
        g2d.setColor( playslip.getMarkerColor() );
        for( int playslipIndex=0; playslipIndex<playslipPerPage; playslipIndex++ ) {
            // Removes the previous slip's offset first, so each entry in the coordinate arrays is
            // an absolute position and not a step from the last slip.
            if( playslipIndex>0 ) {
                g2d.translate( -playslipCoordsX[playslipIndex-1], -playslipCoordsY[playslipIndex-1] );
            }
            g2d.translate( playslipCoordsX[playslipIndex], playslipCoordsY[playslipIndex] );
            // A frame is drawn only when several slips share one sheet, to show where each slip
            // lies.
            if( playslipPerPage>1 ) {
                g2d.setStroke( rectangleStroke );
                g2d.draw( playslipDimensions );
            }
            
            // Print extras
            g2d.setStroke( rectangleStroke );
            for( Box box: extras ) {
                if( testOnly ) {
                    g2d.draw( box.getRectangle() );
                } else {
                    drawMark( g2d, box.getRectangle() );
                }
                
                for( CustomPlayslipPrinter cpp: customPrinters ) {
                    cpp.printExtraBox( g2d, box.getText() );
                }
            }
            
            // Print panels
            int panelCount = ticketsPerPlayslip;
            // First ticket of this slip = from + panelCount × (pageIndex × playslipPerPage +
            // playslipIndex); for example from 0, 5 panels, 2 slips a page, page 1, slip 1 gives 0
            // + 5×2 + 5 = 15.
            long ticketIndex = from + panelCount * pageIndex * playslipPerPage + playslipIndex * panelCount;
            boolean somePanelPrinted = false;
            // Test mode draws the numbers of every panel location without regard to
            // ticketsPerPlayslip, and custom printers receive a null ticket with the panel index.
            if( testOnly ) {
                int index=0;
                for( PanelLocation pl: panelLocations ) {
                    drawTestPanel( g2d, pl );
                    for( CustomPlayslipPrinter cpp: customPrinters ) {
                        cpp.printTicketNumbers( g2d, null, index );
                    }
                    index++;
                }
                somePanelPrinted = true;
            } else {
                // Stops at whichever comes first: the slip's panel count, the inclusive end of the
                // range or the end of the package.
                for( int i=0; i<panelCount && ticketIndex<=to && ticketIndex<pkg.getTicketCount(); i++ ) {
                    somePanelPrinted = true;
                    try {
                        // The index is advanced before the read, so a ticket that fails to read is
                        // logged and skipped; its panel stays blank, but the slip still counts as
                        // printed.
                        pkg.readTicketAt( ticketIndex++, ticket );
                        drawPanel( g2d, ticket, panelLocations.get(i) );
                        for( CustomPlayslipPrinter cpp: customPrinters ) {
                            cpp.printTicketNumbers( g2d, ticket, i );
                        }
                    } catch( IOException ioE ) {
                        Logger.getLogger( PlayslipPrinter.class.getName() ).log( Level.WARNING, NbBundle.getMessage( PlayslipPrinter.class, "Err_ReadingPackage" ), ioE );
                    }
                }
            }
            // A slip with no tickets ends the loop, so the later slip positions on this page are
            // left empty.
            if( !somePanelPrinted ) {
                break;
            }
            
            // Print page number i.e. ticket number/index - starting at 1
            String text;
            // The label is 1-based: after the loop ticketIndex is one past the last 0-based index
            // read, which makes it the last ticket's 1-based number; 5 tickets from index 0 give
            // "1-5".
            if( testOnly ) {
                text = NbBundle.getMessage( PlayslipPrinter.class, "Lbl_PAGE_NUMBER" ); //NOI18N
            } else {
                text = String.valueOf( from + panelCount * pageIndex * playslipPerPage + 1 + playslipIndex * panelCount );
                text += "-" + String.valueOf( ticketIndex );
            }
            
            // Custom printers draw after the panels and before the label, in the slip's coordinate
            // system.
            for( CustomPlayslipPrinter cpp: customPrinters ) {
                cpp.print( g2d );
            }
            
            Font oldFont = g2d.getFont();
            g2d.setFont( pageNumberFont );
            if( printPageNumbers || testOnly ) {
                // Vertical labels: in portrait, a rotation by −90° maps the drawString point (−Y,
                // X) back to (X, Y), so the text starts at the configured spot and runs upward;
                // the landscape branch mirrors this with +90° so that it lands at the same spot.
                if( !playslip.isPlayslipNumberHorizontal() ) {
                    if( portraitOrientation ) {
                        g2d.rotate( Math.toRadians( -90d ) );
                        g2d.drawString( text, -(float)playslip.getPlayslipNumberLocation().getY(), (float)playslip.getPlayslipNumberLocation().getX()  );
                        // Each branch undoes its own rotation, so the next slip's translation
                        // works in the unrotated slip frame.
                        g2d.rotate( Math.toRadians(  90d ) );
                    }
                    else {
                        g2d.rotate( Math.toRadians(  90d ) );
                        g2d.drawString( text, (float)playslip.getPlayslipNumberLocation().getY(), -(float)playslip.getPlayslipNumberLocation().getX()  );
                        g2d.rotate( Math.toRadians( -90d ) );
                    }
                }
                else {
                    g2d.drawString( text, (float)playslip.getPlayslipNumberLocation().getX(), (float)playslip.getPlayslipNumberLocation().getY() );
                }
            }
            g2d.setFont( oldFont );
        }

        return Printable.PAGE_EXISTS;
    }

    /**
     * Converts playslip units to points at 72 points per inch: about 2.835 points per millimetre,
     * or 72 points per inch.
     */
    AffineTransform getMeasurementUnitTransform() {
        AffineTransform t = new AffineTransform();
        if( playslip.isInMillimeters() ) {
            t.scale( 72/25.4d, 72/25.4d );
        } else {
            t.scale( 72d, 72d );
        }

        return t;
    }

    @Override
    public int getNumberOfPages() {
        if( testOnly ) {
            // Must agree with print, which returns NO_SUCH_PAGE for every page after the first in
            // test mode.
            return 1;
        }
        // At least 1, which keeps the division below from failing when ticketsPerPlayslip is 0.
        int panelCount = Math.max( ticketsPerPlayslip, 1 );

        // Two rounded-up divisions: tickets to slips, then slips to pages; 23 tickets at 5 per
        // slip make 5 slips, and at 2 slips a page that is 3 pages.
        long pages = (to-from+1)/panelCount;
        if( (to-from+1) % panelCount > 0 ) {
            pages++;
        }
        if( playslipPerPage>1 ) {
            long rest = pages % playslipPerPage;
            pages /= playslipPerPage;
            if( rest > 0 ) {
                pages++;
            }
        }

        // Pageable reports an int, so very large ranges are clamped to Integer.MAX_VALUE.
        if( pages>Integer.MAX_VALUE ) {
            pages = Integer.MAX_VALUE;
        }
        return (int)pages;
    }

    @Override
    public PageFormat getPageFormat( int pageIndex ) throws IndexOutOfBoundsException {
        // Builds the print job's default portrait page with the imageable area set to the full
        // paper; validatePage may shrink it back to what the chosen printer allows. pageIndex is
        // ignored, so every page has the same format.
        PageFormat pageFormat = printJob.defaultPage();
        Paper paper = pageFormat.getPaper();
        paper.setImageableArea( 0, 0, paper.getWidth(), paper.getHeight() );
        pageFormat.setPaper( paper );
        // Always portrait, because landscape playslips are rotated inside print.
        pageFormat.setOrientation( PageFormat.PORTRAIT );
        return printJob.validatePage( pageFormat );
    }

    @Override
    public Printable getPrintable( int pageIndex ) throws IndexOutOfBoundsException {
        // print tells pages apart by pageIndex, so a single instance serves every page.
        return this;
    }
    
    void drawMark( Graphics2D g2d, Rectangle2D rect ) {
        // Every shape is centred inside the box; a marker shape with no matching case draws
        // nothing.
        switch( playslip.getMarkerShape() ) {
            // Filled rectangle at 70% of the box; a 4×3 box at (0,0) gives the frame (0.6, 0.45,
            // 2.8, 2.1).
            case Rectangle:
                Rectangle2D shape = new Rectangle2D.Double();
                shape.setFrame(
                    rect.getX()+(rect.getWidth()-rect.getWidth()*BOX_MARKER_SHRINK_FACTOR)/2,
                    rect.getY()+(rect.getHeight()-rect.getHeight()*BOX_MARKER_SHRINK_FACTOR)/2,
                    rect.getWidth()*BOX_MARKER_SHRINK_FACTOR,
                    rect.getHeight()*BOX_MARKER_SHRINK_FACTOR
                    );
                g2d.fill( shape );
                break;
                
            case Cross: {
                Line2D line = new Line2D.Double();
                // Width 1 in playslip units with round ends; the stroke stays set after return,
                // which is why callers set their own stroke before drawing outlines.
                Stroke checkMarkStroke  = new BasicStroke( 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
                g2d.setStroke( checkMarkStroke );

                double width = rect.getWidth();
                double height = rect.getHeight();
                // The cross spans 70% of the cell from 15% to 85%, centred like the other marks.
                double posX = rect.getX() + width*.15;
                double posY = rect.getY() + height*.15;

                width *= BOX_MARKER_SHRINK_FACTOR;
                height *= BOX_MARKER_SHRINK_FACTOR;

                // Draws both diagonals of the inner 70% square, one from top-left to bottom-right
                // and one from top-right to bottom-left.
                line.setLine( posX, posY, posX+width, posY+height );
                g2d.draw( line );

                line.setLine( posX+width, posY, posX, posY+height );
                g2d.draw( line );
                break;
            }
                
            case Dash: {
                Line2D line = new Line2D.Double();
                Stroke checkMarkStroke  = new BasicStroke( 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
                g2d.setStroke( checkMarkStroke );

                double width = rect.getWidth();
                double height = rect.getHeight();
                // A horizontal stroke at half height, from 10% to 90% of the box width.
                double posX = rect.getX() + width*.1;
                double posY = rect.getY() + height*.5;

                width *= .8;

                line.setLine( posX, posY, posX+width, posY );
                g2d.draw( line );
                break;
            }
                
            // Filled ellipse inscribed in the same inner 70% frame as the rectangle mark.
            case Circle:
                Ellipse2D shape2 = new Ellipse2D.Double();
                shape2.setFrame(
                    rect.getX()+(rect.getWidth()-rect.getWidth()*BOX_MARKER_SHRINK_FACTOR)/2,
                    rect.getY()+(rect.getHeight()-rect.getHeight()*BOX_MARKER_SHRINK_FACTOR)/2,
                    rect.getWidth()*BOX_MARKER_SHRINK_FACTOR,
                    rect.getHeight()*BOX_MARKER_SHRINK_FACTOR
                    );
                g2d.fill( shape2 );
        }
    }
    
    void drawPanel( Graphics2D g2d, TicketNumbers ticket, PanelLocation location ) {
        TicketConfig ticketConfig = playslip.getTicketConfig();
        // Bonus pool ids come from the lottery's own ticket config, while ranges and the
        // separate-pool list come from the playslip's config.
        TicketConfig                  lotteryConfig = Lottery.getCurrent().getTicketConfig();

        Point2D mainPanelLoc = location.getMainPanelLocation();
        Rectangle2D    rect = new Rectangle2D.Double();
        for( int i=0; i<ticket.getMainNumberCount(); i++ ) {
            // Masked positions and numbers outside the playslip's range get no mark.
            if( ticket.isMaskedAt(i) ) {
                continue;
            }
            int num = ticket.getNumberAt(i);
            if( num<ticketConfig.getMinNumber() || num>ticketConfig.getMaxNumber() ) {
                continue;
            }

            // Positions past the playslip's main count fall back to the "main" pool, which is the
            // key that the single-pool layout uses for every main number.
            String pool = i<ticketConfig.getMainNumberCount()?ticketConfig.getMainNumberPoolId( i ):"main";
            //Find index for the key (num | pool) 
            Key k = new Key( num, pool );
            Rectangle2D numberRect = numberBoxes.get( k );
            if( null!=numberRect ) {
                // A single rectangle is reused: it is copied from the layout and then moved by the
                // panel's origin, and the layout map itself is left unchanged.
                rect.setRect( numberBoxes.get( k ) );
                rect.setRect( rect.getX()+mainPanelLoc.getX(), rect.getY()+mainPanelLoc.getY(), rect.getWidth(), rect.getHeight() );
                drawMark( g2d, rect );
            }
        }

        for( int i=0; i<ticket.getBonusNumberCount(); i++ ) {
            int num = ticket.getBonusAt(i);
            String pool = lotteryConfig.getBonusNumberPoolId( i );
            // A bonus number gets a mark only if its pool has its own grid on the playslip, this
            // panel gives that grid a position and the number is within the range for bonus index
            // i.
            if( !ticketConfig.getSeparateBonusPoolIds().contains( pool ) ) {
                continue; // Bonus number not shown - single panel
            }
            Point2D bonusLocation = location.getBonusPanelLocation( pool );
            if( null==bonusLocation ) {
                continue; // Bonus number not shown - no positioning specified
            }
            if( num<ticketConfig.getMinBonus(i) || num>ticketConfig.getMaxBonus(i) ) {
                continue;
            }
            Key k = new Key( num, pool );
            Rectangle2D numberRect = numberBoxes.get( k );
            if( null!=numberRect ) {
                rect.setRect( numberBoxes.get( k ) );
                rect.setRect( rect.getX()+bonusLocation.getX(), rect.getY()+bonusLocation.getY(), rect.getWidth(), rect.getHeight() );
                drawMark( g2d, rect );
            }
        }
    }

    /**
     * Test output: writes every possible number into its box and outlines the box, so the
     * alignment of the layout against a real slip can be checked.
     */
    void drawTestPanel( Graphics2D g2d, PanelLocation location ) {
        TicketConfig ticketConfig = playslip.getTicketConfig();

        Point2D mainPanelLoc = location.getMainPanelLocation();
        Rectangle2D    rect = new Rectangle2D.Double();

        // A single main pool has one grid, so only position 0's pool id is looked up; otherwise
        // each position has its own grid.
        int count = ticketConfig.isSingleMainPool()?1:ticketConfig.getMainNumberCount();
        for( int i=0; i<count; i++ ) {
            String pool = ticketConfig.getMainNumberPoolId(i);

            for( int num = ticketConfig.getMinNumber(); num<=ticketConfig.getMaxNumber(); num++ ) {
                Key k = new Key( num, pool );
                Rectangle2D numberRect = numberBoxes.get( k );
                // Keys that have no box in the layout are skipped, as in drawPanel.
                if( null!=numberRect ) {
                    rect.setRect( numberBoxes.get( k ) );
                    rect.setRect( rect.getX()+mainPanelLoc.getX(), rect.getY()+mainPanelLoc.getY(), rect.getWidth(), rect.getHeight() );
                    drawNumber( g2d, num, rect );
                }
            }
        }

        // Only separate bonus pools that have a position in this panel are drawn, each across its
        // full min..max range.
        for( String pool: ticketConfig.getSeparateBonusPoolIds() ) {
            Point2D bonusLocation = location.getBonusPanelLocation( pool );
            if( null==bonusLocation ) {
                continue;
            }

            for( int num=ticketConfig.getMinBonus(pool); num<=ticketConfig.getMaxBonus(pool); num++ ) {
                Key k = new Key( num, pool );
                Rectangle2D numberRect = numberBoxes.get( k );
                if( null!=numberRect ) {
                    rect.setRect( numberBoxes.get( k ) );
                    rect.setRect( rect.getX()+bonusLocation.getX(), rect.getY()+bonusLocation.getY(), rect.getWidth(), rect.getHeight() );
                    drawNumber( g2d, num, rect );
                }
            }
        }
    }

    void drawNumber( Graphics2D g2d, int num, Rectangle2D rect ) {
        String text = String.valueOf(num);
        Rectangle2D fontRect = g2d.getFontMetrics().getStringBounds( text, g2d );
        // Scales the text so its bounds fill 70% of the box; for example a box 4 wide and text 2
        // wide give scaleX = 4×0.7/2 = 1.4. Zero-sized bounds keep a scale of 1 so there is no
        // division by zero.
        double  scaleX = fontRect.getWidth()==0d?1d:rect.getWidth()*BOX_MARKER_SHRINK_FACTOR/fontRect.getWidth(),
                scaleY = fontRect.getHeight()==0d?1d:rect.getHeight()*BOX_MARKER_SHRINK_FACTOR/fontRect.getHeight(),
                x      = rect.getX()+(1d-BOX_MARKER_SHRINK_FACTOR)*rect.getWidth()/2,
                y      = rect.getY()+rect.getHeight()-(1d-BOX_MARKER_SHRINK_FACTOR)*rect.getWidth(); //Above bottom line
        // The drawString position is divided by the scale, so after scaling the text starts 15% in
        // from the left and its baseline sits 0.3 × box width above the bottom edge.
        g2d.scale( scaleX, scaleY );
        g2d.drawString( text, (float)(x/scaleX), (float)(y/scaleY) );
        g2d.setStroke( rectangleStroke );
        // The scale is undone before the outline is drawn, so the box border keeps the thin stroke
        // width and its real size.
        g2d.scale( 1d/scaleX, 1d/scaleY );
        g2d.draw( rect );
    }

    /**
     * A single main pool gets one grid keyed "main", plus one grid for each separate bonus pool
     * with that pool's own panel config and range; otherwise each main position gets its own grid
     * on the main panel.
     */
    private static Map<Key,Rectangle2D> createNumberBoxLayout( PlayslipConfig playslip ) {
        Map<Key, Rectangle2D> res = new HashMap<>();
        TicketConfig  ticketConfig = playslip.getTicketConfig();

        if( ticketConfig.isSingleMainPool() ) {
            res.putAll( createPanelGrid( playslip.getMainPanelConfig(), ticketConfig.getMinNumber(), ticketConfig.getMaxNumber(), "main" ) ); //NOI18N
            for( String poolId: ticketConfig.getSeparateBonusPoolIds() ) {
                PanelConfig panelConfig = playslip.getBonusPanelConfig( poolId );
                int         minNumber   = ticketConfig.getMinBonus( poolId );
                int         maxNumber   = ticketConfig.getMaxBonus( poolId );
                res.putAll( createPanelGrid( panelConfig, minNumber, maxNumber, poolId ) );
            }
        } else {
            res.putAll( createPickNPanelGrid( playslip.getMainPanelConfig(), ticketConfig ) );
        }

        return res;
    }
    
    /**
     * Box origins are spread so the first box sits at 0 and the last box's far edge meets the
     * panel edge; for example a panel 50 wide with boxes 5 wide in 10 columns gives deltaX = 45/9
     * = 5.
     */
    private static Map<Key, Rectangle2D> createPanelGrid(PanelConfig panelConfig, int minNumber, int maxNumber, String poolId) {
        TicketPanelConfig shape = panelConfig.getShape();
        Map<Key, Rectangle2D> res = new HashMap<>( shape.getRowCount() * shape.getColumnCount() );

        double panelWidth = panelConfig.getDimension().getWidth();
        double panelHeight = panelConfig.getDimension().getHeight();
        double boxWidth = panelConfig.getBoxDimension().getWidth();
        double boxHeight = panelConfig.getBoxDimension().getHeight();

        double deltaX = panelWidth - boxWidth;
        if( shape.getColumnCount() > 1 )
            deltaX /= (shape.getColumnCount() - 1);

        double deltaY = panelHeight - boxHeight;
        if( shape.getRowCount() > 1 )
            deltaY /= (shape.getRowCount() - 1);

        //Grid starting
        int startCol = 0;
        // The corner where the first number sits; the wrap logic below moves away from this
        // corner.
        int startRow = 0;
        switch( shape.getFirstNumPosition() ) {
            case topLeft:
                startCol = 0;
                startRow = 0;
                break;
            case topRight:
                startCol = shape.getColumnCount() - 1;
                startRow = 0;
                break;
            case bottomLeft:
                startCol = 0;
                startRow = shape.getRowCount() - 1;
                break;
            case bottomRight:
                startCol = shape.getColumnCount() - 1;
                startRow = shape.getRowCount() - 1;
                break;
        }

        //Grid numbers
        int col = startCol;
        int row = startRow;

        //Numbers - we start at minNumber
        for( int number = minNumber; number <= maxNumber; number++ ) {

            //Moves in grid - 1 offset (number and slot)
            int offset = shape.getNumberOffset( number );
            // shape.getNumberOffset adds extra slots to skip before a number; every number after
            // the first also takes one step so that consecutive numbers land in consecutive slots.
            if( number > minNumber )
                offset++;

            for( int i = 0; i < offset; i++ ) {
                // Horizontal orderings wrap to the start column and move one row away from the
                // start row (down from the top, up from the bottom); vertical orderings wrap to
                // the start row and move one column away from the start column.
                switch( shape.getNumberOrdering() ) {

                    case leftToRight:
                        col++;
                        if( col >= shape.getColumnCount() ) {
                            col = startCol;
                            if( startRow == 0 )
                                row++;
                            else
                                row--;
                        }
                        break;

                    case rightToLeft:
                        col--;
                        if( col < 0 ) {
                            col = startCol;
                            if( startRow == 0 )
                                row++;
                            else
                                row--;
                        }
                        break;

                    case topToBottom:
                        row++;
                        if( row >= shape.getRowCount() ) {
                            row = startRow;
                            if( startCol == 0 )
                                col++;
                            else
                                col--;
                        }
                        break;

                    case bottomToTop:
                        row--;
                        if( row < 0 ) {
                            row = startRow;
                            if( startCol == 0 )
                                col++;
                            else
                                col--;
                        }
                        break;

                }
            }

            //Creating box
            Key key = new Key( number, poolId );
            // The box is placed at the grid slot times the spacing, relative to the panel origin.
            double x = col * deltaX;
            double y = row * deltaY;
            Rectangle2D rect = new Rectangle2D.Double( x, y, boxWidth, boxHeight );
            res.put( key, rect );
        }
        return res;
    }
    
    /**
     * Lays out one full min..max grid for each main position, with each position's grid following
     * the last on the same panel; if two positions share a pool id, the later grid replaces the
     * earlier one's entries.
     */
    private static Map<Key, Rectangle2D> createPickNPanelGrid(PanelConfig panelConfig, TicketConfig ticketConfig) {
        TicketPanelConfig shape = panelConfig.getShape();
        Map<Key, Rectangle2D> res = new HashMap<>( shape.getRowCount() * shape.getColumnCount() );

        double panelWidth = panelConfig.getDimension().getWidth();
        double panelHeight = panelConfig.getDimension().getHeight();
        double boxWidth = panelConfig.getBoxDimension().getWidth();
        double boxHeight = panelConfig.getBoxDimension().getHeight();

        double deltaX = panelWidth - boxWidth;
        if( shape.getColumnCount() > 1 )
            deltaX /= (shape.getColumnCount() - 1);

        double deltaY = panelHeight - boxHeight;
        if( shape.getRowCount() > 1 )
            deltaY /= (shape.getRowCount() - 1);

        //Grid starting
        int startCol = 0;
        int startRow = 0;

        switch( shape.getFirstNumPosition() ) {
            case topLeft:
                startCol = 0;
                startRow = 0;
                break;
            case topRight:
                startCol = shape.getColumnCount() - 1;
                startRow = 0;
                break;
            case bottomLeft:
                startCol = 0;
                startRow = shape.getRowCount() - 1;
                break;
            case bottomRight:
                startCol = shape.getColumnCount() - 1;
                startRow = shape.getRowCount() - 1;
                break;
        }

        // The original corner is kept, because startRow and startCol move after each position
        // while the wrap direction must stay fixed.
        int firstRow       = startRow;
        int firstCol       = startCol;
        int minNumber      = ticketConfig.getMinNumber();
        int maxNumber      = ticketConfig.getMaxNumber();

        //Same numbers on consecutive grids
        for( int pos = 0; pos < ticketConfig.getMainNumberCount(); pos++ ) {

            //Grid numbers
            int col = startCol;
            // Each position starts from the current start slot, which is moved after each grid
            // below.
            int row = startRow;

            String poolId = ticketConfig.getMainNumberPoolId( pos );

            //Numbers - we start at minNumber
            for( int number = minNumber; number <= maxNumber; number++ ) {

                //Moves in grid - 1 offset (number and slot)
                int offset = shape.getNumberOffset( number );
                // The same offset rule as createPanelGrid: one step for each number after the
                // first, plus any slots the shape says to skip.
                if( number > minNumber )
                    offset++;

                for( int i = 0; i < offset; i++ ) {
                    switch( shape.getNumberOrdering() ) {

                        case leftToRight:
                            col++;
                            if( col >= shape.getColumnCount() ) {
                                col = startCol;

                                if( firstRow == 0 )
                                    row++;
                                else
                                    row--;
                            }
                            break;

                        case rightToLeft:
                            col--;
                            if( col < 0 ) {
                                col = startCol;

                                if( firstRow == 0 )
                                    row++;
                                else
                                    row--;
                            }
                            break;

                        case topToBottom:
                            row++;
                            if( row >= shape.getRowCount() ) {
                                row = startRow;

                                if( firstCol == 0 )
                                    col++;
                                else
                                    col--;
                            }
                            break;

                        case bottomToTop:
                            row--;
                            if( row < 0 ) {
                                row = startRow;

                                if( firstCol == 0 )
                                    col++;
                                else
                                    col--;
                            }
                            break;

                    }
                }

                //Creating box
                Key key = new Key( number, poolId );
                // The box is placed in panel-relative units, just like the single-pool grid.
                double x = col * deltaX;
                double y = row * deltaY;
                Rectangle2D rect = new Rectangle2D.Double( x, y, boxWidth, boxHeight );

                //Insert number in hashmap
                res.put( key, rect );
            }

            //1st pos changes (either first row or col)
            switch( shape.getFirstNumPosition() ) {
                // The next position starts one row or one column past where this grid ended; for
                // example top-left, left to right, 10 columns and numbers 1..49 end at row 4, so
                // the next grid starts at row 5.
                case topLeft:
                    if( shape.getNumberOrdering() == TicketPanelConfig.Ordering.leftToRight )
                        startRow = row + 1;
                    else
                        startCol = col + 1;
                    break;
                case topRight:
                    if( shape.getNumberOrdering() == TicketPanelConfig.Ordering.rightToLeft )
                        startRow = row + 1;
                    else
                        startCol = col - 1;
                    break;
                case bottomLeft:
                    if( shape.getNumberOrdering() == TicketPanelConfig.Ordering.leftToRight )
                        startRow = row - 1;
                    else
                        startCol = col + 1;
                    break;
                case bottomRight:
                    if( shape.getNumberOrdering() == TicketPanelConfig.Ordering.rightToLeft )
                        startRow = row - 1;
                    else
                        startCol = col - 1;
                    break;

            }

        }
        return res;
    }

    /**
     * Map key with value equality on the number and a pool id that may be null, so a lookup with a
     * fresh Key finds the box made for the same number and pool.
     */
    private static class Key {
        private final int    number;
        private final String pool;

        public Key( int number, String pool ) {
            this.number = number;
            this.pool   = pool;
        }

        @Override
        public boolean equals( Object obj ) {
            if( obj==null ) {
                return false;
            }
            if( getClass()!=obj.getClass() ) {
                return false;
            }
            final Key other = (Key)obj;
            if( this.number!=other.number ) {
                return false;
            }
            if( (this.pool==null) ? (other.pool!=null) : !this.pool.equals( other.pool ) ) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds both fields in with multiplier 97; (7, null) gives 97×5+7 = 492, then 97×492 =
            // 47724.
            int hash = 5;
            hash = 97 * hash + this.number;
            hash = 97 * hash + (this.pool!=null?this.pool.hashCode():0);
            return hash;
        }
    }
}
