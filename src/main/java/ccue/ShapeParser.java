/*
 * Reads one shape's fields from a JsonReader into a ShapeGroup, matching each key by its position
 * in keys and skipping any other key. Fields absent from the input keep their defaults: null name,
 * index 0, null path and not hidden. No object start or end is consumed here.
 */
package ccue;

import java.io.EOFException;

/*
  Parses shape data into a {@link ShapeGroup}
 */
public abstract class ShapeParser {
    public static JsonReader.Options keys = JsonReader.Options.of("nm", "ind", "ks", "hd");

    public static ShapeGroup parse(JsonReader reader, Composition composition)
            throws ParseException, EOFException {
        String name = null;
        int ix = 0;
        boolean hidden = false;
        ShapeValue path = null;
        while (reader.hasNext()) {
            // selectName gives the key's index in keys: "nm" yields 0 (name) and "hd" yields 3
            // (hidden); "ks" hands the reader to ShapeElements along with the composition.
            switch (reader.selectName(keys)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    ix = reader.nextInt();
                    break;
                case 2:
                    path = ShapeElements.parseShapeValue(reader, composition);
                    break;
                case 3:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }

        return new ShapeGroup(name, ix, path, hidden);
    }
}
