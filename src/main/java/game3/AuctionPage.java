package game3;

/**
 * The type of ActionDispatcher2._currentAuctionPage, a static slot of the game state that no code
 * of the game sets or reads. It has no members because nothing calls any.
 */
public final class AuctionPage {
}
