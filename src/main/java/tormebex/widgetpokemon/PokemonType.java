package tormebex.widgetpokemon;

/**
 * A monster type: its id in tbl_types and its name in the app's language.
 */
public class PokemonType {
    private int id;
    private String name;

    public PokemonType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
