/*
 * Converts ParametroItbi settings between the ParametroItbi entity and this DTO, in both
 * directions. from copies an entity's values into a new DTO. toEntity(ParametroItbi) writes the
 * DTO's values onto an entity the caller supplies, and toEntity() does the same on a fresh entity
 * and then adds the id. Scalar fields are overwritten directly and some references are written
 * only when non-null. The three rate lists are tagged with their rate type and merged by id into
 * the entity's own lists.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.ParametroItbiAliquota;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAliquotaItbi;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAplicacaoAliquotaItbi;
import br.com.ralronex.tributos.util.ListUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok generates the getters, setters, equals and hashCode; toString prints only the id, so the
 * lists and referenced entities never appear in it.
 */
@NoArgsConstructor
@Data
@ToString(onlyExplicitlyIncluded = true)
public class ParametroItbiDTO {
    @ToString.Include
    private Long id;
    private String descricao;
    /**
     * Field initializers give a no-arg DTO non-null values: active by default, flags false, rates
     * zero and lists empty, so toEntity can iterate the lists without a null check.
     */
    private Boolean ativo = Boolean.TRUE;
    private Long prazoPagamento;
    private Long prazoDeferimento;
    private Divida divida;
    private ParamParcelamento parametroParcelamento;
    private Tributo tributoPadrao;
    private BigDecimal aliquotaPadrao = BigDecimal.ZERO;
    private Tributo tributoAVista;
    private BigDecimal aliquotaAVista = BigDecimal.ZERO;
    private Tributo tributoFinanciado;
    private BigDecimal aliquotaFinanciado = BigDecimal.ZERO;
    private Tributo tributoAnuencia;
    private BigDecimal aliquotaAnuencia = BigDecimal.ZERO;
    private Boolean transfereTodasUnidades = Boolean.FALSE;
    private Boolean transfereUnidadesEnglobadas = Boolean.FALSE;
    private Boolean transfereSemPagamento = Boolean.FALSE;
    private Boolean informaProtocolo = Boolean.FALSE;
    private Boolean alteraDataRefenciaBoleto = Boolean.FALSE;
    private Boolean utilizaFormulaCalculo = Boolean.FALSE;
    private Boolean mostraAvisoDebito = Boolean.FALSE;
    private Boolean transfereSomenteResponsavel = Boolean.FALSE;
    private Boolean transfereAutomaticamente = Boolean.FALSE;
    private Boolean mantemIsencoes = Boolean.FALSE;
    private Relatorio modeloBoleto;
    private Relatorio modeloCarne;
    private Relatorio termoIsencao;
    private MotivoDeducao motivoDeducaoPadraoExercicio;
    private MotivoDeducao motivoDeducaoPadraoDividaAtiva;

    /**
     * Each of the three differentiated-rate variants (normal, financed cash, financed) has three
     * fields: a flag, how the rates are applied, and the list of rate rows.
     */
    private Boolean utilizaAliquotaDiferenciadaTipoNormal = Boolean.FALSE;
    private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaNormal;
    /**
     * Rows in this list are stamped NORMAL by toEntity before merging, whatever type they arrived
     * with.
     */
    private List<ParametroItbiAliquota> aliquotasNormal = new ArrayList<>();

    private Boolean utilizaAliquotaDiferenciadaTipoFinanciadoAVista = Boolean.FALSE;
    private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaFinanciadoAVista;
    private List<ParametroItbiAliquota> aliquotasFinanciadoAVista = new ArrayList<>();

    private Boolean utilizaAliquotaDiferenciadaTipoFinanciado = Boolean.FALSE;
    private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaFinanciado;
    private List<ParametroItbiAliquota> aliquotasFinanciado = new ArrayList<>();

    /**
     * The general financed rate fields are copied onto the entity only after the three lists have
     * been merged.
     */
    private Boolean usaAliquotaGeralFinanciado = Boolean.FALSE;
    private BigDecimal aliquotaGeralValorFinanciado = BigDecimal.ZERO;
    private BigDecimal aliquotaGeralAliquotaFinanciado = BigDecimal.ZERO;

