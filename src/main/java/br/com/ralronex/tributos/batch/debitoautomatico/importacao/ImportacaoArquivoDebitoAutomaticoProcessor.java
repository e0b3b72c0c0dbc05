/*
 * Validates each record of an automatic-debit confirmation file, links B records to the debt they
 * name, and saves every problem found as an inconsistency row. The header A record has to be
 * processed first. It checks that the same agreement, bank and NSA were not already imported and
 * saves a DebitoAutomaticoArquivoConfirmacao for the file. It then stores the bank, the agreement,
 * the NSA and whether the agreement allows automatic debit in the step's execution context. Each
 * later B record loads the saved confirmation by those keys and then either marks itself as not to
 * be imported or gets its debt fields filled by preencheDebito.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.importacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;
import br.com.ralronex.tributos.dto.DebitoAutomaticoInconsistenciaDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemA;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemB;
import br.com.ralronex.tributos.dto.debitoautomatico.ArquivoDebitoAutomaticoItemDTO;
import br.com.ralronex.tributos.enums.ArquivoDebitoAutomaticoItemTipo;
import br.com.ralronex.tributos.enums.DebitoAutomaticoInconsistenciaEnum;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoArquivoConfirmacaoRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoInconsistenciaDetalheRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.DebitoAutomaticoArquivoConfirmacaoService;
import br.com.ralronex.tributos.util.FieldItem;
import br.com.ralronex.tributos.util.FieldUtils;

import java.time.temporal.ChronoField;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ImportacaoArquivoDebitoAutomaticoProcessor implements ItemProcessor<ArquivoDebitoAutomaticoItemDTO, FieldItem> {

    private final DebitoRepository debitoRepository;

    private final ConvenioRepository convenioRepository;

    /**
     * Set by beforeStep; its execution context carries the header values from the A record to the
     * B records of the same step.
     */
    private StepExecution stepExecution;

    private final DebitoAutomaticoInconsistenciaDetalheRepository debitoAutomaticoInconsistenciaDetalheRepository;

    private final DebitoAutomaticoArquivoConfirmacaoRepository debitoAutomaticoArquivoConfirmacaoRepository;

    private final DebitoAutomaticoArquivoConfirmacaoService debitoAutomaticoArquivoConfirmacaoService;

    /**
     * The only accepted payment-form digits, read from position 24 of the padded company
     * identification.
     */
    private final static Long FORMA_PAGAMENTO_PARCELA = 1L;
    private final static Long FORMA_PAGAMENTO_COTA_UNICA = 2L;
    private final static Long FORMA_PAGAMENTO_SEGUNDA_COTA_UNICA = 3L;

    /**
     * The first three keys are read back in process with literal strings, so renaming one means
     * changing both places.
     */
    private final static String KEY_CODIGO_BANCO = "codigoBanco";
    private final static String KEY_CODIGO_CONVENIO = "codigoConvenio";
    private final static String KEY_NSA = "nsa";
    private final static String KEY_CONVENIO_VALIDO = "convenioDebitoAutomaticoValido";

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * Tries two fixed-position layouts of the 25-character identification and copies the matching
     * Debito's keys onto the record. Position 24 is the payment form in both layouts and is
     * checked first. The first layout reads cadastro geral from 0-15, exercicio from 15-19, divida
     * from 19-21 and subdivida from 21-23. The second is tried only when the first finds no debt.
     * A non-numeric sub-field throws NumberFormatException.
     */
    private void preencheDebito(ADAItemB itemB, DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao) {
        //Começar tentando preencher formato 25 - campo identificaçãoClienteEmpresa
        String formaPagamentoToVerify = itemB.getIdentificacaoClienteEmpresa().substring(24, 25);
        // A letter, or a digit other than 1, 2 or 3, rejects the record with
        // FORMA_PAGAMENTO_INVALIDA before any other sub-field is parsed.
        if (Boolean.FALSE.equals(StringUtils.isNumeric(formaPagamentoToVerify))
                || Boolean.FALSE.equals(isFormaPagamentoValida(Long.parseLong(formaPagamentoToVerify)))) {
            inserirOcorrenciaLinha(debitoAutomaticoArquivoConfirmacao, itemB, DebitoAutomaticoInconsistenciaEnum.FORMA_PAGAMENTO_INVALIDA);
            itemB.setRealizaImportacao(Boolean.FALSE);
            return;
        }
        // Example: "0000000001234562024010201" gives cadastro geral 123456, exercicio 2024, divida
        // 1, subdivida 2 and payment form 1; character 23 is not read in this layout.
        Long cadastroGeral = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(0, 15));
        Long exercicio = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(15, 19));
        Long divida = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(19, 21));
        Long subdivida = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(21, 23));
        Long formaPagamento = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(24, 25));
        itemB.setFormaPagamento(formaPagamento);
        // A cadastro geral from 0 to 999999 gives type 2, one from 1000000 to 80000000 gives type
        // 1, and anything larger stays 3; the example's 123456 gives 2.
        Long tipoCadastro = 3L;

        // Tipo de cadastro deduzido pela faixa do cadastro geral
        if (cadastroGeral >= 0 && cadastroGeral <= 999999) {
            tipoCadastro = 2L;
        }

        if (cadastroGeral >= 1000000 && cadastroGeral <= 80000000) {
            tipoCadastro = 1L;
        }

        Optional<Debito> debito = debitoRepository.findByCompositeKey(1L, exercicio, tipoCadastro, cadastroGeral, divida, subdivida);

        // On a match, the values copied come from the stored Debito rather than the file, and the
        // second layout is skipped.
        if (debito.isPresent()) {
            itemB.setEntidade(debito.get().getEntidade());
            itemB.setExercicio(debito.get().getExercicio());
            itemB.setTipoCadastro(debito.get().getTipoCadastro());
            itemB.setCadastroGeral(debito.get().getCadastroGeralId());
            itemB.setGuiaRecolhimento(debito.get().getGuiaRecolhimento());
            itemB.setSubdivida(debito.get().getSubDivida());
            return;
        }
        //Tentar o formato com tipo de cadastro nos dois primeiros dígitos - campo identificacaoClienteEmpresa
        tipoCadastro = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(0, 2));
        cadastroGeral = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(2, 14));
        exercicio = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(14, 18));
        divida = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(18, 21));
        subdivida = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(21, 24));
        formaPagamento = Long.parseLong(itemB.getIdentificacaoClienteEmpresa().substring(24, 25));
        itemB.setFormaPagamento(formaPagamento);
        debito = debitoRepository.findByCompositeKey(1L, exercicio, tipoCadastro, cadastroGeral, divida, subdivida);
        if (debito.isPresent()) {
            itemB.setEntidade(debito.get().getEntidade());
            itemB.setExercicio(debito.get().getExercicio());
            itemB.setTipoCadastro(debito.get().getTipoCadastro());
            itemB.setCadastroGeral(debito.get().getCadastroGeralId());
            itemB.setGuiaRecolhimento(debito.get().getGuiaRecolhimento());
            itemB.setSubdivida(debito.get().getSubDivida());
        }
        // The record is rejected with DEBITO_NAO_ENCONTRADO only after both layouts fail.
        if (debito.isEmpty()) {
            inserirOcorrenciaLinha(debitoAutomaticoArquivoConfirmacao, itemB, DebitoAutomaticoInconsistenciaEnum.DEBITO_NAO_ENCONTRADO);
            itemB.setRealizaImportacao(Boolean.FALSE);
        }

    }

    public Set<Long> getFormasPagamento() {
        return Set.of(FORMA_PAGAMENTO_PARCELA, FORMA_PAGAMENTO_COTA_UNICA, FORMA_PAGAMENTO_SEGUNDA_COTA_UNICA);
    }

    /**
     * Returns TRUE only for 1, 2 or 3.
     */
    public Boolean isFormaPagamentoValida(Long formaPagamento) {
        if (getFormasPagamento().contains(formaPagamento)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Saves one inconsistency row for a rejected B record, linked to the file's confirmation
     * entity. The row holds the record as text, the reason's description, the unpadded company
     * identification and the bank code from the header. dataOpcaoExclusao must be non-null and
     * support day, month and year, or the getLong calls throw.
     */
    public void inserirOcorrenciaLinha(DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao, ADAItemB itemB, DebitoAutomaticoInconsistenciaEnum debitoAutomaticoInconsistenciaEnum) {
        final var debitoAutomaticoInconsistenciaDTO = DebitoAutomaticoInconsistenciaDTO.builder()
                .debitoAutomaticoArquivoConfirmacao(debitoAutomaticoArquivoConfirmacao)
                .linha(buildLinha(itemB))
                .inconsistencia(debitoAutomaticoInconsistenciaEnum.getDescricao())
                .identificacaoBanco(itemB.getIdentificacaoClienteBanco())
                .identificacaoEmpresa(itemB.getIdentificacaoClienteEmpresaNativa())
                .banco(debitoAutomaticoArquivoConfirmacao.getCodigoBanco())
                .agencia(itemB.getAgenciaDebito())
                .dia(itemB.getDataOpcaoExclusao().getLong(ChronoField.DAY_OF_MONTH))
                .mes(itemB.getDataOpcaoExclusao().getLong(ChronoField.MONTH_OF_YEAR))
                .ano(itemB.getDataOpcaoExclusao().getLong(ChronoField.YEAR))
                .codigoMovimentacao(itemB.getCodigoMovimento())
                .build();
        // The row is saved here through the repository and does not pass through the step's
        // writer.
        debitoAutomaticoInconsistenciaDetalheRepository.save(DebitoAutomaticoInconsistenciaDTO.toEntity(debitoAutomaticoInconsistenciaDTO));

    }

    public String buildLinha(ADAItemB itemB) {
        // The text comes from FieldUtils.getString on the record as it stands, which is after
        // process has padded identificacaoClienteEmpresa to 25 characters.
        return FieldUtils.getString(itemB);
    }

    /**
     * B records later find this saved header by agreement code, bank and NSA.
     */
    public void inserirTabelaImportacaArquivo(ADAItemA itemA) {
        final DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao = new DebitoAutomaticoArquivoConfirmacao();
        debitoAutomaticoArquivoConfirmacao.setDataGeracao(itemA.getDataGeracao());
        debitoAutomaticoArquivoConfirmacao.setCodigoConvenio(itemA.getCodigoConvenio());
        debitoAutomaticoArquivoConfirmacao.setNomeEmpresa(itemA.getNomeEmpresa());
        debitoAutomaticoArquivoConfirmacao.setCodigoBanco(itemA.getCodigoBanco());
        debitoAutomaticoArquivoConfirmacao.setNomeBanco(itemA.getNomeBanco());
        debitoAutomaticoArquivoConfirmacao.setNsa(itemA.getNsa());
        debitoAutomaticoArquivoConfirmacao.setVersaoLayout(itemA.getVersaoLayout());
        debitoAutomaticoArquivoConfirmacaoRepository.save(debitoAutomaticoArquivoConfirmacao);
    }

    /**
     * Stops the item with EloValidationException when the service reports that a file with the
     * same agreement code, bank and NSA was already imported.
     */
    public void verificarArquivoImportado(ADAItemA itemA) {
        if (Boolean.TRUE.equals(debitoAutomaticoArquivoConfirmacaoService.existsArquivoImportado(itemA.getCodigoConvenio(), itemA.getCodigoBanco(), itemA.getNsa()))) {
            throw new EloValidationException("Arquivo já importado");
        }
    }

    /**
     * An A record returns null, which Spring Batch treats as filtered, so the writer only receives
     * B records. A B record is returned whether or not it is to be imported, and its
     * realizaImportacao flag carries that decision.
     */
    @Override
    public FieldItem process(ArquivoDebitoAutomaticoItemDTO item) {

        if (ArquivoDebitoAutomaticoItemTipo.A.equals(item.getTipo())) {
            ADAItemA itemA = (ADAItemA) item.getItem();
            // Checking before saving keeps the header's own new row out of the duplicate check.
            verificarArquivoImportado(itemA);
            inserirTabelaImportacaArquivo(itemA);

            // These three values are the lookup key for the confirmation row in every later B
            // record.
            stepExecution.getExecutionContext().putLong(KEY_CODIGO_BANCO, itemA.getCodigoBanco());
            stepExecution.getExecutionContext().putString(KEY_CODIGO_CONVENIO, itemA.getCodigoConvenio());
            stepExecution.getExecutionContext().putLong(KEY_NSA, itemA.getNsa());

            Convenio convenio = convenioRepository.findByEntidadeAndNumeroConvenioAndBancoId(1L, itemA.getCodigoConvenio(), itemA.getCodigoBanco());
            // A missing agreement, or one whose debitoAutomatico is not TRUE (null included),
            // makes the agreement invalid for the whole file; the result is stored as the string
            // "true" or "false".
            boolean convenioValido = convenio != null && Boolean.TRUE.equals(convenio.getDebitoAutomatico());
            stepExecution.getExecutionContext().putString(KEY_CONVENIO_VALIDO, String.valueOf(convenioValido));
        }

        if (ArquivoDebitoAutomaticoItemTipo.B.equals(item.getTipo())) {
            // Each B record reloads the confirmation row; if none is found, the item fails with
            // EloValidationException.
            DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao = debitoAutomaticoArquivoConfirmacaoRepository.findByCodigoConvenioAndCodigoBancoAndNsa(
                    stepExecution.getExecutionContext().getString("codigoConvenio"),
                    stepExecution.getExecutionContext().getLong("codigoBanco"),
                    stepExecution.getExecutionContext().getLong("nsa")
            ).orElseThrow(() -> new EloValidationException("Arquivo de confirmação não encontrado"));

            ADAItemB itemB = (ADAItemB) item.getItem();
            // The raw identification is kept before padding so that inconsistency rows report it
            // as it was received.
            itemB.setIdentificacaoClienteEmpresaNativa(itemB.getIdentificacaoClienteEmpresa());
            // Left-padding with zeros lines up the fixed positions read by preencheDebito; for
            // example, "12345" becomes twenty zeros followed by 12345. Values already 25
            // characters or longer are unchanged.
            itemB.setIdentificacaoClienteEmpresa(StringUtils.leftPad(itemB.getIdentificacaoClienteEmpresa(), 25, "0"));

            boolean convenioValido = Boolean.parseBoolean(stepExecution.getExecutionContext().getString(KEY_CONVENIO_VALIDO));

            // With an invalid agreement, every B record is rejected with
            // CONVENIO_SEM_DEBITO_AUTOMATICO and no debt lookup is made.
            if (!convenioValido) {
                inserirOcorrenciaLinha(debitoAutomaticoArquivoConfirmacao, itemB, DebitoAutomaticoInconsistenciaEnum.CONVENIO_SEM_DEBITO_AUTOMATICO);
                itemB.setRealizaImportacao(Boolean.FALSE);
                return item.getItem();
            }

            preencheDebito(itemB, debitoAutomaticoArquivoConfirmacao);
            return item.getItem();
        }

        // A records, and records of any other type, reach this point and are filtered out.
        return null;
    }
}
