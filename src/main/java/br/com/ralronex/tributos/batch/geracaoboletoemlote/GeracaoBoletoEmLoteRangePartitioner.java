/*
 * Splits the span between a lot's smallest and largest pending item id into contiguous id ranges,
 * one per partition. Each range is stored as minId and maxId in its own ExecutionContext, which
 * the step-scoped reader of that partition reads.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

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
@Slf4j
@StepScope
public class GeracaoBoletoEmLoteRangePartitioner implements Partitioner {

  private final JdbcTemplate jdbcTemplate;
  private final Long idLote;
  private final int threads;

  public GeracaoBoletoEmLoteRangePartitioner(
      JdbcTemplate jdbcTemplate,
      @Value("#{jobParameters['idLote']}") Long idLote,
      @Value("#{jobParameters['threads']}") Long threads) {
    this.jdbcTemplate = jdbcTemplate;
    this.idLote = idLote;
    // Without a threads parameter the whole span goes to a single partition.
    this.threads = threads != null ? threads.intValue() : 1;
  }

  @Override
  public Map<String, ExecutionContext> partition(int gridSize) {

    String sqlBase = GeracaoBoletoEmLoteBatchReader.SQL_BASE.replace(":idLote", idLote.toString());
    // Both queries use the reader's filter, so the ranges cover only ids the reader would select.
    // With no pending item the queries return null and an empty map is returned, so no slave step
    // runs.
    Long min = jdbcTemplate.queryForObject("SELECT MIN(id) " + sqlBase, Long.class);
    Long max = jdbcTemplate.queryForObject("SELECT MAX(id) " + sqlBase, Long.class);

    if (Objects.isNull(min) || Objects.isNull(max)) {
      log.info("Partitioning skipped: no data found (min={}, max={})", min, max);
      return Collections.emptyMap();
    }

    // total counts ids in the span, not rows, so gaps in the ids leave some ranges with fewer
    // items. For example, min 100, max 124 and threads 4 give total 25, size 6 and remainder 1, so
    // the ranges are [100-106], [107-112], [113-118] and [119-124].
    long total = max - min + 1;
    // Capping the count at total keeps every range at least one id wide.
    int qtdPartitions = (int) Math.min(threads, total);
    long targetSize = total / qtdPartitions;
    long remainder = total % qtdPartitions;

    Map<String, ExecutionContext> partitions = new HashMap<>();

    log.info("Partitioning: min={}, max={}, total={}, partitions={}", min, max, max - min + 1, qtdPartitions);
    long start = min;
    for (int i = 0; i < qtdPartitions; i++) {
      long size = targetSize + (i < remainder ? 1 : 0); // distribui resto
      long end = Math.min(start + size - 1, max);      // evita exceder o max
      if (start > end) break; // para quando chegar ao fim dos dados
      log.info("Partition {} -> range [{} - {}] (size={})", i, start, end, end - start + 1);
      ExecutionContext context = new ExecutionContext();
      context.putLong("minId", start);
      context.putLong("maxId", end);
      partitions.put("partition" + i, context);

      start = end + 1;
    }

    return partitions;
  }
}
