package br.com.ralronex.client.config;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes {@link HttpURLConnection} (used by Feign's default client) accept the PATCH method, which it refuses by
 * default, by adding PATCH to its list of allowed methods.
 */
public class HttpUrlConnectionSupportPatch {

    static final String PATCH = "PATCH";

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUrlConnectionSupportPatch.class);

    /**
     * Adds PATCH to the allowed methods of the connection class; does nothing when it is already there. A failure
     * is logged and leaves the class unchanged.
     *
     * @param type HttpURLConnection or a subclass
     */
    public void apply(Class<? extends HttpURLConnection> type) {
        try {
            // The list is filled by the class initializer, which must have run before it is read.
            Class.forName(HttpURLConnection.class.getName(), true, HttpURLConnection.class.getClassLoader());
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            sun.misc.Unsafe unsafe = unsafe();
            Object base = unsafe.staticFieldBase(methodsField);
            long offset = unsafe.staticFieldOffset(methodsField);
            synchronized (HttpURLConnection.class) {
                String[] methods = (String[]) unsafe.getObjectVolatile(base, offset);
                if (Arrays.asList(methods).contains(PATCH)) {
                    return;
                }
                String[] patched = Arrays.copyOf(methods, methods.length + 1);
                patched[methods.length] = PATCH;
                unsafe.putObjectVolatile(base, offset, patched);
            }
            LOGGER.debug("Método PATCH habilitado em {}", type.getName());
        } catch (Exception | LinkageError e) {
            LOGGER.warn("Não foi possível habilitar o método PATCH em {}: {}", type.getName(), e.toString());
        }
    }

    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }
}
