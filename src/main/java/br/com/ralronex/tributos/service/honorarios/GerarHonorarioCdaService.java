/*
 * Generates a fee (honorários) debit for a certified debt document. It refreshes the document's
 * debt items as of today and takes a percentage of their total. It then cancels the open parcels
 * of fee debits already linked to the document, creates the new debit and records the link under
 * the next sequence number. Nothing is generated when any linked fee debit already has a paid
 * parcel. The asynchronous entry point runs one document as a tracked background task, and the
 * petition service also calls the two public generate methods once per document.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaDebitoHonorario;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaDebitoHonorarioRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@AllArgsConstructor
public class GerarHonorarioCdaService {

    private final GerarDebitoHonorarioService gerarDebitoHonorarioService;
    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final ConfigHonorarioService configHonorarioService;
    private final ContextService contextService;
    /**
     * Serves both reads of the fee debits already linked to a document and the writes of new link
     * rows.
     */
    private final CertidaoDividaAtivaDebitoHonorarioRepository certidaoDividaAtivaDebitoHonorarioRepository;
    private final DebitoService debitoService;
    private final DebitoParcelaService debitoParcelaService;
    private final DocumentoService documentoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final CalculoAcrescimoService calculoAcrescimoService;

    @Async
    @Transactional
    public void createTarefaGerarHonorarioByCertidao(Long idCertidao, Double percentual) {
        if (Boolean.TRUE.equals(verificarTarefaEmExecucao(idCertidao))) {
            log.debug("Geração dos débitos de honorários da certidão {} está em andamento.", idCertidao);
            return;
        }
        TarefaAssincronaExecucao tarefa = tarefaAssincronaService.createTarefaAssincronaGeracaoDebitoCertidao(idCertidao);
        try {
            // Built once per task and handed down to the item refresh.
            ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
            gerarHonorarioByDocumentoId(idCertidao, listasNecessarias, percentual);
            tarefaAssincronaService.finalizarExecucao(tarefa);
        } catch (Exception e) {
            String mensagemErro = String.format("Erro ao fazer a geração de débitos de honorários por certidão. Erro: %s ", e.getMessage());
            log.error(mensagemErro, e);
            tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
        }
    }

    /**
     * Looks for a running task of the certificate type whose ID_CERTIDAO parameter equals the id
     * as text.
     */
    private Boolean verificarTarefaEmExecucao(Long idCertidao) {
        return tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_CERTIDAO,
                "ID_CERTIDAO", String.valueOf(idCertidao));
    }

    /**
     * The petition service calls this for each document, so the call goes through the Spring proxy
     * and REQUIRES_NEW gives each document its own transaction. Uses the given entity as it is,
     * whereas the id variant below loads the document first.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void gerarHonorarioByDocumento(Documento documento, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO,
            Double percentual) {
        Boolean existsPagas = existsDebitosHonoriariosPagosbyDocumentoId(documento.getId());
        if (Boolean.FALSE.equals(existsPagas)) {
            Documento documentoAtualizado = atualizarItensDividaAtivaDocumento(documento, listasNecessariasCalculaAcrescimoDTO);
            gerarHonorarios(documentoAtualizado, percentual);
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void gerarHonorarioByDocumentoId(Long documentoId, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO,
            Double percentual) {
        Boolean existsPagas = existsDebitosHonoriariosPagosbyDocumentoId(documentoId);
        if (Boolean.FALSE.equals(existsPagas)) {
            Documento documento = documentoService.findDocumentoDomainById(documentoId);
            Documento documentoAtualizado = atualizarItensDividaAtivaDocumento(documento, listasNecessariasCalculaAcrescimoDTO);
            gerarHonorarios(documentoAtualizado, percentual);
        }
    }

    /**
     * Nothing is cancelled or created when the fee is zero, as with a non-positive percentage or a
     * zero total. Cancelling comes before generation so the earlier linked fee debits keep no open
     * parcels beside the new one. The history row is written last because it needs the new debit's
     * id.
     */
    private void gerarHonorarios(Documento documento, Double percentual) {
        BigDecimal valorHonorario = getValorHonorario(documento.getValorTotalDividaAtivas(), percentual);
        if (valorHonorario.compareTo(BigDecimal.ZERO) > 0) {
            // The config is chosen by the current year from the context, not by the document's own
            // year.
            ConfigHonorario configHonorario = getConfigHonorario();
            CadastroGeralResumidoDTO cadastroGeralResumidoDTO = CadastroGeralResumidoDTO.from(documento.getCadastroGeral());
            cancelarDebitosAbertoByDocumentoBeforeCreateNewDebito(documento.getId());
            String observacaoDebito = String.format("Débito de honorários oriundo da CDA %s/%s", documento.getDocumento(), documento.getExercicio());
            DebitoIdDTO debitoIdDTO = gerarDebitoHonorarioService.gerarDebitoHonorario(cadastroGeralResumidoDTO, valorHonorario, configHonorario, observacaoDebito);
            gravarHistoricoCdaDebito(documento, debitoIdDTO);
        }
    }

    /**
     * A null repository result counts as an empty list, so a document with no linked fee debits
     * yields false and generation goes ahead.
     */
    public Boolean existsDebitosHonoriariosPagosbyDocumentoId(Long idDocumento) {
        List<Debito> debitos = Optional.ofNullable(certidaoDividaAtivaDebitoHonorarioRepository.findDebitoByDocumentoId(idDocumento))
                .orElse(Collections.emptyList());
        return debitos.stream().anyMatch(Debito::hasParcelasPagas);
    }

    private void cancelarDebitosAbertoByDocumentoBeforeCreateNewDebito(Long idDocumento) {
        List<Debito> debitos = Optional
                .ofNullable(certidaoDividaAtivaDebitoHonorarioRepository.findDebitoByDocumentoId(idDocumento))
                .orElse(Collections.emptyList());
        // Only parcels whose situation is open are cancelled. Other parcels of the same debit are
        // left as they are.
        debitos.stream().filter(Debito::hasParcelasAbertas).forEach(e -> e.getParcelas().stream()
                .filter(debitoParcela -> debitoParcela.getSituacaoDebito().isAberto())
                .forEach(debitoParcelaService::cancelarParcelaAberta));
    }

    private void gravarHistoricoCdaDebito(Documento documento, DebitoIdDTO debitoIdDTO) {
        CertidaoDividaAtivaDebitoHonorario certidaoDividaAtivaDebitoHonorario = new CertidaoDividaAtivaDebitoHonorario();
        certidaoDividaAtivaDebitoHonorario.setSequencia(getIncrementSequencia(documento.getId()));
        certidaoDividaAtivaDebitoHonorario.setDocumento(documento);
        certidaoDividaAtivaDebitoHonorario.setDebito(getDebito(debitoIdDTO));
        certidaoDividaAtivaDebitoHonorarioRepository.save(certidaoDividaAtivaDebitoHonorario);

    }

    /**
     * The next sequence for a document is its current maximum plus one. For example, a document
     * whose link rows reach 2 gets 3.
     */
    private Long getIncrementSequencia(Long id) {
        return certidaoDividaAtivaDebitoHonorarioRepository.findMaxSequenciaByDocumentoId(id)+1;
    }

    private Debito getDebito(DebitoIdDTO debitoIdDTO) {
        return debitoService.findOne(debitoIdDTO.getIdDebito());
    }

    private ConfigHonorario getConfigHonorario() {
        return configHonorarioService.findByExercicio(contextService.getExercicioAtual());
    }

    /**
     * Zero or negative percentages yield zero, which makes gerarHonorarios skip the document.
     */
    private BigDecimal getValorHonorario(BigDecimal valorCda, Double percentual) {
        if (percentual > 0.0) {
            return calcularPorcentagem(valorCda, percentual);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Multiplies, then divides by 100 to two decimals with banker's rounding. For example, 1234.56
     * at 10 gives 12345.600, then 123.456, rounded to 123.46. Likewise, 12.50 at 1 gives 0.12500,
     * which rounds to the even 0.12.
     */
    public BigDecimal calcularPorcentagem(BigDecimal valor, Double percentual) {
        return valor.multiply(BigDecimal.valueOf(percentual)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
    }

    /**
     * Recomputes the document's debt items as of today's date and returns the refreshed document,
     * whose total becomes the base for the fee.
     */
    public Documento atualizarItensDividaAtivaDocumento(Documento documento, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO) {
        return documentoItemDividaAtivaService.atualizaItensParcelas(documento.getId(),
                AtualizaItensParcelasDTO.from(documento, LocalDate.now()), listasNecessariasCalculaAcrescimoDTO);
    }
}
