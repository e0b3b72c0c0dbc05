/*
 * Splits the span of matching print-lot item ids for the calculation into contiguous inclusive
 * ranges, one per partition. Each range goes to a partitioned step as minId and maxId in its
 * execution context, and the step-scoped reader turns them into extra id bounds. The filter is the
 * reader's SQL_BASE with the same substitutions, so both classes cover the same rows. Ranges
 * divide the id span rather than the row count, so gaps in the ids can leave partitions with
 * unequal work.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.partition.support.Partitioner;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class CalculoGeracaoCarneRangePartitioner implements Partitioner {

    private final JdbcTemplate jdbcTemplate;
    private final Long idCalculo;
    private final Boolean processarApenasCarneComErro;
    private final int threads;

    public CalculoGeracaoCarneRangePartitioner(JdbcTemplate jdbcTemplate,
                                               @Value("#{jobParameters['idCalculo']}") Long idCalculo,
                                               @Value("#{jobParameters['processarApenasCarneComErro']}") String flag,
                                               @Value("#{jobParameters['threads']}") Long threads) {
        this.jdbcTemplate = jdbcTemplate;
        this.idCalculo = idCalculo;
        this.processarApenasCarneComErro = Boolean.parseBoolean(flag);
        // A missing threads parameter means a single partition.
        this.threads = threads != null ? threads.intValue() : 1;
    }

    /**
     * gridSize is ignored here; the partition count comes from the threads job parameter instead.
     */
    @Override
    public Map<String, ExecutionContext> partition(int gridSize) {

        String condicao = Boolean.TRUE.equals(processarApenasCarneComErro)
                ? " and cc.situacaocarne != 'GERADO' "
                : "";

        String sqlBase = CalculoGeracaoCarneBatchReader.SQL_BASE
                .replace(":condicaoProcessamentoApenasCarnesComErro", condicao)
                .replace(":idCalculo", idCalculo.toString());

        // min and max are null when no row matches, and the check below then returns no
        // partitions.
        Long min = jdbcTemplate.queryForObject("select min(id) " + sqlBase, Long.class);
        Long max = jdbcTemplate.queryForObject("select max(id) " + sqlBase, Long.class);

        if (Objects.isNull(min) || Objects.isNull(max)) {
            log.info("Partitioning skipped: no data found (min={}, max={})", min, max);
            return Collections.emptyMap();
        }

        long total = max - min + 1;
        // Capping by total keeps every partition size at least 1. For example, ids 10 to 11 with 4
        // threads give 2 partitions of one id each.
        int qtdPartitions = (int) Math.min(threads, total);
        long targetSize = total / qtdPartitions;
        // Worked example: min=10, max=19 and threads=3 give total=10, targetSize=3 and
        // remainder=1, so the first partition takes one extra id: [10-13], [14-16], [17-19].
        long remainder = total % qtdPartitions;

        Map<String, ExecutionContext> partitions = new HashMap<>();

        log.info("Partitioning: min={}, max={}, total={}, partitions={}",
                min, max, (max - min + 1), qtdPartitions);

        long start = min;
        for (int i = 0; i < qtdPartitions; i++) {
            long size = targetSize + (i < remainder ? 1 : 0);
            // The first remainder partitions each take one extra id, so the sizes add up to total
            // and the last range ends exactly at max; Math.min clamps the end to max in any case.
            long end = Math.min(start + size - 1, max);

            if (start > end) {
                break;
            }

            log.info("Partition {} -> range [{} - {}] (size={})",
                    i, start, end, (end - start + 1));

            ExecutionContext ctx = new ExecutionContext();
            // These key names must match the stepExecutionContext lookups in the reader's
            // constructor.
            ctx.putLong("minId", start);
            ctx.putLong("maxId", end);

            partitions.put("partition" + i, ctx);

            start = end + 1;
        }

        return partitions;
    }
}
