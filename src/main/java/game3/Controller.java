package game3;

/**
 * The type of ActionDispatcher2.controller, a static slot of the game state that no code of the
 * game sets or reads (copy C keeps the same slot, Game.controller, and has no class for it either).
 * It has no members because nothing calls any.
 */
public final class Controller {
}
