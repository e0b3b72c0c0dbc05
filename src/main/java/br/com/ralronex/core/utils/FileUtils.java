package br.com.ralronex.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import lombok.experimental.UtilityClass;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * File helpers of the core library: reads text resources (SQL files and the like) from the classpath.
 */
@UtilityClass
public class FileUtils {

    /**
     * Reads a classpath resource as UTF-8 text.
     *
     * @param classpathResource path of the resource on the classpath (with or without a leading '/')
     * @return the content of the resource
     * @throws UncheckedIOException when the resource is missing or cannot be read
     */
    public static String readResourceAsString(String classpathResource) {
        ClassPathResource resource = new ClassPathResource(classpathResource);
        try (InputStream in = resource.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Não foi possível ler o recurso " + classpathResource, e);
        }
    }
}
