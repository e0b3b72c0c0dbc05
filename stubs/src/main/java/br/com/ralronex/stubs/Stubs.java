package br.com.ralronex.stubs;

import br.com.ralronex.stubs.sisobra.SisObraStandIn;
import br.com.ralronex.stubs.webiss.WebIssStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Starts the stand-ins of the outside servers (stubs/README.md). {@code main} starts the ones named (all when none
 * is), each on its default port, and prints the program's settings that point at them; the tests start them all on
 * free ports through {@link #startAll()}.
 */
public final class Stubs {

    /** Every stand-in, in the order of their names. */
    private static final List<Supplier<StandIn>> ALL = List.of(
            SisObraStandIn::new,
            WebIssStandIn::new
    );

    private Stubs() {
    }

    /** Starts every stand-in on a free port; returns the program's settings that point at them. */
    public static Map<String, String> startAll() {
        Map<String, String> settings = new LinkedHashMap<>();
        for (Supplier<StandIn> standIn : ALL) {
            settings.putAll(start(standIn.get(), 0));
        }
        return settings;
    }

    private static Map<String, String> start(StandIn standIn, int port) {
        try {
            return standIn.settings(standIn.start(port));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in " + standIn.name(), e);
        }
    }

    public static void main(String[] args) {
        List<String> names = Arrays.asList(args);
        for (Supplier<StandIn> supplier : ALL) {
            StandIn standIn = supplier.get();
            if (names.isEmpty() || names.contains(standIn.name())) {
                start(standIn, standIn.defaultPort()).forEach((key, value) -> System.out.println(key + "=" + value));
                System.out.println("# " + standIn.name() + " answers on " + standIn.url());
            }
        }
    }
}
