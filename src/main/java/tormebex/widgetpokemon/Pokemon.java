package tormebex.widgetpokemon;

import java.util.Vector;

/**
 * One monster of the database with its types in the order they were added.
 */
public class Pokemon {
    private int id;
    private int number;
    private String name;
    private Vector<PokemonType> arlTypes = new Vector<>();

    public Pokemon(int id, int number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void addType(PokemonType type) {
        arlTypes.add(type);
    }

    public Vector<PokemonType> getTypes() {
        return arlTypes;
    }
}