    private Boolean utilizaDtEnvioDeclaracao = Boolean.FALSE;

    /**
     * Copies values one by one into a new DTO. The debt and the four tax references
     * (tributoPadrao, tributoAVista, tributoFinanciado, tributoAnuencia) are not copied, so they
     * stay null on the returned DTO unless set later.
     */
    public static ParametroItbiDTO from(ParametroItbi parametro) {
        var dto = new ParametroItbiDTO();
        dto.setId(parametro.getId());
        dto.setDescricao(parametro.getDescricao());
        dto.setAtivo(parametro.getAtivo());
        dto.setPrazoPagamento(parametro.getPrazoPagamento());
        dto.setPrazoDeferimento(parametro.getPrazoDeferimento());
        dto.setParametroParcelamento(parametro.getParametroParcelamento());
        dto.setAliquotaPadrao(parametro.getAliquotaPadrao());
        dto.setAliquotaAVista(parametro.getAliquotaAVista());
        dto.setAliquotaFinanciado(parametro.getAliquotaFinanciado());
        dto.setAliquotaAnuencia(parametro.getAliquotaAnuencia());
        dto.setTransfereTodasUnidades(parametro.getTransfereTodasUnidades());
        dto.setTransfereUnidadesEnglobadas(parametro.getTransfereUnidadesEnglobadas());
        dto.setTransfereSemPagamento(parametro.getTransfereSemPagamento());
        dto.setInformaProtocolo(parametro.getInformaProtocolo());
        dto.setAlteraDataRefenciaBoleto(parametro.getAlteraDataRefenciaBoleto());
        dto.setUtilizaFormulaCalculo(parametro.getUtilizaFormulaCalculo());
        dto.setMostraAvisoDebito(parametro.getMostraAvisoDebito());
        dto.setTransfereSomenteResponsavel(parametro.getTransfereSomenteResponsavel());
        dto.setTransfereAutomaticamente(parametro.getTransfereAutomaticamente());
        dto.setMantemIsencoes(parametro.getMantemIsencoes());
        dto.setModeloBoleto(parametro.getModeloBoleto());
        dto.setModeloCarne(parametro.getModeloCarne());
        dto.setTermoIsencao(parametro.getTermoIsencao());
        dto.setMotivoDeducaoPadraoDividaAtiva(parametro.getMotivoDeducaoPadraoDividaAtiva());
        dto.setMotivoDeducaoPadraoExercicio(parametro.getMotivoDeducaoPadraoExercicio());

        dto.setUtilizaAliquotaDiferenciadaTipoNormal(parametro.getUtilizaAliquotaDiferenciadaTipoNormal());
        dto.setTipoAliquotaDiferenciadaNormal(parametro.getTipoAliquotaDiferenciadaNormal());
        // The setter stores whatever list the entity's getter returns; no new list is built here.
        dto.setAliquotasNormal(parametro.getAliquotasNormal());

        dto.setUtilizaAliquotaDiferenciadaTipoFinanciadoAVista(parametro.getUtilizaAliquotaDiferenciadaTipoFinanciadoAVista());
        dto.setTipoAliquotaDiferenciadaFinanciadoAVista(parametro.getTipoAliquotaDiferenciadaFinanciadoAVista());
        dto.setAliquotasFinanciadoAVista(parametro.getAliquotasFinanciadoAVista());

        dto.setUtilizaAliquotaDiferenciadaTipoFinanciado(parametro.getUtilizaAliquotaDiferenciadaTipoFinanciado());
        dto.setTipoAliquotaDiferenciadaFinanciado(parametro.getTipoAliquotaDiferenciadaFinanciado());
        dto.setAliquotasFinanciado(parametro.getAliquotasFinanciado());

        dto.setUsaAliquotaGeralFinanciado(parametro.getUsaAliquotaGeralFinanciado());
        dto.setAliquotaGeralValorFinanciado(parametro.getAliquotaGeralValorFinanciado());
        dto.setAliquotaGeralAliquotaFinanciado(parametro.getAliquotaGeralAliquotaFinanciado());

        dto.setUtilizaDtEnvioDeclaracao(parametro.getUtilizaDtEnvioDeclaracao());

        return dto;
    }

