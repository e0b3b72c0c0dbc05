/*
 * Collects the figures for one SQL measurement window and turns them into a text report. The
 * inspector creates it in abrir, calls registrar once for each statement from any thread that
 * carries the window key, and then calls fecharCom in fechar. All counters are LongAdders or
 * concurrent collections, so several threads can feed one session at once. fecharCom must run
 * before relatorio, or foraDaJanela stays 0 and the out-of-window line is left out.
 */
package br.com.ralronex.tributos.diagnostico.sql;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.LongAdder;

/**
 * Resultado mutável de UMA janela de medição: acumula, por normalização de SQL, quantos statements
 * cada forma realizou e em quais threads, além dos SQL puros dos primeiros disparos.
 *
 * <p>Thread-safe: pode ser alimentada por várias threads ao mesmo tempo.
 */
public class SqlRecordingSession {

    /**
     * Cap on distinct normalized forms; once the map holds 2000 keys, each unseen form still
     * counts in total and porThread but only increments descartadosPorLimite.
     */
    private static final int MAX_SQL_DISTINTOS = 2000;

    /**
     * Keeps only the first 50 raw statements, in arrival order.
     */
    private static final int MAX_PRIMEIROS = 50;

    private static final int TOP_SQL_NO_RELATORIO = 15;

    private final String chave;

    private final String titulo;

    private final String threadDona;

    private final String tenant;

    /**
     * Set when the session is built, i.e. during abrir; getDuracao measures from here to the
     * moment it is called.
     */
    private final long inicioNanos = System.nanoTime();

    /** Statements sem MDC vistos na ABERTURA: o delta no fechamento é o ruído próprio da janela. */
    private final long semChaveNaAbertura;

    private final LongAdder total = new LongAdder();

    private final LongAdder descartadosPorLimite = new LongAdder();

    private final Map<String, LongAdder> porSqlNormalizado = new ConcurrentHashMap<>();

    /** Primeiro SQL puro de cada forma. */
    private final Map<String, String> exemploPorNormalizado = new ConcurrentHashMap<>();

    private final Map<String, LongAdder> porThread = new ConcurrentHashMap<>();

    private final List<String> primeiros = new CopyOnWriteArrayList<>();

    /** Statements sem MDC ocorridos entre a abertura e o fechamento; definido em {@link #fecharCom}. */
    private volatile long foraDaJanela;

    /**
     * threadDona is the name of the thread that runs the constructor, which is the one calling
     * abrir, so the report can tag it "(dona)".
     */
    SqlRecordingSession(String chave, String titulo, String tenant, long semChaveNaAbertura) {
        this.chave = chave;
        this.titulo = titulo;
        this.tenant = tenant;
        this.semChaveNaAbertura = semChaveNaAbertura;
        this.threadDona = Thread.currentThread().getName();
    }

    String getChave() {
        return chave;
    }

    /**
     * Counts the statement in total and under the calling thread first, so those figures stay
     * exact even when the distinct-form cap drops it from the per-SQL breakdown.
     */
    void registrar(String sql) {
        total.increment();
        porThread.computeIfAbsent(Thread.currentThread().getName(), t -> new LongAdder()).increment();
        if (primeiros.size() < MAX_PRIMEIROS) {
            primeiros.add(sql);
        }

        String normalizado = SqlNormalizer.normalizar(sql);
        // A plain get serves forms already known; the cap check and computeIfAbsent only run for a
        // form seen for the first time.
        LongAdder contador = porSqlNormalizado.get(normalizado);
        if (contador == null) {
            if (porSqlNormalizado.size() >= MAX_SQL_DISTINTOS) {

                descartadosPorLimite.increment();
                return;
            }
            contador = porSqlNormalizado.computeIfAbsent(normalizado, k -> new LongAdder());
            // putIfAbsent keeps the raw SQL of the first statement that produced this form; later
            // ones never replace it.
            exemploPorNormalizado.putIfAbsent(normalizado, sql);
        }
        contador.increment();
    }

    /** Chamado no {@code fechar}: calcula os statements sem MDC ocorridos durante a janela. */
    void fecharCom(long semChaveAcumulado) {
        // Example: the unkeyed counter was 40 at abrir and 55 at fechar, so 15 unkeyed statements
        // happened during this window.
        this.foraDaJanela = semChaveAcumulado - semChaveNaAbertura;
    }

    public long getForaDaJanela() {
        return foraDaJanela;
    }

    public long getTotal() {
        return total.sum();
    }

    public Duration getDuracao() {
        return Duration.ofNanos(System.nanoTime() - inicioNanos);
    }

    /** Soma as contagens por tabela-raiz. */
    public Map<String, Long> contagemPorTabelaRaiz() {
        Map<String, Long> porTabela = new ConcurrentHashMap<>();
        porSqlNormalizado.forEach((sql, contador) -> porTabela.merge(
                SqlNormalizer.tabelaRaiz(sql).orElse("(sem from)"),
                contador.sum(),
                Long::sum));
        return porTabela;
    }

    public String relatorio() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("===== SQL medido: ").append(titulo).append(" =====\n");
        sb.append(String.format("total=%d statements  duracao=%dms  thread=%s%s%n",
                getTotal(), getDuracao().toMillis(), threadDona,
                tenant == null ? "" : "  tenant=" + tenant));
        // Printed only when positive, so it is left out when nothing unkeyed happened or fecharCom
        // has not run.
        if (foraDaJanela > 0) {
            sb.append(String.format("   (%d statements ocorreram fora desta janela no mesmo periodo: "
                    + "outras requisicoes, ou perda de MDC em pool sem decorator)%n", foraDaJanela));
        }
        if (descartadosPorLimite.sum() > 0) {
            sb.append(String.format("!! %d statements nao entraram na quebra por SQL "
                    + "(limite de %d chaves distintas); o total acima segue correto%n",
                    descartadosPorLimite.sum(), MAX_SQL_DISTINTOS));
        }

        sb.append("-- por tabela-raiz --\n");
        contagemPorTabelaRaiz().entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .forEach(e -> sb.append(String.format("  %6d  %s%n", e.getValue(), e.getKey())));

        // The per-thread section appears only when more than one thread emitted SQL, sorted by
        // count in descending order.
        if (porThread.size() > 1) {
            sb.append("-- por thread (fan-out assincrono) --\n");
            porThread.entrySet().stream()
                    .sorted(Comparator.<Map.Entry<String, LongAdder>>comparingLong(
                            e -> e.getValue().sum()).reversed())
                    .forEach(e -> sb.append(String.format("  %6d  %s%s%n", e.getValue().sum(), e.getKey(),
                            e.getKey().equals(threadDona) ? " (dona)" : "")));
        }

        // Shows the 15 most frequent normalized forms, in descending order, each cut by resumir.
        sb.append("-- SQL mais frequente --\n");
        porSqlNormalizado.entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, LongAdder>>comparingLong(
                        e -> e.getValue().sum()).reversed())
                .limit(TOP_SQL_NO_RELATORIO)
                .forEach(e -> sb.append(String.format("  %6d  %s%n", e.getValue().sum(), resumir(e.getKey()))));

        return sb.toString();
    }

    /**
     * Cuts at 180 characters and appends "..." so long statements keep the report readable.
     */
    private String resumir(String sql) {
        return sql.length() <= 180 ? sql : sql.substring(0, 180) + "...";
    }

}
