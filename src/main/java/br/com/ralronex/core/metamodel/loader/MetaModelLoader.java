package br.com.ralronex.core.metamodel.loader;

import br.com.ralronex.core.metamodel.MetaModel;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the {@link MetaModel} of a class; one instance per class and mode is kept and reused.
 */
public final class MetaModelLoader {

    private static final Map<Class<?>, MetaModel> FLAT = new ConcurrentHashMap<>();

    private static final Map<Class<?>, MetaModel> NESTED = new ConcurrentHashMap<>();

    private MetaModelLoader() {
    }

    /**
     * The meta model of the class's own fields: dotted paths are not followed.
     */
    public static MetaModel newMetaModel(Class<?> modelClass) {
        return newMetaModel(modelClass, false);
    }

    /**
     * @param nested true to also resolve dotted paths through associations, embedded ids and
     *               collections (e.g. "proprietarios.pessoa")
     * @throws IllegalArgumentException for a null class
     */
    public static MetaModel newMetaModel(Class<?> modelClass, boolean nested) {
        if (Objects.isNull(modelClass)) {
            throw new IllegalArgumentException("Class of the meta model is null.");
        }
        Map<Class<?>, MetaModel> cache = nested ? NESTED : FLAT;
        return cache.computeIfAbsent(modelClass, c -> new MetaModel(c, nested));
    }
}
