/*
 * Descriptor whose serial name is whatever the mutable label field holds, null until assigned.
 */
package unnamed;

public final class NamedSerialDescriptor extends SerialDescriptorBase {
    public String label;

    @Override
    public final String serialName() {
        String str = this.label;
        return str;
    }

    public NamedSerialDescriptor(kotlinx.serialization.descriptors.a descriptor) {
        super(descriptor);
    }
}
