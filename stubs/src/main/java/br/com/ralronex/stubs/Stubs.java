package br.com.ralronex.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Starts the stand-ins of the outside servers (stubs/README.md). {@code main} starts the ones named (all when none
 * is), each on its default port, and prints the program's settings that point at them; the tests start them all on
 * free ports through {@link #startAll()}.
 */
public final class Stubs {

    /** Every stand-in: each concrete StandIn of this package and its sub-packages, in the order of their names. */
    private static final List<Supplier<StandIn>> ALL = findAll();

    private Stubs() {
    }

    /** Starts every stand-in on a free port; returns the program's settings that point at them. */
    public static Map<String, String> startAll() {
        Map<String, String> settings = new LinkedHashMap<>();
        Map<String, String> modules = new LinkedHashMap<>();
        for (Supplier<StandIn> supplier : ALL) {
            StandIn standIn = supplier.get();
            settings.putAll(start(standIn, 0));
            if (standIn.gatewayPath() != null) {
                modules.put(standIn.gatewayPath(), standIn.url());
            }
        }
        settings.putAll(start(new ApiGatewayStandIn(modules), 0));
        return settings;
    }

    private static Map<String, String> start(StandIn standIn, int port) {
        try {
            return standIn.settings(standIn.start(port));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in " + standIn.name(), e);
        }
    }

    private static List<Supplier<StandIn>> findAll() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(StandIn.class));
        return scanner.findCandidateComponents(Stubs.class.getPackageName()).stream()
                .map(BeanDefinition::getBeanClassName).filter(name -> !name.equals(ApiGatewayStandIn.class.getName()))
                .sorted()
                .map(name -> (Supplier<StandIn>) () -> (StandIn) BeanUtils.instantiateClass(ClassUtils.resolveClassName(
                        name, Stubs.class.getClassLoader())))
                .collect(Collectors.toList());
    }

    public static void main(String[] args) {
        List<String> names = Arrays.asList(args);
        Map<String, String> modules = new LinkedHashMap<>();
        for (Supplier<StandIn> supplier : ALL) {
            StandIn standIn = supplier.get();
            if (names.isEmpty() || names.contains(standIn.name())) {
                startAndTell(standIn);
                if (standIn.gatewayPath() != null) {
                    modules.put(standIn.gatewayPath(), standIn.url());
                }
            }
        }
        if (!modules.isEmpty()) {
            startAndTell(new ApiGatewayStandIn(modules));
        }
    }

    private static void startAndTell(StandIn standIn) {
        start(standIn, standIn.defaultPort()).forEach((key, value) -> System.out.println(key + "=" + value));
        System.out.println("# " + standIn.name() + " answers on " + standIn.url()
                + (standIn.gatewayPath() == null ? "" : ", and behind the API gateway at " + standIn.gatewayPath()));
    }
}
