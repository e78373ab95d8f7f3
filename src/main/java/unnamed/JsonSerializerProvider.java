/*
 * Returns the shared JsonValueSerializer singleton as the serializer for l values.
 */
package unnamed;

public final class JsonSerializerProvider {
    public final kotlinx.serialization.c<kotlinx.serialization.json.l> serializer() {
        return JsonValueSerializer.INSTANCE;
    }
}
