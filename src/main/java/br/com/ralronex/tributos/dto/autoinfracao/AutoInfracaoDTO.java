/*
 * Maps an AutoInfracao entity to and from a flat view, and detects changes that affect its debt.
 * from reads the entity and builds a complete DTO, including derived fields such as proprietario
 * and permiteGerarDebito. toEntity writes the editable fields back, either onto a new entity or
 * onto an existing one, and merges penalties by their penalty key. alterouValoresDebito compares a
 * stored entity with the DTO's amounts, due date and penalties.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoHistorico;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoPenalidade;
import br.com.ralronex.tributos.domain.autoinfracao.TipoFiscal;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.ContenciosoIdDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;
import br.com.ralronex.tributos.util.ListUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AutoInfracaoDTO {

    private Long id;
    private Long entidade;
    private Long exercicio;
    private Long autoInfracaoFiscal;
    private TipoAutoInfracaoRowDTO tipo;
    private LocalDate data;
    private SituacaoAutoInfracao situacao;
    private LocalDateTime dataSituacao;
    private LocalDate dataEntrega;
    private NotificacaoDTO notificacao;
    private CadastroGeralResumidoDTO cadastroGeral;
    private String proprietario;
    private Boolean cancelaIssHomologado;
    private LocalDate dataInicial;
    private LocalDate dataFim;
    private TipoFiscal tipoFiscal;
    private FiscalDTO fiscal;
    private Long processo;
    private Long exercicioProcesso;
    private Long exercicioProcessoProcon;
    private Long processoProcon;
    private Long exercicioProcesso156;
    private Long processo156;
    private LocalDate dataProcesso156;
    private ContenciosoIdDTO contencioso;
    /**
     * Collections start empty and amounts start at zero, so a DTO created with the no-arg
     * constructor can be streamed in toEntity and compared in alterouValoresDebito without null
     * checks.
     */
    private List<ContenciosoHistorico> historicoContencioso = new ArrayList<>();
    private List<AutoInfracaoPenalidadeDTO> penalidades = new ArrayList<>();
    private List<AutoInfracaoHistorico> historicos = new ArrayList<>();
    private List<DebitoIdDTO> debitos = new ArrayList<>();
    private DebitoIdDTO debito;
    private ProjetoPK idProjeto;
    private BigDecimal valorCreditoImposto = BigDecimal.ZERO;
    private BigDecimal valorCreditoCorrecao = BigDecimal.ZERO;
    private BigDecimal valorAuto = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    private BigDecimal valorPenalidades = BigDecimal.ZERO;
    private LocalDate dataVencimento;
    private String observacao;
    private String processoProconFA;
    private String processoSei;
    private String processoSeiCancelamento;
    private Long numeroProcessoCancelamento;
    private Long exercicioProcessoCancelamento;
    private MotivoDeducao motivoCancelamento;
    private String observacaoCancelamento;
    /**
     * Defaults to false; from sets it to true only when the entity has no debito linked.
     */
    private Boolean permiteGerarDebito = Boolean.FALSE;
    private Long motivoDeducaoAlteracaoDebito;

    /**
     * Only fiscal, notificacao, debito, projeto and contencioso are null-guarded. cadastroGeral
     * and its pessoa, tipoAutoInfracao, penalidades and debitos are dereferenced directly, so the
     * entity must have them.
     */
    public static AutoInfracaoDTO from(final AutoInfracao autoInfracao) {
        AutoInfracaoDTO dto = new AutoInfracaoDTO();
        dto.setId(autoInfracao.getId());
        dto.setEntidade(autoInfracao.getEntidade());
        dto.setExercicio(autoInfracao.getExercicio());
        dto.setAutoInfracaoFiscal(autoInfracao.getAutoInfracaoFiscal());
        dto.setTipo(TipoAutoInfracaoRowDTO.from(autoInfracao.getTipoAutoInfracao()));
        dto.setData(autoInfracao.getData());
        dto.setSituacao(autoInfracao.getSituacao());
        dto.setDataSituacao(autoInfracao.getDataSituacao());
        dto.setDataEntrega(autoInfracao.getDataEntregaNotificacao());
        // tipoFiscal and fiscal are filled together from the same object, because toEntity hands
        // tipoFiscal back to fiscal.toEntity when rebuilding it.
        Optional.ofNullable(autoInfracao.getFiscal()).ifPresent(fiscal -> {
            dto.setTipoFiscal(fiscal.getTipo());
            dto.setFiscal(FiscalDTO.from(fiscal));
        });
        Optional.ofNullable(autoInfracao.getNotificacao()).map(NotificacaoDTO::from).ifPresent(dto::setNotificacao);
        Optional.ofNullable(autoInfracao.getDebito()).map(DebitoIdDTO::from).ifPresent(dto::setDebito);
        Optional.ofNullable(autoInfracao.getProjeto()).map(Projeto::getId).ifPresent(dto::setIdProjeto);
        Optional.ofNullable(autoInfracao.getContencioso()).map(ContenciosoIdDTO::from).ifPresent(dto::setContencioso);
        dto.setCadastroGeral(CadastroGeralResumidoDTO.from(autoInfracao.getCadastroGeral()));
        // proprietario is derived from the cadastroGeral's pessoa name; it has no counterpart on
        // the entity side and is never written back.
        dto.setProprietario(autoInfracao.getCadastroGeral().getPessoa().getNome());
        dto.setCancelaIssHomologado(autoInfracao.getTipoAutoInfracao().getCancelaIssHomologado());
        dto.setDataInicial(autoInfracao.getDataInicial());
        dto.setDataFim(autoInfracao.getDataFim());
        dto.setProcesso(autoInfracao.getIdProcesso());
        dto.setExercicioProcesso(autoInfracao.getExercicioProcesso());
        dto.setProcessoProcon(autoInfracao.getProcessoProcon());
        dto.setExercicioProcessoProcon(autoInfracao.getExercicioProcessoProcon());
        dto.setExercicioProcesso156(autoInfracao.getExercicioProcesso156());
        dto.setProcesso156(autoInfracao.getProcesso156());
        dto.setDataProcesso156(autoInfracao.getDataProcesso156());
        dto.setPenalidades(autoInfracao.getPenalidades().stream().map(AutoInfracaoPenalidadeDTO::new).collect(Collectors.toList()));
        // Historicos keep their entity type as returned by the entity; they are not converted to
        // DTOs.
        dto.setHistoricos(autoInfracao.getHistoricos());
        // Link entries whose debito is null are skipped. For example, three links, one of them
        // without a debito, produce two DebitoIdDTO entries.
        dto.setDebitos(autoInfracao.getDebitos().stream()
                .filter(autoInfracaoDebito -> Objects.nonNull(autoInfracaoDebito.getDebito()))
                .map(autoInfracaoDebito -> DebitoIdDTO.from(autoInfracaoDebito.getDebito()))
            .collect(Collectors.toList()));
        dto.setValorCreditoImposto(autoInfracao.getValorCreditoImposto());
        dto.setValorCreditoCorrecao(autoInfracao.getValorCreditoCorrecao());
        dto.setValorAuto(autoInfracao.getValorAuto());
        dto.setValorMulta(autoInfracao.getValorMulta());
        dto.setValorJuros(autoInfracao.getValorJuros());
        dto.setValorCorrecao(autoInfracao.getValorCorrecao());
        dto.setValorTotal(autoInfracao.getValorTotal());
        dto.setValorPenalidades(autoInfracao.getValorPenalidades());
        dto.setDataVencimento(autoInfracao.getDataVencimento());
        dto.setObservacao(autoInfracao.getObservacao());
        dto.setProcessoProconFA(autoInfracao.getProcessoProconFA());
        dto.setProcessoSei(autoInfracao.getProcessoSei());
        dto.setProcessoSeiCancelamento(autoInfracao.getProcessoSeiCancelamento());
        dto.setNumeroProcessoCancelamento(autoInfracao.getIdProcessoCancelamento());
        dto.setExercicioProcessoCancelamento(autoInfracao.getExercicioCancelamento());
        dto.setMotivoCancelamento(autoInfracao.getMotivoCancelamento());
        dto.setObservacaoCancelamento(autoInfracao.getObservacaoCancelamento());
        // True only when the entity has no debito yet.
        dto.setPermiteGerarDebito(Objects.isNull(autoInfracao.getDebito()));
        return dto;
    }

    /**
     * exercicio, autoInfracaoFiscal and tipo are set only here, so updating an existing entity
     * through the one-argument overload never changes them. tipo must be non-null, because its
     * toEntity is called directly.
     */
    public AutoInfracao toEntity() {
        AutoInfracao autoInfracao = new AutoInfracao();
        autoInfracao.setExercicio(exercicio);
        autoInfracao.setAutoInfracaoFiscal(autoInfracaoFiscal);
        autoInfracao.setTipoAutoInfracao(tipo.toEntity());
        return toEntity(autoInfracao);
    }

    /**
     * Fiscal and notificacao are replaced only when present in the DTO, so a null leaves the
     * entity's current value. The other listed fields are written unconditionally, so a null
     * clears them. id, entidade, situacao, valorTotal, valorPenalidades and the cancelamento
     * fields are not written here.
     */
    public AutoInfracao toEntity(final AutoInfracao autoInfracao) {
        Optional.ofNullable(fiscal).map(fiscal -> fiscal.toEntity(tipoFiscal)).ifPresent(autoInfracao::setFiscal);
        autoInfracao.setDataEntregaNotificacao(dataEntrega);
        autoInfracao.setDataInicial(dataInicial);
        autoInfracao.setDataFim(dataFim);
        autoInfracao.setObservacao(observacao);
        Optional.ofNullable(notificacao).map(NotificacaoDTO::toEntity).ifPresent(autoInfracao::setNotificacao);
        autoInfracao.setIdProcesso(processo);
        autoInfracao.setExercicioProcesso(exercicioProcesso);
        autoInfracao.setProcessoProcon(processoProcon);
        autoInfracao.setExercicioProcessoProcon(exercicioProcessoProcon);
        autoInfracao.setProcesso156(processo156);
        autoInfracao.setExercicioProcesso156(exercicioProcesso156);
        autoInfracao.setDataProcesso156(dataProcesso156);
        autoInfracao.setObservacao(observacao);
        autoInfracao.setDataVencimento(dataVencimento);
        autoInfracao.setValorAuto(valorAuto);
        autoInfracao.setValorJuros(valorJuros);
        autoInfracao.setValorMulta(valorMulta);
        autoInfracao.setValorCorrecao(valorCorrecao);
        autoInfracao.setValorCreditoImposto(valorCreditoImposto);
        autoInfracao.setValorCreditoCorrecao(valorCreditoCorrecao);
        autoInfracao.setProcessoSei(processoSei);
        autoInfracao.setProcessoProconFA(processoProconFA);
        // Each converted penalty is pointed at the target entity before the merge, so every entry
        // that ends up in the list references this AutoInfracao.
        final List<AutoInfracaoPenalidade> penalidades = this.penalidades.stream()
                .map(penalidade -> {
                    final AutoInfracaoPenalidade autoInfracaoPenalidade = penalidade.toEntity();
                    autoInfracaoPenalidade.setAutoInfracao(autoInfracao);
                    return autoInfracaoPenalidade;
                }).collect(Collectors.toList());
        // Combines the entity's current penalties with the DTO's, keyed by getPenalidade, and
        // passes AutoInfracaoPenalidade::merge to ListUtils.merge as the combining function.
        final List<AutoInfracaoPenalidade> penalidadesAlteradas = ListUtils.merge(
                autoInfracao.getPenalidades(),
                penalidades,
                AutoInfracaoPenalidade::getPenalidade,
                AutoInfracaoPenalidade::merge);
        // The entity's own penalty list is cleared and refilled rather than replaced with a
        // setter, so the collection object held by the entity stays the same.
        autoInfracao.getPenalidades().clear();
        autoInfracao.getPenalidades().addAll(penalidadesAlteradas);
        return autoInfracao;
    }

    /**
     * Returns true when any amount, the due date or the penalties differ. compareTo ignores scale,
     * so 10.0 against 10.00 counts as unchanged. All entity amounts and both due dates must be
     * non-null, because compareTo and isEqual dereference them.
     */
    public boolean alterouValoresDebito(final AutoInfracao autoInfracao) {
        return autoInfracao.getValorAuto().compareTo(getValorAuto()) != 0
                || autoInfracao.getValorJuros().compareTo(getValorJuros()) != 0
                || autoInfracao.getValorMulta().compareTo(getValorMulta()) != 0
                || autoInfracao.getValorCorrecao().compareTo(getValorCorrecao()) != 0
                || autoInfracao.getValorCreditoCorrecao().compareTo(getValorCreditoCorrecao()) != 0
                || autoInfracao.getValorCreditoImposto().compareTo(getValorCreditoImposto()) != 0
                || !autoInfracao.getDataVencimento().isEqual(getDataVencimento())
                || alterouValoresPenalidades(autoInfracao);
    }

    /**
     * A different penalty count counts as a change. Otherwise each entity penalty is looked up
     * among the DTO penalties by penalty id. If no match is found, or the matched valor differs by
     * compareTo, the result is true. For example, entity ids 5 and 7 against DTO ids 5 and 8 pass
     * the size check, but id 7 has no match, so the method returns true.
     */
    private boolean alterouValoresPenalidades(final AutoInfracao autoInfracao) {
        final boolean sameSize = autoInfracao.getPenalidades().size() == getPenalidades().size();
        return !sameSize || autoInfracao.getPenalidades().stream().anyMatch(p -> {
            // findFirst takes the first DTO with a matching id, so a duplicated id in the DTO list
            // is compared only once. getIdPenalidade must be non-null, because equals is called on
            // it.
            final Optional<AutoInfracaoPenalidadeDTO> penalidadeDTO = getPenalidades().stream().filter(pdto -> pdto.getIdPenalidade().equals(p.getPenalidade().getId())).findFirst();
            return penalidadeDTO.isEmpty() || penalidadeDTO.get().getValor().compareTo(p.getValor()) != 0;
        });
    }

}