    /**
     * Overwrites the given entity's fields with this DTO's values and returns the same instance;
     * the entity's id is left untouched. divida and tributoPadrao must be non-null, because their
     * getters are called without a check.
     */
    public ParametroItbi toEntity(ParametroItbi parametroItbi) {
        parametroItbi.setDescricao(this.descricao);
        parametroItbi.setAtivo(this.ativo);
        parametroItbi.setPrazoPagamento(this.prazoPagamento);
        parametroItbi.setPrazoDeferimento(this.prazoDeferimento);
        // The entity receives the result of getDivida() on the DTO's Divida, not the Divida object
        // itself; a null divida throws NullPointerException here.
        parametroItbi.setDivida(this.divida.getDivida());
        parametroItbi.setParametroParcelamento(parametroParcelamento);
        parametroItbi.setTributoPadrao(this.tributoPadrao.getTributo());
        parametroItbi.setAliquotaPadrao(this.aliquotaPadrao);
        // The optional taxes are written only when present. A null in the DTO leaves the entity's
        // existing value in place, so this method cannot clear these fields.
        Optional.ofNullable(this.tributoAVista).map(Tributo::getTributo).ifPresent(parametroItbi::setTributoAVista);
        parametroItbi.setAliquotaAVista(this.aliquotaAVista);
        Optional.ofNullable(this.tributoFinanciado).map(Tributo::getTributo).ifPresent(parametroItbi::setTributoFinanciado);
        parametroItbi.setAliquotaFinanciado(this.aliquotaFinanciado);
        Optional.ofNullable(this.tributoAnuencia).map(Tributo::getTributo).ifPresent(parametroItbi::setTributoAnuencia);
        parametroItbi.setAliquotaAnuencia(this.aliquotaAnuencia);
        parametroItbi.setTransfereTodasUnidades(this.transfereTodasUnidades);
        parametroItbi.setTransfereUnidadesEnglobadas(this.transfereUnidadesEnglobadas);
        parametroItbi.setTransfereSemPagamento(this.transfereSemPagamento);
        parametroItbi.setInformaProtocolo(this.informaProtocolo);
        parametroItbi.setAlteraDataRefenciaBoleto(this.alteraDataRefenciaBoleto);
        parametroItbi.setUtilizaFormulaCalculo(this.utilizaFormulaCalculo);
        parametroItbi.setMostraAvisoDebito(this.mostraAvisoDebito);
        parametroItbi.setTransfereSomenteResponsavel(this.transfereSomenteResponsavel);
        parametroItbi.setTransfereAutomaticamente(this.transfereAutomaticamente);
        parametroItbi.setMantemIsencoes(this.mantemIsencoes);
        parametroItbi.setModeloBoleto(this.modeloBoleto);
        parametroItbi.setModeloCarne(this.modeloCarne);
        parametroItbi.setTermoIsencao(this.termoIsencao);
        // Same rule as the optional taxes: a null deduction reason keeps the entity's current
        // reason instead of erasing it.
        Optional.ofNullable(this.motivoDeducaoPadraoDividaAtiva).ifPresent(parametroItbi::setMotivoDeducaoPadraoDividaAtiva);
        Optional.ofNullable(this.motivoDeducaoPadraoExercicio).ifPresent(parametroItbi::setMotivoDeducaoPadraoExercicio);

        // Only the flags and application types are copied here; the matching lists are merged
        // further down.
        parametroItbi.setUtilizaAliquotaDiferenciadaTipoNormal(this.utilizaAliquotaDiferenciadaTipoNormal);
        parametroItbi.setTipoAliquotaDiferenciadaNormal(this.tipoAliquotaDiferenciadaNormal);
        parametroItbi.setUtilizaAliquotaDiferenciadaTipoFinanciadoAVista(this.utilizaAliquotaDiferenciadaTipoFinanciadoAVista);
        parametroItbi.setTipoAliquotaDiferenciadaFinanciadoAVista(this.tipoAliquotaDiferenciadaFinanciadoAVista);
        parametroItbi.setUtilizaAliquotaDiferenciadaTipoFinanciado(this.utilizaAliquotaDiferenciadaTipoFinanciado);
        parametroItbi.setTipoAliquotaDiferenciadaFinanciado(this.tipoAliquotaDiferenciadaFinanciado);

        parametroItbi.setUtilizaDtEnvioDeclaracao(this.utilizaDtEnvioDeclaracao);


        // Each row is tagged with the type of the list it came from before merging, so the
        // entity's lists hold the right TipoAliquotaItbi. For example, a row sent in
        // aliquotasFinanciado is marked FINANCIADO even if it carried NORMAL. This mutates the
        // DTO's own row objects.
        getAliquotasNormal().forEach(aliquota -> aliquota.setTipoAliquota(TipoAliquotaItbi.NORMAL));
        getAliquotasFinanciadoAVista().forEach(aliquota -> aliquota.setTipoAliquota(TipoAliquotaItbi.FINANCIADO_A_VISTA));
        getAliquotasFinanciado().forEach(aliquota -> aliquota.setTipoAliquota(TipoAliquotaItbi.FINANCIADO));

        // ListUtils.merge pairs the entity's current rows with the DTO's rows by getId and
        // combines pairs with ParametroItbiAliquota::merge. The result must be computed before the
        // clear below, because merge reads the entity's list and clearing first would leave it
        // nothing to match.
        var mergedAliquotasNormal = ListUtils.merge(parametroItbi.getAliquotasNormal(), aliquotasNormal, ParametroItbiAliquota::getId, ParametroItbiAliquota::merge);
        // The merged rows are written back into the entity's existing list object (clear then
        // addAll) rather than by setting a new list, so the entity keeps the collection instance
        // it already holds.
        parametroItbi.getAliquotasNormal().clear();
        parametroItbi.getAliquotasNormal().addAll(mergedAliquotasNormal);

        // Same merge-and-replace sequence for the financed cash rows.
        var mergedAliquotasFinanciadoAvista = ListUtils.merge(parametroItbi.getAliquotasFinanciadoAVista(), aliquotasFinanciadoAVista, ParametroItbiAliquota::getId, ParametroItbiAliquota::merge);
        parametroItbi.getAliquotasFinanciadoAVista().clear();
        parametroItbi.getAliquotasFinanciadoAVista().addAll(mergedAliquotasFinanciadoAvista);

        // Same merge-and-replace sequence for the financed rows.
        var mergedAliquotasFinanciado = ListUtils.merge(parametroItbi.getAliquotasFinanciado(), aliquotasFinanciado, ParametroItbiAliquota::getId, ParametroItbiAliquota::merge);
        parametroItbi.getAliquotasFinanciado().clear();
        parametroItbi.getAliquotasFinanciado().addAll(mergedAliquotasFinanciado);

        parametroItbi.setUsaAliquotaGeralFinanciado(this.usaAliquotaGeralFinanciado);
        parametroItbi.setAliquotaGeralValorFinanciado(this.aliquotaGeralValorFinanciado);
        parametroItbi.setAliquotaGeralAliquotaFinanciado(this.aliquotaGeralAliquotaFinanciado);

        return parametroItbi;
    }

    /**
     * Builds a new entity through toEntity(ParametroItbi). Because that method leaves the id
     * alone, the DTO's id is set afterwards; a DTO with a null id yields an entity with a null id.
     */
    public ParametroItbi toEntity() {
        var parametroItbi = toEntity(new ParametroItbi());
        parametroItbi.setId(this.id);
        return parametroItbi;
    }
}
