package com.talmezo.common.savegame;

/**
 * The game's side of the cloud save: CloudSaveGame.mDataAdapter. The hub sets it to
 * PreferencesDataAdapter (the game's cocos2d-x preferences).
 */
public interface IPlayerDataAdapter {
	/** The current player state to upload. */
	public byte[] getGameState();

	/** Applies a downloaded state; it may be empty when the snapshot was just created. */
	public void setGameState(byte[] data);

	/** Merges two cloud copies and returns the merged bytes; conflicting may be null. */
	public byte[] resolveConflict(byte[] original, byte[] conflicting);
}
