/*
 * Pages through the ContenciosoDebito rows of one contencioso whose recalculation reached
 * DEBITO_GERADO and whose recalculated debito id is in the job's list. The constructor does all
 * setup from the step-scoped job parameters, so each step execution gets its own reader.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.domain.ContenciosoDebito;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManagerFactory;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
public class ContenciosoRecalculoBoletoReader extends JpaPagingItemReader<ContenciosoDebito> {

  public ContenciosoRecalculoBoletoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                          EntityManagerFactory entityManagerFactory, ObjectMapper objectMapper) throws JsonProcessingException {
    JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, Long.class);
    // debitosRecalculo arrives as a JSON array string, for example "[10,20]", which becomes a List
    // of Long for the IN clause.
    List<Long> debitosRecalculo = Objects.requireNonNull(objectMapper.readValue((String) jobParameters.get("debitosRecalculo"), type));
    // idContencioso is read as a Long job parameter, matching the job listener's getLong.
    Long idContencioso = (Long) jobParameters.get("idContencioso");

    // Each query page holds 50 rows. With a chunk size of 10, one page feeds five chunks.
    setPageSize(50);
    // The name prefixes the keys the reader saves in the step execution context.
    setName("contenciosoRecalculoBoletoId");
    setEntityManagerFactory(entityManagerFactory);
    setQueryString(getItensSql());
    final Map<String, Object> params = Map.of(
        "idContencioso", idContencioso,
        "debitosRecalculo", debitosRecalculo);
    setParameterValues(params);
  }

  /**
   * Ordering by cd.id keeps the paging order stable between page queries.
   */
  private String getItensSql() {
    return " SELECT cd " +
        " FROM ContenciosoDebito cd " +
        " WHERE cd.id.idContencioso = :idContencioso " +
        " AND cd.situacaoRecalculo = 'DEBITO_GERADO' " +
        " AND cd.debitoRecalculo.id IN (:debitosRecalculo) " +
        " ORDER BY cd.id ";
  }
}
