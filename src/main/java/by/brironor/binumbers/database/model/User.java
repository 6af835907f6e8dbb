package by.brironor.binumbers.database.model;

/**
 * A player. SecurePreferences keys a player's checkpoints by this id.
 */
public class User {

    public int id;
}
