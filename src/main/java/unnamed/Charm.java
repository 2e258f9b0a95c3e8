/*
 * Holds one battle effect with its kind, amount, status, remaining uses and a parameter. Kinds 2,
 * 3 and 90 keep the amount passed in. Every other kind takes aux as its amount, which applyTo
 * subtracts from the player's stat of that kind. apply spends a use and, for kinds 2 and 3, builds
 * delayed-status effects and hands them to the owning battle.
 */
package unnamed;

import java.util.Vector;

public final class Charm {

	private short kind;
	private int amount;
	private byte status;
	private byte uses;
	private short param;
	private Battle battle;
	
	public Charm(Battle battle, short kind, int amount, byte status, byte uses, short param, int aux) {
		this.battle = battle;
		this.kind = kind;
		this.amount = amount;
		this.status = status;
		this.uses = uses;
		this.param = param;
		if(!this.isSpecial()) {
			this.amount = aux;
		}
	}
	
	public final int getUses() {
		return this.uses;
	}

	public final void clearUses() {
		this.uses = 0;
	}

	public final byte getStatus() {
		return this.status;
	}
	
	public final boolean isSpecialStatus() {
		return this.status == 27 || this.status == 28 || this.status == 29;
	}
	
	public final boolean isFinalStatus() {
		return this.status == 30;
	}

	public final void clearStatus() {
		this.status = 0;
	}

	public final boolean isSpecialKind() {
		return this.kind == 90;
	}

	/**
	 * Only kind 250 counts down, and it returns false once the amount has reached 0.
	 */
	public final boolean consumeAmount() {
		if(this.kind != 250) {
			return false;
		} else if(this.amount <= 0) {
			return false;
		} else {
			--this.amount;
			return true;
		}
	}

	public final int getAmount() {
		return this.amount;
	}
	
	/**
	 * Queries 25 and 26 compare against the fight role of this status and never match status 0;
	 * any other query needs an exact status match.
	 */
	public final boolean matches(byte status) {
		if(status != 25 && status != 26) {
			if(this.status == status) {
				return true;
			}
		} else {
			if(this.status == 0) {
				return false;
			}

			if(GameTables.getFightRole(this.status) == status) {
				return true;
			}
		}
		
		return false;
	}
	
	public final void apply(Player2 player, Vector effects) {
		if(this.uses <= 0) {
			return;
		}

		--this.uses;
		if(player != null) {
			switch(this.kind) {
			case 2:
			case 3:
				GameTables.applyDelayedStatus(player, this.kind, this.amount, this.param, effects);
				this.battle.addEffects(player, effects);
				break;
			}
		}
	}
	
	public final void applyTo(Player2 player) {
		if(player == null) {
			return;
		} else if(this.isSpecial()) {
			return;
		}
		
		player.adjustStat(this.kind, 0 - this.amount);
	}
	
	private boolean isSpecial() {
		switch (this.kind) {
			case 2:
			case 3:
			case 90:
				return true;
			default:
				return false;
		}
	}
}
