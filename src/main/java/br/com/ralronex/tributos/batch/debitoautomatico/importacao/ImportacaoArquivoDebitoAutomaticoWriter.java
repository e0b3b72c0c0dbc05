/*
 * Persists automatic-debit option changes taken from parsed records, acting only on B records
 * whose realizaImportacao flag is TRUE. For each chunk, write loads the Banco and the Convenio
 * named by codes in the step's execution context. For each qualifying B record, it reuses the
 * DebitoAutomaticoOpcao found by its debt key or starts a new one, applies the inclusion or
 * exclusion movement, copies bank, agreement, agency, payment form and key fields, and saves it.
 * beforeStep must run first so that stepExecution is set.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.importacao;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoAutomaticoOpcao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemB;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoOpcaoRepository;
import br.com.ralronex.tributos.repository.FormaPagamentoRepository;
import br.com.ralronex.tributos.util.FieldItem;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
@RequiredArgsConstructor
public class ImportacaoArquivoDebitoAutomaticoWriter implements ItemWriter<FieldItem> {

    /**
     * Movement codes on a B record: 1 marks the option excluded and 2 marks it included. Any other
     * code leaves both the exclusion and the inclusion fields untouched.
     */
    private static final Long EXCLUSAO_OPTANTE = 1L;
    private static final Long INCLUSAO_OPTANTE = 2L;

    private final DebitoAutomaticoOpcaoRepository debitoAutomaticoOpcaoRepository;
    private final BancoRepository bancoRepository;
    private final ConvenioRepository convenioRepository;
    private final FormaPagamentoRepository formaPagamentoRepository;

    /**
     * Set by beforeStep; write needs it to reach the execution context.
     */
    private StepExecution stepExecution;
    private Banco banco;
    private Convenio convenio;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends FieldItem> items) throws Exception {
        // Both codes are read and both lookups run again on every chunk, so codigoBanco and
        // codigoConvenio must be in the step's execution context before the first chunk is
        // written.
        Long codigoBanco = stepExecution.getExecutionContext().getLong("codigoBanco");
        banco = bancoRepository.findOne(codigoBanco);

        String numeroConvenio = stepExecution.getExecutionContext().getString("codigoConvenio");

        // The agreement is looked up for entidade 1, with the given agreement number and bank
        // code.
        convenio = convenioRepository.findByEntidadeAndNumeroConvenioAndBancoId(1L, numeroConvenio, codigoBanco);

        for (FieldItem item : items) {
            // Other record types are skipped, and so are B records whose flag is false or null,
            // because Boolean.TRUE.equals treats null as not true.
            if (item instanceof ADAItemB itemB && Boolean.TRUE.equals(itemB.getRealizaImportacao())) {
                DebitoAutomaticoOpcao debitoAutomaticoOpcao = new DebitoAutomaticoOpcao();

                // Matching on the six debt key fields makes a record for an existing key update
                // that option instead of adding a second one.
                Optional<DebitoAutomaticoOpcao> debitoAutomaticoOpcaoOptional =
                        debitoAutomaticoOpcaoRepository.findByDebitoCompositeKey(itemB.getEntidade(), itemB.getExercicio(),
                        itemB.getTipoCadastro(), itemB.getCadastroGeral(), itemB.getGuiaRecolhimento(), itemB.getSubdivida());

                if (debitoAutomaticoOpcaoOptional.isPresent()) {
                    debitoAutomaticoOpcao = debitoAutomaticoOpcaoOptional.get();
                }

                debitoAutomaticoOpcao.setIdentificacao(itemB.getIdentificacaoClienteBanco());
                debitoAutomaticoOpcao.setIdentificacaoOrigem(itemB.getIdentificacaoClienteEmpresa());

                if (EXCLUSAO_OPTANTE.compareTo(itemB.getCodigoMovimento()) == 0) {
                    debitoAutomaticoOpcao.setDataExclusao(itemB.getDataOpcaoExclusao());
                    debitoAutomaticoOpcao.setUsuarioExclusao(UsuarioUtils.getUsuarioAise());
                }

                if (INCLUSAO_OPTANTE.compareTo(itemB.getCodigoMovimento()) == 0) {
                    debitoAutomaticoOpcao.setDataImplantacao(LocalDate.now());
                    // The B record's single date field becomes the authorization date on
                    // inclusion, while dataImplantacao is always the processing day.
                    debitoAutomaticoOpcao.setDataAutorizacao(itemB.getDataOpcaoExclusao());
                    debitoAutomaticoOpcao.setUsuario(UsuarioUtils.getUsuarioAise());
                }

                // These fields are set whatever the movement code, so an exclusion also rewrites
                // the bank, agreement, agency and payment form.
                debitoAutomaticoOpcao.setBanco(banco);
                debitoAutomaticoOpcao.setConvenio(convenio);
                debitoAutomaticoOpcao.setAgencia(itemB.getAgenciaDebito());

                FormaPagamento formaPagamento = formaPagamentoRepository.findOne(itemB.getFormaPagamento());
                debitoAutomaticoOpcao.setFormaPagamento(formaPagamento);

                // Key fields are copied even when the option was found, so a new option's key
                // always equals the key used in the lookup.
                debitoAutomaticoOpcao.setEntidade(itemB.getEntidade());
                debitoAutomaticoOpcao.setExercicio(itemB.getExercicio());
                debitoAutomaticoOpcao.setTipoCadastro(itemB.getTipoCadastro());
                debitoAutomaticoOpcao.setCadastroGeral(itemB.getCadastroGeral());
                debitoAutomaticoOpcao.setGuiaRecolhimento(itemB.getGuiaRecolhimento());
                debitoAutomaticoOpcao.setSubDivida(itemB.getSubdivida());

                debitoAutomaticoOpcaoRepository.save(debitoAutomaticoOpcao);
            }
        }
    }
}
