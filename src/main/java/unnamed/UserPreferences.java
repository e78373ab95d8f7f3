/*
 * Protocol-buffer style message with one map field, preferences_, under field number 1. One
 * default instance is registered with ProtoMessage when the class loads. dispatch answers the
 * runtime's numbered requests for schema info, new instances, builders, the default instance and a
 * lazily created shared parser. parseFrom turns decoding failures into InvalidProtoException.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.invoke.VarHandle;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

public final class UserPreferences extends ProtoMessage {
    private static final UserPreferences DEFAULT_INSTANCE = new UserPreferences();
    public static final int PREFERENCES_FIELD_NUMBER = 1;
    private static volatile MessageParser PARSER;
    private ProtoMapField preferences_ = ProtoMapField.EMPTY;

    static {
        ProtoMessage.registerDefaultInstance(UserPreferences.class, DEFAULT_INSTANCE);
    }

    public static UserPreferencesBuilder newBuilder() {
        // The cast needs request 5 to resolve through MethodIds.indexOf to the case that returns a
        // UserPreferencesBuilder; any other case would fail the cast.
        return (UserPreferencesBuilder)((ProtoBuilder)DEFAULT_INSTANCE.dispatch(5));
    }

    @Override
    public final Object dispatch(int function) {
        switch(MethodIds.indexOf(function)) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] object = new Object[]{"preferences_", PreferencesMapDefaults.ENTRY};
                // Message info is built against DEFAULT_INSTANCE and pairs the field name
                // preferences_ with PreferencesMapDefaults.ENTRY; nothing is cached here.
                return ProtoMessage.newMessageInfo(UserPreferences.DEFAULT_INSTANCE, "", object);
            }
            case 3: {
                return new UserPreferences();
            }
            case 4: {
                // The builder starts from the shared default instance.
                return new UserPreferencesBuilder(UserPreferences.DEFAULT_INSTANCE);
            }
            case 5: {
                return UserPreferences.DEFAULT_INSTANCE;
            }
            case 6: {
                // Double-checked locking: the volatile PARSER is read once without the lock, then
                // read again under the class lock, so only one DefaultParser is ever stored even
                // when threads race.
                MessageParser parser = UserPreferences.PARSER;
                if(parser == null) {
                    synchronized(UserPreferences.class) {
                        parser = UserPreferences.PARSER;
                        if(parser == null) {
                            parser = new DefaultParser();
                            UserPreferences.PARSER = parser;
                        }
                    }

                    return parser;
                }

                return parser;
            }
        }

        // Any index other than 0 to 6 ends here.
        throw new UnsupportedOperationException();
    }

    public final Map getPreferencesMap() {
        // The view wraps the map held at call time; if getMutablePreferences later replaces the
        // field, an earlier view keeps showing the old map.
        return Collections.unmodifiableMap(this.preferences_);
    }

    public final ProtoMapField getMutablePreferences() {
        ProtoMapField preferences = this.preferences_;
        // Copy-on-write: a map that is not mutable is replaced by a mutable copy, and later calls
        // return that same copy.
        if(!preferences.isMutable) {
            preferences = preferences.mutableCopy();
            this.preferences_ = preferences;
        }

        return preferences;
    }

    // Decodes the stream through the message schema, then checks that all required fields are set.
    public static UserPreferences parseFrom(FileInputStream input) {
        try {
            ProtoMessage defaultInstance = DEFAULT_INSTANCE;
            InputStreamDecoder decoder = new InputStreamDecoder();
            // No byte limit is set, so the decoder may read until the stream ends.
            decoder.currentLimit = Integer.MAX_VALUE;
            Charset charset = ProtoInternals.DEFAULT_CHARSET;
            decoder.input = input;
            // Reading goes through a 4096-byte buffer that starts empty, with position and
            // retired-byte count at zero.
            decoder.buffer = new byte[4096];
            decoder.bufferSize = 0;
            decoder.pos = 0;
            decoder.totalBytesRetired = 0;
            // The fence orders the decoder's field writes before it is handed to the reader.
            VarHandle.storeStoreFence();
            ProtoExtensions extensions = ProtoExtensions.defaultRegistry();
            // Data is merged into a new mutable instance and never into DEFAULT_INSTANCE.
            ProtoMessage message = defaultInstance.newMutableInstance();
            try {
                SchemaRegistry registry = SchemaRegistry.INSTANCE;
                ProtoSchema schema = registry.schemaFor(message.getClass());
                schema.mergeFrom(message, InputReader.forDecoder(decoder), extensions);
                // makeImmutable runs only after a complete merge; a failed merge throws before
                // reaching it.
                schema.makeImmutable(message);
            } catch (InvalidProtoException e) {
                // An InvalidProtoException marked as thrown from the stream is wrapped in a new
                // one; any other is rethrown as is.
                throw e.thrownFromInputStream ? new InvalidProtoException(e.getMessage(), e) : e;
            } catch (MissingFieldsException e) {
                // Missing required fields found during the merge are reported as
                // InvalidProtoException with the same message.
                throw new InvalidProtoException(e.getMessage());
            } catch (IOException e) {
                // An IO error whose cause is InvalidProtoException is unwrapped to that cause; any
                // other IO error is wrapped with itself as the cause.
                if (e.getCause() instanceof InvalidProtoException) {
                    throw (InvalidProtoException) e.getCause();
                }
                throw new InvalidProtoException(e.getMessage(), e);
            } catch (RuntimeException e) {
                // Other runtime failures are unwrapped only when their cause is
                // InvalidProtoException; anything else propagates unchanged.
                if (e.getCause() instanceof InvalidProtoException) {
                    throw (InvalidProtoException) e.getCause();
                }
                throw e;
            }
            // This check runs on the message after it has been made immutable; the second argument
            // is passed as true.
            if (!ProtoMessage.isInitialized(message, true)) {
                Throwable e = new MissingFieldsException();
                throw new InvalidProtoException(e.getMessage());
            }
            return (UserPreferences) message;
        } catch (Throwable thrown) {
            // Every failure caught here, errors and the InvalidProtoException thrown above
            // included, leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
