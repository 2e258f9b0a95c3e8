/*
 * Runs a timed battle screen. `start` gets a setup packet, either by sending request 14541 or from
 * its caller, and parses it with `load` into resource counters and enemy unit groups. It then
 * builds the scene and an army sprite and registers itself in `MainCanvas.clanScreen`. `draw`
 * paints the scene, the army over the selected hit box and a countdown, while `update` handles
 * input, shows the outcome dialog once `attack` has set `WAITING_RESPONSE` and `IN_BREAK` is also
 * set, and sends refresh requests at a fixed rate. `applyResult` reloads the registered instance
 * from a result packet and `end` clears it; the `flags` bits carry state between these calls.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Battle
{

	/**
	 * Distinct powers of two, so each state bit in flags can be set, cleared and tested
	 * independently through Util.
	 */
	private static final int HINT_SHOWN = 0x01, WAITING_RESPONSE = 0x02, IN_BREAK = 0x04,
			LOST = 0x08, RESULT=0x10;
	private int flags;
	private MonsterGroup[] units = null;
	/**
	 * Earliest clock time in ms for the next refresh request; it starts at 0, so the first
	 * eligible update sends one.
	 */
	private long nextActionTime;

	public MenuScreen scene = null;
	/**
	 * Absolute clock time in ms at which the battle ends; load sets it from the packet's remaining
	 * duration.
	 */
	private long endTime;
	public FrameSet assets = null;

	private Unit army = null;
	private int honor;
	public int knb;
	public int silver;
	public int iron, wood, stone;
	public int population, morale, supplies;
	/**
	 * One-based index of the chosen unit group; draw and update subtract 1 before indexing
	 * hitBoxes and units, so 0 selects nothing.
	 */
	private byte selectedIndex;
	public int timeLimit;
	public int level;
	/**
	 * Points handed over by applyResult; update shows them once while RESULT is set, then resets
	 * them to 0.
	 */
	private int pendingPoints;

	/**
	 * Rows of x, y, width, height; draw places the army sprite at the bottom centre of the
	 * selected row.
	 */
	public int[][] hitBoxes = null;
	/**
	 * Position of the countdown or end label; draw reads only the first row.
	 */
	public int[][] anchor = new int[1][2];

	private boolean hasFlag( int flag )
	{
		return Util.hasFlag( flag, flags );
	}

	public final void setFlag( boolean set, int flag )
	{
		flags = Util.setFlag( set, flag, flags );
	}

	/**
	 * Returns null rather than throwing when nothing is loaded or the index is out of range, so
	 * selectedIndex 0 minus 1 yields null.
	 */
	public final MonsterGroup getUnit( int index )
	{
		if( units == null )
			return null;
		if( ( index < 0 ) || ( index >= units.length ) )
			return null;
		return units[index];
	}

	/**
	 * Any network or parse failure returns before the scene is built, so MainCanvas.clanScreen
	 * keeps its previous value in that case.
	 */
	public static void start( boolean isServer, Packet packet )
	{
		boolean success = false;
		final Battle battle = new Battle();

		if( isServer )
		{
			Packet request = null;
			if( !Network.sendWithTimeout( request = new Packet( 14541 ) ) )
				return;
			Packet response = Network.getCurrent();
			if( response == null )
				return;

			success = battle.load( response );
		}
		else
		{
			if( packet == null )
				return;

			success = battle.load( packet );
		}

		if( !success )
			return;

		Music.setMode( ( byte )Util.random( 1, 5 ) );
		// Errors during scene setup are swallowed, and the battle is still registered; draw and
		// update check scene for null.
		try
		{
			battle.scene = MenuScreen.createScreen( 120 );
			Paginator.create( battle.scene ).setCounter( battle );
			battle.scene.initialize();
			battle.scene.open();
			battle.assets = FrameSet.load( "/common/", ( short )12 );
			Painter.preload( 2001 );
			MenuScreen.openPanelFour();
			PopupManager.loadLayout( battle.scene, false );
			MenuScreen.refreshStats( battle.scene, true );
		}
		catch( Exception e )
		{

		}

		try
		{
			final Unit player = Game.player;
			if( player != null )
			{
				Sprite sprite = null;
				// Prefers the sprite of the session found by the player's owner id and falls back
				// to the player's own sprite.
				final Unit troop = Game.getSession( player.getOwnerId() );

				if( troop != null )
					sprite = troop.getSprite();
				if( sprite == null )
					sprite = player.getSprite();

				battle.army = new Unit( ( byte )3 );
				battle.army.setDirection( ( byte )1 );
				battle.army.setSprite( Sprite.copy( sprite, true ) );
				battle.army.setActive( false );
			}
		}
		catch( Exception ex )
		{

		}

		// From here on, applyResult and the result dialog in update read this instance.
		MainCanvas.clanScreen = battle;

		Game.addEffect( 61 );
	}

	/**
	 * Layout: status byte, boolean, twelve ints, selected byte, group count byte, then per group
	 * byte, byte, short, byte and five ints. A positive status rejects silently, a negative one
	 * shows the following string, and only zero continues. The field order must match the sender
	 * exactly.
	 */
	public final boolean load( Packet packet )
	{
		int byteCount;

		if( ( byteCount = packet.readByte() ) > 0 )
			return false;

		if( byteCount < 0 )
		{
			MenuScreen.showMessage( packet.readString() );
			return false;
		}

		if( !packet.readBoolean() )
		{
			return false;
		}

		// The packet carries remaining milliseconds; for example, 60000 read at clock T gives
		// endTime T + 60000.
		endTime = packet.readInt() + System.currentTimeMillis();
		honor = packet.readInt();
		knb = packet.readInt();
		this.silver = packet.readInt();
		this.iron = packet.readInt();
		this.wood = packet.readInt();
		this.stone = packet.readInt();
		this.population = packet.readInt();
		this.morale = packet.readInt();
		this.supplies = packet.readInt();
		this.timeLimit = packet.readInt();
		this.level = packet.readInt();
		this.selectedIndex = packet.readByte();

		// A count of zero or less leaves units from the previous load in place.
		if( ( byteCount = packet.readByte() ) > 0 )
		{
			this.units = new MonsterGroup[byteCount];

			for( int i = 0; i < byteCount; ++i )
			{
				final MonsterGroup mg = new MonsterGroup();
				mg.id = packet.readByte();
				mg.type = packet.readByte();
				mg.count = packet.readShort();
				mg.level = packet.readByte();
				mg.posX = packet.readInt();
				mg.posY = packet.readInt();
				mg.width = packet.readInt();
				mg.height = packet.readInt();
				mg.power = packet.readInt();
				mg.state = -1;
				this.units[i] = mg;
			}
		}

		return true;
	}

	/**
	 * The scene is painted first so the army sprite and timer sit on top of it.
	 */
	public final void draw( Graphics g )
	{
		if( scene != null )
			scene.paint( g );
		int x = 0;
		int y = 0;

		if( this.army != null )
		{
			if( this.army.getSprite() != null )
			{
				// Example: selectedIndex 3 uses row 2, and a box {10, 20, 40, 30} puts the sprite
				// anchor at (30, 50).
				int ai = ( byte )( selectedIndex - 1 );
				if( selectedIndex >= 1 && hitBoxes != null && selectedIndex <= hitBoxes.length )
				{

					x = hitBoxes[ai][0] + ( hitBoxes[ai][2] / 2 );
					y = hitBoxes[ai][1] + hitBoxes[ai][3];
					this.army.getSprite().draw( g, x, y );
				}
			}
		}

		x = anchor[0][0];
		y = anchor[0][1];
		// Once endTime has passed, a fixed label replaces the countdown.
		final boolean timeout = ( System.currentTimeMillis() > this.endTime );
		if( timeout )
		{
			Painter.drawText( g, 0, 0xFFFFFF, "K\u1ebft th\u00fac", x, y, 20 );
		}
		else
		{
			Formatter.drawCountdown( g, this.endTime, x, y, 20, true );
		}
	}

	/**
	 * Called each frame with the key event, in this order: animate the army, one-time hint,
	 * pending result dialog, input, then a throttled refresh.
	 */
	public final void update( int keyEvent )
	{
		if( this.army != null )
			this.army.tick();
		if( !hasFlag( HINT_SHOWN ) )
		{
			String body = "H\u00e3y ch\u1ecdn c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch ti\u1ebfn h\u00e0nh t\u1ea5n c\u00f4ng. Chi\u1ebfn th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c c\u1ed1ng hi\u1ebfn qu\u1ed1c gia. C\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec \u0111\u1ecbch s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean qu\u1ed1c gia!";
			MenuScreen.showHint("V\u00e0o ph\u00f3 b\u1ea3n", 
					"H\u00e3y ch\u1ecdn c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch ti\u1ebfn h\u00e0nh t\u1ea5n c\u00f4ng. Chi\u1ebfn th\u1eafng s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c c\u1ed1ng hi\u1ebfn qu\u1ed1c gia. C\u00f4ng h\u1ea1 th\u00e0nh tr\u00ec \u0111\u1ecbch s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean qu\u1ed1c gia!");
			// Setting the flag right away limits the hint to once per Battle instance.
			setFlag( true, HINT_SHOWN );
		}

		// Both bits are cleared after this block whether or not a dialog was built, so an outcome
		// is handled only once.
		if( hasFlag( WAITING_RESPONSE ) && hasFlag( IN_BREAK ) )
		{
			if( hasFlag( LOST ) )
			{
				MenuScreen.showMessage( "Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i! Mi b\u1ecb bu\u1ed9c r\u1eddi kh\u1ecfi c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch! H\u00e3y v\u00e0o l\u1ea1i!" );
			}
			else
			{
				MonsterGroup mg = null;
				final Battle battle = MainCanvas.clanScreen;
				if( ( battle != null ) && ( ( mg = battle.getUnit( battle.selectedIndex - 1 ) ) != null ) )
				{
					String body = "";

					// The points line appears only after applyResult marked RESULT, and both it
					// and pendingPoints are reset so it is not repeated.
					if( hasFlag( RESULT) )
					{
						if( battle.pendingPoints > 0 )
							body = Formatter.format( "Nh\u1eadn \u0111\u01b0\u1ee3c %U \u0111i\u1ec3m c\u1ed1ng hi\u1ebfn qu\u1ed1c gia.\n",
									TextLine.colorize( "" + battle.pendingPoints, 0xFF00 ) );

						setFlag( false, RESULT );
						battle.pendingPoints = 0;
					}

					// A captured group gets the resource summary; otherwise the text reports
					// mg.count groups still remaining.
					if( mg.isCaptured() ) {
						String summary;
						if( !Util.isEmpty( summary = battle.describeResources() ) )
						{
							summary = Formatter.format( "\u0110o\u1ea1t \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean: \n%U\n", summary );
						}

						body = Formatter.format( "Qu\u00e2n \u0111\u1ed9i c\u1ee7a mi \u0111\u00e3 th\u00e0nh c\u00f4ng c\u00f4ng h\u1ea1 th\u00e0nh c\u1ee7a \u0111\u1ecbch!\n%UT\u1edbi c\u1ee9 \u0111i\u1ec3m ti\u1ebfp theo chi\u1ebfn \u0111\u1ea5u, qu\u00e2n \u0111\u1ed3ng minh c\u1ea7n chi vi\u1ec7n!",
								body + summary );
					}
					else {
						body = Formatter.formatAll( "Mi \u0111\u00e1nh b\u1ea1i qu\u00e2n \u0111\u1ed9i \u0111\u1ecbch, c\u1ee9 \u0111i\u1ec3m \n%U c\u00f2n /cFFFFFF%U/p nh\u00f3m qu\u00e2n \u0111\u1ecbch.",
								new String[] { body, "" + mg.count } );
					}

					Vector<String> options = new Vector<String>();
					Vector<Object> actions = new Vector<Object>();

					// The continue option (30202) is offered only while the group is not captured;
					// option 30203 is always added.
					if( !mg.isCaptured() )
						Util.addOption( options, "Ti\u1ebfp t\u1ee5c c\u00f4ng chi\u1ebfm", actions, 30202 );

					Util.addOption( options, Strings.getText( 147 ), actions,
							30203 );
					MenuScreen involved = MenuScreen.createDialog( body, Util.toArray( options ), actions,
							ActionDispatcher.getInstance(), ( byte )54, battle.scene );
					
					// createDialog can return null, hence the check before changing the dialog's
					// flag.
					if(involved != null){
						involved.setFlag( false, 16 );
					}
				}
			}
			setFlag( false, WAITING_RESPONSE );
			setFlag( false, IN_BREAK );
		}

		// ACTIONS
		if( scene != null )
		{
			final int pointerPosition = MainCanvas.pointerUpPos;
			final int x = MainCanvas.pointerX( pointerPosition );
			final int y = MainCanvas.pointerY( pointerPosition );

			// A coordinate of -1 means no pointer release this frame.
			if( ( x != -1 ) && ( y != -1 ) )
			{
				Painter.markTouch( x, y, 1 );
				{
					final Panel panel = scene.getPanel();
					final Widget widget = ( panel != null ? panel.widgetAt( x, y ) : null );
					// A tapped widget is selected and command 0 is fired, as if the selection were
					// confirmed by key.
					if( widget != null )
					{
						scene.select( widget );
						MenuScreen.onWidgetTapped( widget );
						scene.fireCommand( 0 );
					}
				}
			}

			scene.handleKey( keyEvent );
		}

		// While the packet source is busy, nextActionTime is not advanced, so the refresh is
		// retried on a later frame.
		if( ( Network.packetSource != null ) && Network.packetSource.isBusy() )
			return;

		if( System.currentTimeMillis() < this.nextActionTime )
			return;

		Network.send( Network.createRefreshRequest() );
		// Example: a request sent at 10000 ms allows the next one no earlier than 15000 ms.
		this.nextActionTime = ( System.currentTimeMillis() + 5000 );
	}

	/**
	 * LOST is checked before the null check, so the failure message shows even when mg is null.
	 * WAITING_RESPONSE is set only after a response arrived and was handled.
	 */
	public static void attack( Battle clan, MonsterGroup mg )
	{
		if( ( clan != null ) && clan.hasFlag( LOST ) )
		{
			MenuScreen.showMessage( "Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i! Mi b\u1ecb bu\u1ed9c r\u1eddi kh\u1ecfi c\u1ee9 \u0111i\u1ec3m \u0111\u1ecbch! H\u00e3y v\u00e0o l\u1ea1i!" );
			return;
		}
		if( ( clan == null ) || ( mg == null ) )
			return;
		Packet request, response;
		if( !Network.sendWithTimeout( request = Network.createAttackRequest( mg.id ) ) )
			return;
		if( ( response = Network.getCurrent() ) == null )
			return;
		Network.handleAttackResponse( response );
		clan.setFlag( true, WAITING_RESPONSE );
	}

	/**
	 * The leading int is the awarded points; the rest of the packet follows load's layout. Points
	 * and RESULT are stored even if load then fails.
	 */
	public static void applyResult( Packet packet )
	{
		if( packet == null )
			return;
		final int result = packet.readInt();

		if( MainCanvas.clanScreen != null )
		{
			MainCanvas.clanScreen.pendingPoints = result;
			MainCanvas.clanScreen.setFlag( true, RESULT);

			if( MainCanvas.clanScreen.load( packet ) )
			{
				if( MainCanvas.clanScreen.scene != null )
				{

					Paginator paginator = MainCanvas.clanScreen.scene.getPaginator();
					if( paginator != null )
					{
						paginator.setCounter( MainCanvas.clanScreen );
						MenuScreen.refreshStats( MainCanvas.clanScreen.scene, false );
					}
				}
			}
		}
	}

	/**
	 * The shared reference is cleared first, so nothing later reads a finished battle. The notice
	 * appears only on success in scene 31; every other case adds effect 13.
	 */
	public static void end( boolean success )
	{
		MainCanvas.clanScreen = null;
		Music.setMode( ( byte )0 );
		Painter.clear();
		if( success && MainCanvas.sceneId == 31)
		{
			PopupManager.showNotice( "Qu\u1ed1c Gia C\u00f4ng Th\u00e0nh \u0111\u00e3 k\u1ebft th\u00fac, tr\u1eadn chi\u1ebfn tr\u01b0\u1edbc \u0111\u00f3 c\u1ee7a mi kh\u00f4ng th\u1ec3 nh\u1eadn c\u1ed1ng hi\u1ebfn, h\u00e3y r\u1eddi ph\u00f3 b\u1ea3n!" );
		}
		else
		{
			Game.addEffect( 13 );
		}
	}

	/**
	 * Appends only positive amounts, and returns an empty string when all are zero. Every entry
	 * after iron starts with a newline separator, so with no iron the text begins with one.
	 */
	private String describeResources()
	{
		String result = "";
		if( this.iron > 0 )
			result = result + "S\u1eaft" + this.iron;
		if( this.stone > 0 )
			result = result + " \n\u0110\u00e1" + this.stone;
		if( this.wood > 0 )
			result = result + " \nG\u1ed7" + this.wood;
		if( this.knb > 0 )
			result = result + " \nKNB" + this.knb;
		if( this.silver > 0 )
			result = result + " \nB\u1ea1c" + this.silver;
		return result;
	}

	/**
	 * Combines the total troop count, honor and, if any, the resource block into one text.
	 */
	public final String describeSummary()
	{
		String resources;
		// When no resource is positive, resources stays empty and its placeholder is filled with
		// nothing.
		if( !Util.isEmpty( resources = describeResources() ) )
			resources = Formatter.format( "\u0110o\u1ea1t \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean: \n%U\n", resources );
		String result = Formatter.formatAll( "Qu\u00e2n \u0111\u1ed9i \u0111\u1ecbch: %U\n nh\u1eadn \u0111\u01b0\u1ee3c c\u1ed1ng hi\u1ebfn qu\u1ed1c gia %U \u0111i\u1ec3m\n%U",
				new String[] { "" + this.countTroops(), this.honor + "", resources } );

		return result;
	}

	/**
	 * Sums count over non-null groups; returns 0 when no groups are loaded.
	 */
	private int countTroops()
	{
		int total = 0;
		if( this.units != null )
			for( int i = 0; i < this.units.length; ++i )
			{
				MonsterGroup mg = units[i];
				if( mg != null )
					total += mg.count;
			}
		return total;
	}

}
