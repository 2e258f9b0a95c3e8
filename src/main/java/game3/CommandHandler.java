package game3;

/**
 * The handler of a Screen: the screen hands it each command (a key or the id of the activated
 * cell) and tells it when it is closed with the back key. ActionDispatcher, MenuController,
 * WaypointMap, ActionForm, BattleScreen and PetStatPanel each act as the handler of their windows.
 */
public interface CommandHandler {

    /** A command on the screen: 0 for the activated cell, or a key or message code. */
    void handle(Screen screen, int command);

    /** The back key was pressed on the screen. */
    void handle(Screen screen);
}
