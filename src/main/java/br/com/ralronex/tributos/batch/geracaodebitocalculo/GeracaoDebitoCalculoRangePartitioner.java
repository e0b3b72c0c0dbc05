/*
 * Splits the calculocadastro rows of one calculation that still have no debt and no inconsistency
 * into contiguous id ranges, one per worker partition. It reads the smallest and largest matching
 * ids, then divides the span between them into at most threads ranges. Each range is stored as
 * minId and maxId in its own ExecutionContext. Ranges are cut by id value, not by row count, so
 * gaps in the ids can leave partitions with unequal work.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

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

@Component
@StepScope
@Slf4j
public class GeracaoDebitoCalculoRangePartitioner implements Partitioner {

    private final JdbcTemplate jdbcTemplate;
    private final Long idCalculo;
    private final int threads;

    public GeracaoDebitoCalculoRangePartitioner(JdbcTemplate jdbcTemplate,
                                                @Value("#{jobParameters['idCalculo']}") Long idCalculo,
                                                @Value("#{jobParameters['threads']}") Long threads) {

        this.jdbcTemplate = jdbcTemplate;
        this.idCalculo = idCalculo;
        // A missing threads parameter falls back to a single partition.
        this.threads = threads != null ? threads.intValue() : 1;
    }

    @Override
    public Map<String, ExecutionContext> partition(int gridSize) {

        // Both queries share this filter; the calculation id is written straight into the SQL
        // text.
        String sqlBase = ("FROM calculocadastro cc " +
                "WHERE cc.calculo = :idCalculo and cc.iddebito is null and not exists ( " +
                "select * from calculoinconsistencia ci " +
                " where cc.id = ci.calculocadastro) ")
                .replace(":idCalculo", idCalculo.toString());

        Long min = jdbcTemplate.queryForObject("select min(id) " + sqlBase, Long.class);
        Long max = jdbcTemplate.queryForObject("select max(id) " + sqlBase, Long.class);

        // With no matching rows the empty map gives the step no partitions to run.
        if (Objects.isNull(min) || Objects.isNull(max)) {
            log.info("Partitioning skipped: no data found (min={}, max={})", min, max);
            return Collections.emptyMap();
        }

        // The span is inclusive: min 101 and max 110 give 10 ids.
        long total = max - min + 1;

        // There are never more partitions than ids: threads 8 over 5 ids gives 5 partitions of one
        // id each.
        int qtdPartitions = (int) Math.min(threads, total);
        long targetSize = total / qtdPartitions;
        long remainder = total % qtdPartitions;

        Map<String, ExecutionContext> partitions = new HashMap<>();

        log.info("Partitioning: min={}, max={}, total={}, partitions={}", min, max, max - min + 1, qtdPartitions);

        long start = min;
        for (int i = 0; i < qtdPartitions; i++) {

            // the first partitions take one extra id each to absorb the remainder
            long size = targetSize + (i < remainder ? 1 : 0);
            long end = Math.min(start + size - 1, max);

            // Stops early if an earlier range already reached max.
            if (start > end) break;

            log.info("Partition {} -> range [{} - {}] (size={})", i, start, end, (end - start + 1));

            ExecutionContext context = new ExecutionContext();
            context.putLong("minId", start);
            context.putLong("maxId", end);

            partitions.put("partition" + i, context);

            // The next range starts right after this one, so ranges never overlap and leave no
            // gap.
            start = end + 1;
        }

        return partitions;
    }
}
