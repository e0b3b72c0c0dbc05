package br.com.ralronex.tributos.diagnostico.sql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import org.hibernate.resource.jdbc.spi.StatementInspector;
import org.slf4j.MDC;

/**
 * Inspetor de statements que apenas COLETA o SQL (devolve o statement inalterado): registra quais
 * SQL chegaram ao banco, quantas vezes cada um, e em qual thread.
 *
 * <p><b>Janela de medição por thread</b> via {@link MDC}: {@link #abrir} cria uma sessão (chave
 * única) e guarda a chave no MDC da thread dona; {@link #fechar} remove. Todo statement emitido por
 * uma thread cujo MDC tenha a chave é registrado na sessão correspondente.
 *
 * <p>Statements sem chave no MDC, enquanto houver alguma sessão aberta, são apenas contados e
 * aparecem no relatório como ruído fora da janela.
 *
 * <p>Um SQL emitido com uma chave no MDC que não corresponde a nenhuma sessão aberta remove a chave
 * do MDC, para não "vazar" a janela para threads reusadas do pool.
 */
public class SqlRecordingStatementInspector implements StatementInspector {

    private static final long serialVersionUID = 2L;

    static final String CHAVE_MDC = "tributosMedicaoSql";

    private final transient Map<String, SqlRecordingSession> sessoes = new ConcurrentHashMap<>();

    private final transient AtomicLong sequencia = new AtomicLong();

    private final transient LongAdder semChave = new LongAdder();

    @Override
    public String inspect(String sql) {
        String chave = MDC.get(CHAVE_MDC);
        if (chave == null) {
            // Unkeyed statements are counted only while some session is open. Sessions read this
            // counter as deltas, so idle periods do not matter.
            if (!sessoes.isEmpty()) {

                semChave.increment();
            }
            return sql;
        }
        SqlRecordingSession sessao = sessoes.get(chave);
        if (sessao != null) {
            sessao.registrar(sql);
        } else {

            // The key belongs to a session that is no longer open, so it is dropped from this
            // thread's MDC.
            MDC.remove(CHAVE_MDC);
        }
        return sql;
    }

    /** Abre a janela da thread. Devolve {@code null} se já há uma no MESMO fio (reentrada) — quem já
     *  abriu segue dona da medição, e a abertura aninhada não é gravada. */
    public SqlRecordingSession abrir(String titulo, String tenant) {
        // Reentry is detected by the MDC alone. A stale key left on a reused thread also makes
        // this return null until a statement clears it.
        if (MDC.get(CHAVE_MDC) != null) {

            return null;
        }
        // Keys are unique per inspector, for example "medicao-1", "medicao-2".
        String chave = "medicao-" + sequencia.incrementAndGet();
        SqlRecordingSession sessao = new SqlRecordingSession(chave, titulo, tenant, semChave.sum());
        // The session must be in the map before the key reaches the MDC. Otherwise a statement in
        // between would find no session and remove the key.
        sessoes.put(chave, sessao);
        MDC.put(CHAVE_MDC, chave);
        return sessao;
    }

    public void fechar(SqlRecordingSession sessao) {
        if (sessao == null) {
            return;
        }
        sessoes.remove(sessao.getChave());
        // This only clears the current thread. Worker threads that copied the key lose it on their
        // next statement, in inspect.
        MDC.remove(CHAVE_MDC);
        sessao.fecharCom(semChave.sum());
    }

    public boolean isGravando() {
        return MDC.get(CHAVE_MDC) != null;
    }

    /** Diagnóstico: sessões ainda abertas (deve voltar a 0 após cada anotação fechar). */
    public int getMedicoesAbertas() {
        return sessoes.size();
    }

}
