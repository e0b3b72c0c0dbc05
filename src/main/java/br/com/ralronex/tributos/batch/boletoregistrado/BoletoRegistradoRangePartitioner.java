/*
 * Splits the idkey span of the boletos the reader will select into contiguous inclusive ranges,
 * one per thread. It returns them as step contexts holding minId and maxId. It applies the same
 * FROM and WHERE as the reader, including the apenasComErro filter. Every selected boleto
 * therefore falls in exactly one range.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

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
public class BoletoRegistradoRangePartitioner implements BoletoRegistradoBatchPartitionerHolder.Type {

  private final JdbcTemplate jdbcTemplate;
  private final Long idCalculo;
  private final Boolean processarApenasComErro;
  private final int threads;

  public BoletoRegistradoRangePartitioner(
          JdbcTemplate jdbcTemplate,
          @Value("#{jobParameters['idCalculo']}") Long idCalculo,
          @Value("#{jobParameters['apenasComErro']}") String apenasComErro,
          @Value("#{jobParameters['threads']}") Long threads) {
    this.jdbcTemplate = jdbcTemplate;
    this.idCalculo = idCalculo;
    this.processarApenasComErro = Objects.nonNull(apenasComErro) ? Boolean.parseBoolean(apenasComErro) : false;
    this.threads = threads != null ? threads.intValue() : 1;
  }

  @Override
  public Map<String, ExecutionContext> partition(int gridSize) {
    var whereClause = BoletoRegistradoBatchReader.SQL_WHERE.replace(":idCalculo", idCalculo.toString());
    if (Boolean.TRUE.equals(processarApenasComErro)) {
      whereClause += " and t.erroregistroboleto IS NOT NULL";
    }
    final var sqlBase = BoletoRegistradoBatchReader.SQL_FROM + whereClause;
    Long min = jdbcTemplate.queryForObject("select min(t2.idkey) " + sqlBase, Long.class);
    Long max = jdbcTemplate.queryForObject("select max(t2.idkey) " + sqlBase, Long.class);

    // Protege caso não retorne dados
    if (Objects.isNull(min) || Objects.isNull(max)) {
      log.info("Partitioning skipped: no data found (min={}, max={})", min, max);
      // An empty map leaves the master step with no slave executions.
      return Collections.emptyMap();
    }

    // total counts ids in the span, gaps included, rather than matching rows. Partitions can
    // therefore hold very different numbers of boletos.
    long total = (max - min) + 1;

    // Nunca cria mais partições que ids no intervalo (min(threads, total))
    int qtdPartitions = (int) Math.min(threads, total);

    // Example: min=100, max=109 and threads=3 give total=10, three partitions, targetSize=3 and
    // remainder=1. The ranges are [100-103], [104-106] and [107-109].
    long targetSize = total / qtdPartitions;
    long remainder = total % qtdPartitions;

    Map<String, ExecutionContext> partitions = new HashMap<>();

    log.info("Partitioning: min={}, max={}, total={}, partitions={}", min, max, (max - min + 1), qtdPartitions);

    long start = min;
    for (int i = 0; i < qtdPartitions; i++) {
      // distribui remainder entre os primeiros <remainder> partições
      long size = targetSize + (i < remainder ? 1 : 0);
      long end = Math.min(start + size - 1, max);

      // Se por algum motivo start > max (aconteceria se qtdPartitions > total), não cria partição.
      if (start > end) break;

      log.info("Partition {} -> range [{} - {}] (size={})", i, start, end, (end - start + 1));

      ExecutionContext context = new ExecutionContext();
      context.putLong("minId", start);
      context.putLong("maxId", end);
      partitions.put("partition" + i, context);

      // Starting the next range just after this end keeps ranges adjacent and free of overlap.
      start = end + 1;
    }

    return partitions;
  }
}
