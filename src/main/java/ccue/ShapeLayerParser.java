/*
 * Parses one gradient stroke object from animation JSON into a GradientStroke. parse loops over
 * the object's keys, matching each against SHAPE_KEYS, whose positions are the switch cases, and
 * passes nested animated values to AnimatableValueParser. The gradient sub-object is read with
 * GRADIENT_KEYS and each dash entry with ENTRY_KEYS. The caller must already have opened the
 * object, since parse reads its keys but neither begins nor ends it. A dash pattern also marks the
 * composition through setHasDashPattern.
 */
package ccue;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public abstract class ShapeLayerParser {
    /**
     * Order matters: each name's index is its case number in parse; e.g. "w" at index 6 is the
     * stroke width and "d" at index 11 is the dash array.
     */
    public static JsonReader.Options SHAPE_KEYS = JsonReader.Options.of("nm", "g", "o", "t", "s", "e", "w", "lc", "lj", "ml", "hd", "d");
    public static final JsonReader.Options GRADIENT_KEYS = JsonReader.Options.of("p", "k");
    public static final JsonReader.Options ENTRY_KEYS = JsonReader.Options.of("n", "v");

    public static GradientStroke parse(JsonReader reader, Composition composition) throws JsonParseException, EOFException {
        List<AnimatableFloatValue> gradientControlPointAnimatables = new ArrayList<>();
        String name = null;
        GradientType gradientEnum = null;
        AnimatableGradientColorValue gradientColor = null;
        AnimatableIntegerValue opacity = null;
        AnimatablePointValue startPoint = null;
        AnimatablePointValue endPoint = null;
        AnimatableFloatValue strokeWidth = null;
        ShapeStroke.LineCapType capType = null;
        ShapeStroke.LineJoinType joinType = null;
        float miterLimit = 0.0f;
        AnimatableFloatValue offset = null;
        boolean hidden = false;
        // Keys that never appear leave their value null, false or 0, and GradientStroke receives
        // it as it is.
        while (reader.hasNext()) {
            switch (reader.selectName(SHAPE_KEYS)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1: {
                    reader.beginObject();
                    // Number of gradient stops, read before the colours
                    int gradientControlPoints = -1;
                    while (reader.hasNext()) {
                        int gradientKey = reader.selectName(GRADIENT_KEYS);
                        if (gradientKey != 0) {
                            if (gradientKey != 1) {
                                reader.skipName();
                                reader.skipValue();
                            } else {
                                // Uses the stop count read so far, so if "p" comes after "k" the
                                // colours are parsed with a count of -1.
                                gradientColor = AnimatableValueParser.parseGradientColor(reader, composition, gradientControlPoints);
                            }
                        } else {
                            gradientControlPoints = reader.nextInt();
                        }
                    }
                    reader.endObject();
                    break;
                }
                case 2:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 3:
                    // Only 1 selects linear; any other number, 0 included, gives radial.
                    gradientEnum = reader.nextInt() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:
                    startPoint = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 5:
                    endPoint = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 6:
                    strokeWidth = AnimatableValueParser.parseFloat(reader, composition);
                    break;
                case 7:
                    // JSON values are 1-based, so 1 selects the first cap type; 0, or a value past
                    // the enum's length, throws ArrayIndexOutOfBoundsException.
                    capType = ShapeStroke.LineCapType.values()[reader.nextInt() - 1];
                    break;
                case 8:
                    // Same 1-based mapping and bounds as the cap type above.
                    joinType = ShapeStroke.LineJoinType.values()[reader.nextInt() - 1];
                    break;
                case 9:
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 10:
                    hidden = reader.nextBoolean();
                    break;
                case 11:
                    // Each dash entry gives its role under n and its animated length under v.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String entryName = null;
                        AnimatableFloatValue entryAnim = null;
                        while (reader.hasNext()) {
                            int entryKey = reader.selectName(ENTRY_KEYS);
                            if (entryKey != 0) {
                                if (entryKey != 1) {
                                    reader.skipName();
                                    reader.skipValue();
                                } else {
                                    entryAnim = AnimatableValueParser.parseFloat(reader, composition);
                                }
                            } else {
                                entryName = reader.nextString();
                            }
                        }
                        reader.endObject();
                        // "o" becomes the dash offset; "d" and "g" are appended to the dash list
                        // and flag the composition as dashed; any other name is dropped.
                        if (!entryName.equals("o")) {
                            if (entryName.equals("d") || entryName.equals("g")) {
                                composition.setHasDashPattern(true);
                                gradientControlPointAnimatables.add(entryAnim);
                            }
                        } else {
                            offset = entryAnim;
                        }
                    }
                    reader.endArray();
                    // A single dash length is repeated so that dash and gap are equal, e.g. [4]
                    // becomes [4, 4], both entries being the same object.
                    if (gradientControlPointAnimatables.size() == 1) {
                        gradientControlPointAnimatables.add(gradientControlPointAnimatables.get(0));
                    }
                    break;
                default:
                    // Unknown keys are skipped along with their values, so unrecognised fields do
                    // not stop the parse.
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        return new GradientStroke(name, gradientEnum, gradientColor, opacity, startPoint, endPoint, strokeWidth, capType, joinType, miterLimit, gradientControlPointAnimatables, offset, hidden);
    }
}
