/*
 * Shows timed on-screen text in one of four modes: 1 scrolls wrapped lines in a panel, 2 slides
 * one line sideways, 3 pages through up to three lines at a spot, and 4 steps one line at a time
 * in a framed box. Factories choose the mode and position, and the first draw lays out the text
 * and fixes startTime and endTime. Later draws render from elapsed time, and isExpired sets bit 2
 * once endTime passes, after which draw paints nothing. panelY and panelWidth are static, derived
 * from screen size and shared by all notices.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class Notice
{
	/**
	 * Bit 1 marks that layout and timing were done; bit 2 marks expiry.
	 */
	private int flags;
	private final int mode;
	private int posX, posY;
	private String path;
	private TextLine[] frames;
	private TextLine image;
	private long startTime, endTime;

	/**
	 * Derived by cinitclone: panelY is the top of the mode 1 panel and panelWidth is the mode 3
	 * wrap width.
	 */
	private static int panelY, panelWidth;

	private boolean isFlagSet( int flag )
	{
		return Util.hasFlag( flag, flags );
	}

	// The flag is always set; the first argument is not used
	private void setFlag( boolean set, int flag )
	{
		flags = Util.setFlag( true, flag, flags );
	}

	private Notice( String str, int mode )
	{
		path = str;
		this.mode = mode;
	}

	private Notice( String str, int mode, int x, int y )
	{
		this( str, mode );
		posX = x;
		posY = y;
	}

	/**
	 * endTime stays 0 until the first draw, so a notice that was never drawn never expires here.
	 */
	public final boolean isExpired()
	{
		boolean b = false;

		if( ( this.endTime > 0L ) && ( this.endTime <= System.currentTimeMillis() ) )
			this.setFlag( b = true, 2 );

		return b;
	}

	public final void draw( Graphics g )
	{
		if( this.isFlagSet( 2 ) )
			return;

		// Layout is deferred to the first draw, so timing starts when the notice is first shown,
		// not when it is created.
		if( !this.isFlagSet( 1 ) )
		{
			this.setFlag( true, 1 );
			this.startTime = System.currentTimeMillis();
			switch( this.mode )
			{
			case 1: // NOTICE
				this.frames = TextLine.wrap( path, Formatter.font, MainCanvas.screenWidth - 10 );
				// 3000 ms per wrapped line; for example, 4 lines last 12000 ms.
				this.endTime = ( startTime + ( frames.length * 3000 ) );
				break;

			case 2: // TEXT
				this.image =  TextLine.create( path, Formatter.font );
				// Example: width 200 and centerX 120 give (320 / 2 + 1) * 65 = 10465 ms.
				this.endTime = ( startTime + ( ( this.image.getWidth() + MainCanvas.centerX ) / 2 + 1 ) * 65 );
				break;

			case 3: // LIST TITLE
				this.frames = TextLine.wrap( path, Formatter.font, Notice.panelWidth );
				this.endTime = ( startTime
						+ ( ( ( ( frames.length / 3 ) + ( ( frames.length % 3 ) > 0 ? 1 : 0 ) ) * 3 ) * 1000 ) );
				break;
			case 4: // MESSAEGE
				this.frames = TextLine.wrap( path, Formatter.font, MainCanvas.screenWidth - 10 - 6 );
				this.endTime = this.startTime + this.frames.length * 2000;
				break;
			}
		}

		switch( this.mode )
		{
		case 1: // NOTICE
			if( this.frames != null )
			{
				final int bg_width = MainCanvas.screenWidth;
				// The panel is at most two lines tall; further lines scroll through it under the
				// clip.
				final int bg_height = Formatter.lineHeight * ( frames.length > 2 ? 2 : frames.length );
				final int curr_x = 0;
				int curr_y = Notice.panelY;

				Painter.fillTranslucentRect( g, -1610612736, curr_x, curr_y, bg_width, bg_height );
				g.setClip( curr_x, curr_y, bg_width, bg_height );

				g.setColor( 0xFFFF00 );
				long currentTime = System.currentTimeMillis() - this.startTime;
				// Scroll up one line every 3 seconds, sliding during the last 600 ms
				int vert_off = ( int ) ( currentTime / 3000 * Formatter.lineHeight );
				// Example: at 5500 ms the base offset is one line, mod is 5, and one sixth of a
				// line is added.
				long mod = ( 3000 - ( currentTime % 3000 ) ) / 100;
				if(mod<6)
				{
					vert_off += (Formatter.lineHeight/6) * (6- mod);
				}

				for( int i = 0; i < frames.length; ++i )
				{
					frames[i].draw( g, curr_x + bg_width / 2, curr_y - vert_off, 17 );
					curr_y += Formatter.lineHeight;
				}
				// Restores the full-screen clip so later drawing is not cut off.
				g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			}
			break;

		case 2: // TEXT
			if( this.image != null )
			{
				final int bg_width = MainCanvas.screenWidth;
				int bg_height = Formatter.lineHeight;
				int y = 10;
				int offX = 0;

				Painter.fillTranslucentRect( g, -1610612736, offX, y, bg_width, bg_height );
				g.setClip( offX, y, bg_width, bg_height );
				g.setColor( 0x00FF00 );

				int currentTime = ( int )( System.currentTimeMillis() - this.startTime );

				// Moves 2 px every 65 ms; after 650 ms the text starts 20 px left of centre.
				offX = ( ( ( currentTime / 65 ) << 1  ) );

				this.image.draw( g, bg_width / 2 - offX, y, 20 );

				g.setClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
			}
			break;

		case 3: // LIST TITLE
			if( this.frames != null )
			{
				int x = posX, y = posY;

				final long currentTime = System.currentTimeMillis() - startTime;
				// Each 3-second page shows frames start*3 to start*3+2, skipping indices past the
				// end.
				final int start = ( int )( currentTime / 3000 );

				for( int i = 0, k = 0; i < 3; ++i )
				{
					k = start * 3 + i;
					if( ( k >= 0 ) && ( k < this.frames.length ) )
					{
						final TextLine title = this.frames[k];
						Painter.fillTranslucentRect( g, -1610612736, x, y, ( title.getWidth() ) + 2, title.getHeight() );

						g.setColor( 0xFADA89 );
						title.draw( g, x, y, 20 );

						y += title.getHeight() + 1;
					}
				}
			}
			break;
		case 4:
			if( frames != null )
			{
				final int bg_width = MainCanvas.screenWidth - 6;
				final int bg_height = Formatter.lineHeight + 2;

				// Forces x to 3, matching the box that is 6 px narrower than the screen.
				this.posX = 3;
				g.setColor( 0xFFFFFF );
				Painter.fillRect( g, posX, this.posY, bg_width, bg_height );

				g.setColor( 0x1B1B18 );
				Painter.fillRect( g, posX + 1, this.posY + 1, bg_width - 2, bg_height - 2 );

				g.setColor( 0xFADA89 );
				final long currentTime = System.currentTimeMillis() - startTime;
				// The shown line advances every 2000 ms, matching the 2000 ms per line in endTime.
				final int k = ( int )( currentTime / 2000 );

				if( ( k >= 0 ) && ( k < frames.length ) )
				{
					frames[k].draw( g, bg_width / 2,
							this.posY + bg_height / 2 - Formatter.halfLineHeight, 17 );
				}
			}
			break;
		}
	}

	public static Notice createAt( String path, int x, int y )
	{
		int pos_y = y;
		int pos_x = x;

		// Off-screen coordinates fall back to the left edge, four line heights above the bottom.
		if( ( pos_x < 0 ) || ( pos_x > MainCanvas.screenWidth ) || ( pos_y < 0 )
				|| ( pos_y > MainCanvas.screenHeight ) )
		{
			pos_x = 0;
			pos_y = MainCanvas.screenHeight - ( Formatter.lineHeight << 2 );
		}

		return new Notice( path, 4, pos_x, pos_y );
	}

	public static Notice createText( String path )
	{
		return new Notice( path, 2 );
	}

	public static Notice createList( String path, int x, int y )
	{
		return new Notice( path, 3, x, y );
	}

	public static Notice createBottomList( String path, int limit )
	{
		int y = 0;
		// Only limit 0 places the list relative to the screen centre; any other value leaves y at
		// 0.
		switch( limit )
		{
		case 0:
			y = MenuScreen.center( Constants.centerMode ) + 4;
			break;
		}
		return new Notice( path, 3, 0, y );
	}

	/**
	 * Example: a 240 by 320 screen gives panelY 53 plus halfLineHeight and panelWidth 180.
	 */
	public static void cinitclone()
	{
		Notice.panelY = MainCanvas.screenHeight / 6 + Formatter.halfLineHeight;
		Notice.panelWidth = ( MainCanvas.screenWidth * 3 / 4 );
	}

	/**
	 * After this, mode 3 notices laid out before the next cinitclone wrap to width 0.
	 */
	public static void clears()
	{
		Notice.panelY = 0;
		Notice.panelWidth = 0;
	}
	
	static{
		// Runs once when the class loads, so the shared layout exists before any notice is drawn.
		Static.regClass( 52 );
		cinitclone();
	}

}
