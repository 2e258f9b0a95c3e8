package game3;

/**
 * One entry of the member list behind option window 55: the group and slot it sits in and the id of
 * the member. Choosing it asks the server (request 11511) for the member's unit, which is kept in
 * info.
 */
public final class Member {
    /**
     * Only a holder: every field is public, and callers set and read them.
     */
    public byte groupId;
    public byte slot;
    public int memberId;
    public Pet info;
}
