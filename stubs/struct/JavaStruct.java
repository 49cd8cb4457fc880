// Small working replacement for javastruct (not served). The @StructField fields of a
// @StructClass object, in their order: byte arrays as they are (unpack fills the array that the
// field holds), nested struct objects in place.
package struct;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class JavaStruct {

    public static byte[] pack(Object struct) throws StructException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Field field : fields(struct)) {
            Object value = get(field, struct);
            if (value instanceof byte[]) {
                out.writeBytes((byte[]) value);
            } else if (value != null && value.getClass().isAnnotationPresent(StructClass.class)) {
                out.writeBytes(pack(value));
            } else {
                // Any other field type, including a primitive such as int, fails here, while
                // javastruct packs primitive fields.
                throw new StructException("can't pack field " + field.getName());
            }
        }
        return out.toByteArray();
    }

    public static void unpack(Object struct, byte[] data) throws StructException {
        try {
            unpack(struct, ByteBuffer.wrap(data));
        } catch (BufferUnderflowException e) {
            throw new StructException("too few bytes for " + struct.getClass().getSimpleName());
        }
    }

    private static void unpack(Object struct, ByteBuffer data) throws StructException {
        for (Field field : fields(struct)) {
            Object value = get(field, struct);
            if (value instanceof byte[]) {
                data.get((byte[]) value);
            } else if (value != null && value.getClass().isAnnotationPresent(StructClass.class)) {
                unpack(value, data);
            } else {
                throw new StructException("can't unpack field " + field.getName());
            }
        }
    }

    private static List<Field> fields(Object struct) throws StructException {
        if (!struct.getClass().isAnnotationPresent(StructClass.class)) {
            throw new StructException(struct.getClass().getName() + " is not a @StructClass");
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : struct.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(StructField.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        fields.sort(Comparator.comparingInt(field -> field.getAnnotation(StructField.class).order()));
        return fields;
    }

    private static Object get(Field field, Object struct) throws StructException {
        try {
            return field.get(struct);
        } catch (IllegalAccessException e) {
            throw new StructException(e.getMessage());
        }
    }
}
