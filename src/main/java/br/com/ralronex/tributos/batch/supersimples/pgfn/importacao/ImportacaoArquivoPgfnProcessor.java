/*
 * Turns each parsed PGFN line into five linked entities for the writer. Lines without
 * preferred-debtor data are dropped. For the rest, the file record named by idArquivoPgfn is
 * loaded, and each DTO part is converted with toEntity and attached to that file. Each address is
 * linked to its debtor, and the debt is linked to both debtors. The debtors are built first
 * because the address and debt builders take them as arguments.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.importacao;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorOriginal;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorPreferencial;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorOriginal;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnEnderecoDevedorPreferencial;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnArquivoRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class ImportacaoArquivoPgfnProcessor implements ItemProcessor<PgfnArquivoItemDTO, PgfnArquivoItemEntityDTO> {

  private final PgfnArquivoRepository pgfnArquivoRepository;

  /**
   * Set before the first process call and read only to get the idArquivoPgfn job parameter.
   */
  private StepExecution stepExecution;

  @BeforeStep
  public void beforeStep(final StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public PgfnArquivoItemEntityDTO process(final PgfnArquivoItemDTO item) {

    // Returning null filters the line: Spring Batch counts it as filtered and the writer never
    // receives it. Only this part is checked, so any other part that is absent makes its toEntity
    // call below throw NullPointerException, failing the item.
    if (item.getDadosDevedorPreferencial() == null) {
      return null;
    }

    // The file record is looked up again for every item, and the same instance is attached to all
    // five entities of that line.
    final Long idArquivoPgfn = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoPgfn");
    final PgfnArquivo pgfnArquivo = pgfnArquivoRepository.findOne(idArquivoPgfn);

    // Built first because the preferred address and the debt both reference this instance.
    final PgfnDadosDevedorPreferencial devedorPreferencial = createDadosDevedorPreferencial(item, pgfnArquivo);
    final PgfnEnderecoDevedorPreferencial enderecoDevedorPreferencial = createEnderecoDevedorPreferencial(item, pgfnArquivo, devedorPreferencial);
    final PgfnDadosDevedorOriginal devedorOriginal = createDadosDevedorOriginal(item, pgfnArquivo);
    final PgfnEnderecoDevedorOriginal enderecoDevedorOriginal = createEnderecoDevedorOriginal(item, pgfnArquivo, devedorOriginal);
    final PgfnDadosDebito dadosDebito = createDadosDebito(item, pgfnArquivo, devedorPreferencial, devedorOriginal);

    return buildPgfnArquivoItemEntity(devedorPreferencial, enderecoDevedorPreferencial,
      devedorOriginal, enderecoDevedorOriginal, dadosDebito);
  }

  private PgfnDadosDevedorPreferencial createDadosDevedorPreferencial(final PgfnArquivoItemDTO item, final PgfnArquivo pgfnArquivo) {
    // toEntity yields a new entity, and setting the file on it ties the debtor row to this import.
    final PgfnDadosDevedorPreferencial devedorPreferencial = item.getDadosDevedorPreferencial().toEntity();
    devedorPreferencial.setPgfnArquivo(pgfnArquivo);
    return devedorPreferencial;
  }

  private PgfnEnderecoDevedorPreferencial createEnderecoDevedorPreferencial(final PgfnArquivoItemDTO item,
                                                                            final PgfnArquivo pgfnArquivo,
                                                                            final PgfnDadosDevedorPreferencial devedorPreferencial) {
    // The address points at the debtor object built for the same line, so the link exists before
    // either is saved.
    final PgfnEnderecoDevedorPreferencial enderecoDevedorPreferencial = item.getEnderecoDevedorPreferencial().toEntity();
    enderecoDevedorPreferencial.setPgfnArquivo(pgfnArquivo);
    enderecoDevedorPreferencial.setPgfnDadosDevedorPreferencial(devedorPreferencial);
    return enderecoDevedorPreferencial;
  }

  private PgfnDadosDevedorOriginal createDadosDevedorOriginal(final PgfnArquivoItemDTO item, final PgfnArquivo pgfnArquivo) {
    // Same pattern as the preferred debtor, built before its address and before the debt that
    // reference it.
    final PgfnDadosDevedorOriginal devedorOriginal = item.getDadosDevedorOriginal().toEntity();
    devedorOriginal.setPgfnArquivo(pgfnArquivo);
    return devedorOriginal;
  }

  private PgfnEnderecoDevedorOriginal createEnderecoDevedorOriginal(final PgfnArquivoItemDTO item,
                                                                    final PgfnArquivo pgfnArquivo,
                                                                    final PgfnDadosDevedorOriginal devedorOriginal) {
    final PgfnEnderecoDevedorOriginal enderecoDevedorOriginal = item.getEnderecoDevedorOriginal().toEntity();
    enderecoDevedorOriginal.setPgfnArquivo(pgfnArquivo);
    enderecoDevedorOriginal.setPgfnDadosDevedorOriginal(devedorOriginal);
    return enderecoDevedorOriginal;
  }

  private PgfnDadosDebito createDadosDebito(final PgfnArquivoItemDTO item,
                                            final PgfnArquivo pgfnArquivo,
                                            final PgfnDadosDevedorPreferencial devedorPreferencial,
                                            final PgfnDadosDevedorOriginal devedorOriginal) {
    // The debt references both debtors from the same line, which is why the writer saves both
    // debtors before the debt.
    final PgfnDadosDebito dadosDebito = item.getDadosDebito().toEntity();
    dadosDebito.setPgfnArquivo(pgfnArquivo);
    dadosDebito.setDadosDevedorPreferencial(devedorPreferencial);
    dadosDebito.setDadosDevedorOriginal(devedorOriginal);
    return dadosDebito;
  }

  private PgfnArquivoItemEntityDTO buildPgfnArquivoItemEntity(final PgfnDadosDevedorPreferencial devedorPreferencial,
                                                              final PgfnEnderecoDevedorPreferencial enderecoDevedorPreferencial,
                                                              final PgfnDadosDevedorOriginal devedorOriginal,
                                                              final PgfnEnderecoDevedorOriginal enderecoDevedorOriginal,
                                                              final PgfnDadosDebito dadosDebito) {
    // All five slots are filled here. The writer's null checks only skip parts that a different
    // producer leaves empty.
    final PgfnArquivoItemEntityDTO pgfnArquivoItemEntity = new PgfnArquivoItemEntityDTO();
    pgfnArquivoItemEntity.setDevedorPreferencial(devedorPreferencial);
    pgfnArquivoItemEntity.setEnderecoDevedorPreferencial(enderecoDevedorPreferencial);
    pgfnArquivoItemEntity.setDevedorOriginal(devedorOriginal);
    pgfnArquivoItemEntity.setEnderecoDevedorOriginal(enderecoDevedorOriginal);
    pgfnArquivoItemEntity.setDadosDebito(dadosDebito);
    return pgfnArquivoItemEntity;
  }

}
