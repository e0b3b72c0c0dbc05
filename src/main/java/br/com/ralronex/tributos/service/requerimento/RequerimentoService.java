/*
 * Creates a requerimento and its debt in one transaction. It skips the work for a known
 * idempotency key, then validates the process fields and saves the base entity. Items,
 * observations and one installment are added through RequerimentoItemService, a debt is requested
 * from AiseDebitoService, a boleto is generated, and a history entry is written. Order matters:
 * the adjustment notes and the installment value are both derived from the items, and the debt
 * request reads the installment and the observations. Helpers for spotting idempotency-key
 * constraint errors and for printing boletos are also exposed.
 */
package br.com.ralronex.tributos.service.requerimento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoItem;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoObservacao;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.repository.requerimento.RequerimentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.TipoRequerimentoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RequerimentoService extends CrudService<Requerimento, RequerimentoId> {

    /**
     * Lowercase fragment searched for in exception messages to recognise a constraint violation on
     * the idempotency key.
     */
    private static final String CONSTRAINT_IDEMPOTENCY_KEY = "idempotencykey";

    private final CadastroGeralService cadastroGeralService;
    private final PessoaService pessoaService;
    private final TipoRequerimentoService tipoRequerimentoService;
    private final AiseDebitoService aiseDebitoService;
    private final RequerimentoRepository requerimentoRepository;
    private final HistoricoAtendimentoService historicoAtendimentoService;
    private final RequerimentoItemService requerimentoItemService;
    private final RequerimentoBoletoService requerimentoBoletoService;

    @Transactional
    public RequerimentoId gerar(RequerimentoDTO dto) {
        // With a null key no dedupe happens and every call creates a new requerimento. A known key
        // returns the stored id without validating or regenerating anything.
        if (Objects.nonNull(dto.getIdempotencyKey())) {
            Optional<Requerimento> existing = requerimentoRepository.findByIdempotencyKey(dto.getIdempotencyKey());
            if (existing.isPresent()) {
                return existing.get().getId();
            }
        }

        validarDependenciaProcesso(dto);

        Requerimento requerimento = criarRequerimentoBase(dto);
        // The base entity is saved before items are added, and the requerimento number, never set
        // in criarRequerimentoBase, is read later from the saved entity's id.
        Requerimento savedEntity = requerimentoRepository.save(requerimento);

        requerimentoItemService.adicionarItens(savedEntity, dto, requerimento.getTipoRequerimento());
        adicionarObservacoes(savedEntity, dto);
        requerimentoItemService.adicionarParcelaComValorAjustado(savedEntity, dto.getDataVencimento());

        DebitoIdDTO debitoIdDTO = gerarDebito(savedEntity);

        // Flushing writes pending inserts for items, observations and the installment before the
        // boleto service runs.
        getEm().flush();
        Bloqueto boleto =
                requerimentoBoletoService.gerarBoleto(
                        debitoIdDTO.getIdDebito(),
                        dto.getCodigoModeloBloquetoSemRegistro());

        finalizarRequerimento(savedEntity, debitoIdDTO, boleto);
        registrarHistorico(savedEntity);

        // The second save persists the debt fields and boleto link set by finalizarRequerimento.
        return requerimentoRepository.save(savedEntity).getId();
    }

    private void validarDependenciaProcesso(RequerimentoDTO dto) {
        boolean processoInformado = Objects.nonNull(dto.getIdProcesso());
        boolean exercicioInformado = Objects.nonNull(dto.getExercicioProcesso());

        // Process number and process year must be both present or both absent; for example
        // idProcesso 12 with a null year is rejected.
        if (processoInformado != exercicioInformado) {
            throw new EloValidationException(
                    "Os campos ano processo e n° processo são dependentes e " +
                            "não podem ser preenchidos separadamente");
        }
    }

    private Requerimento criarRequerimentoBase(RequerimentoDTO dto) {
        Pessoa pessoaRequerente = pessoaService.findById(dto.getRequerente())
                .orElseThrow(() -> new EloValidationException("Requerente não encontrado"));

        TipoRequerimento tipoRequerimento = tipoRequerimentoService.findById(dto.getTipoRequerimento())
                .orElseThrow(() -> new EloValidationException("Tipo do requerimento não encontrado"));

        CadastroGeral cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(dto.getTipoCadastro()), dto.getCadastroGeral())
                .orElseThrow(() -> new EloValidationException("Cadastro não encontrado"));

        RequerimentoId id = new RequerimentoId();
        id.setEntidade(dto.getEntidade());
        id.setExercicio(dto.getExercicio());

        Requerimento requerimento = new Requerimento();
        requerimento.setId(id);
        requerimento.setTipoRequerimento(tipoRequerimento);
        requerimento.setCadastroGeral(cadastroGeral);
        requerimento.setPessoa(pessoaRequerente);
        requerimento.setDataRequerimento(dto.getDataLancamento());
        requerimento.setIdProcesso(dto.getIdProcesso());
        requerimento.setExercicioProcesso(dto.getExercicioProcesso());
        requerimento.setUsuario(SecurityUtils.getUserAise());
        // data records the creation day, while dataRequerimento takes the lançamento date from the
        // DTO.
        requerimento.setData(LocalDate.now());
        requerimento.setProcessoSei(dto.getProcessoSei());
        requerimento.setIdempotencyKey(dto.getIdempotencyKey());

        return requerimento;
    }

    private void adicionarObservacoes(Requerimento requerimento, RequerimentoDTO dto) {
        List<String> observacoesAjuste =
                requerimentoItemService
                        .coletarObservacoesAjuste(requerimento.getItens());

        // Expects a non-null list from the DTO, since the ArrayList constructor throws on null.
        // DTO observations are placed before the adjustment notes.
        List<String> todasObservacoes =
                new ArrayList<>(dto.getObservacoes());

        todasObservacoes.addAll(observacoesAjuste);

        requerimento.addObservacoes(todasObservacoes);
    }

    /**
     * Copies the debt's exercicio, divida and subdivida onto the requerimento and links the
     * boleto.
     */
    private void finalizarRequerimento(Requerimento requerimento, DebitoIdDTO debitoIdDTO, Bloqueto boleto) {
        requerimento.setExercicioDebito(debitoIdDTO.getExercicio());
        requerimento.setDivida(debitoIdDTO.getDivida());
        requerimento.setSubDivida(debitoIdDTO.getSubDivida());
        requerimento.setBoleto(boleto);
    }

    private void registrarHistorico(Requerimento requerimento) {
        String mensagem = String.format("Gerado requerimento %s/%s do tipo %s",
                requerimento.getId().getRequerimento(),
                requerimento.getId().getExercicio(),
                requerimento.getTipoRequerimento().getDescricao());

        historicoAtendimentoService.createHistoricoAtendimento(mensagem, TipoAcaoAtendimento.GERACAO_REQUERIMENTO);
    }

    /**
     * Only the first installment and the first observation feed the single-value fields. Without
     * an installment, the due date and principal stay unset.
     */
    private DebitoIdDTO gerarDebito(Requerimento requerimento) {
        Optional<RequerimentoObservacao> requerimentoObservacao = requerimento.getObservacoes().stream().findFirst();
        Optional<RequerimentoParcela> requerimentoParcela = requerimento.getParcelas().stream().findFirst();

        // Concatenates one segment per item, e.g. "A|10,00|0|0|0|10,00;B|5,50|0|0|0|5,50;". With
        // no items the result is an empty string.
        String receitas = requerimento.getItens().stream()
                .map(this::montarStringReceita)
                .reduce("", String::concat);

        GerarDebitoRequestDTO gerarDebitoRequestDTO = new GerarDebitoRequestDTO();
        gerarDebitoRequestDTO.setEntidade(requerimento.getId().getEntidade());
        gerarDebitoRequestDTO.setExercicio(requerimento.getId().getExercicio());
        gerarDebitoRequestDTO.setTipoCadastro(requerimento.getCadastroGeral().getTipoCadastro().getValue());
        gerarDebitoRequestDTO.setCadastroGeral(requerimento.getCadastroGeral().getCadastroGeral());
        // The guia de recolhimento is the divida code of the requerimento type.
        gerarDebitoRequestDTO.setGuiaRecolhimento(requerimento.getTipoRequerimento().getDivida().getDivida());
        // Optional.of on a non-null string is always present, so setReceitaLista is always called,
        // even with an empty string.
        Optional.of(receitas).ifPresent(gerarDebitoRequestDTO::setReceitaLista);
        gerarDebitoRequestDTO.setDataLancamento(requerimento.getDataRequerimento());
        gerarDebitoRequestDTO.setTelaOrigemDebito("Requerimento");
        requerimentoParcela.ifPresent(r -> gerarDebitoRequestDTO.setDataVencimento(r.getDataVencimento()));
        requerimentoParcela.ifPresent(r -> gerarDebitoRequestDTO.setValorPrincipal(r.getValor()));
        requerimentoObservacao.ifPresent(r -> gerarDebitoRequestDTO.setObservacao(r.getObservacao()));
        // Every observation is also sent prefixed with the requerimento number and exercicio.
        gerarDebitoRequestDTO.setObservacoes(
                requerimento.getObservacoes().stream()
                        .map(obs ->
                                String.format("Requerimento %s/%s: %s",
                                        requerimento.getId().getRequerimento(),
                                        requerimento.getId().getExercicio(),
                                        obs.getObservacao()))
                        .toList());

        return DebitoIdDTO.from(aiseDebitoService.geraDebito(gerarDebitoRequestDTO));
    }

    /**
     * Walks the exception and its whole cause chain, skipping null messages and lowercasing with
     * Locale.ROOT so the match ignores case. A message containing "IdempotencyKey" therefore
     * counts as a violation.
     */
    @SuppressWarnings("squid:S4898")
    public boolean isIdempotencyKeyViolation(RuntimeException e) {
        return ExceptionUtils.getThrowableList(e).stream()
                .map(Throwable::getMessage)
                .filter(Objects::nonNull)
                .anyMatch(msg -> msg.toLowerCase(Locale.ROOT).contains(CONSTRAINT_IDEMPOTENCY_KEY));
    }

    public ImpressaoDTO imprimirBoletoRequerimento(RequerimentoId id) {
        return requerimentoBoletoService.imprimirBoleto(id);
    }

    public Optional<RelatorioPK> determinarRelatorioParaImpressao(Requerimento requerimento) {
        return requerimentoBoletoService.determinarRelatorioParaImpressao(requerimento);
    }

    /**
     * Builds one receita segment: the tributo code, then the adjusted value twice with three zero
     * fields between them.
     */
    private String montarStringReceita(RequerimentoItem item) {
        String tributo = item.getTributo().getTributo();

        BigDecimal valorAjustado =
                requerimentoItemService.calcularValorTotalAjustado(item);

        // The pt-BR locale gives a comma decimal separator, and %.2f rounds a BigDecimal half-up,
        // so 12.345 becomes "12,35".
        Locale locale = Locale.forLanguageTag("pt-BR");

        return String.format(locale, "%s|%.2f|0|0|0|%.2f;", tributo, valorAjustado, valorAjustado);
    }

    public Optional<Requerimento> findByIdempotencyKey(UUID idempotencyKey) {
        return requerimentoRepository.findByIdempotencyKey(idempotencyKey);
    }
}
