// Stand-in for the host's AttachmentHolder: the data attachments of an entity or block entity, kept in a map.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return (T) attachments.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }
}
