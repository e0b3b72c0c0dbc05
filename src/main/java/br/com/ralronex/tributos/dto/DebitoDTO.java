/*
 * Holds one tax debt's amounts, contract, negativação and WebIss data, and builds the text used to
 * display it. getDescricaoVisualizacao picks the first matching label: an active negativação, then
 * a nonzero contract number, then the exercício/guia text. A debt can collect child debts through
 * addDebitoContratoParcelamento, and somaValor adds another debt's valor into this one.
 * toDebitoContratoParcelamentoDTO copies the identifying fields into the gateway type. Lombok
 * generates the accessors, and its equality and toString include the superclass fields.
 */
package br.com.ralronex.tributos.dto;

import static br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao.isNegativacaoAtiva;
import static br.com.ralronex.tributos.util.DateUtils.isVencido;
import static com.google.common.collect.Lists.newArrayList;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static org.apache.commons.lang3.StringUtils.isBlank;

import br.com.ralronex.gateway.dto.DebitoContratoParcelamentoDTO;
import br.com.ralronex.tributos.dto.webiss.DebitoWebIssFiltroDTO;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.ws.rest.dto.DebitoGenericDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
public class DebitoDTO extends DebitoGenericDTO {

    private String descricaoSituacao;
    private Boolean emiteBloqueto;
    private String motivoEmiteBloqueto;
    private Long parcela;
    private String situacao;
    private Long idParcelamento;
    private Long numeroContrato;
    private Integer anoContrato;
    private String tipoContrato;
    private Boolean proprio;
    private Long idDebito;
    private Integer numeroParcelas;
    /**
     * Amount fields start at BigDecimal.ZERO, so a newly constructed instance reports zero rather
     * than null for each of them.
     */
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
    private BigDecimal valorHonorario = BigDecimal.ZERO;
    protected BigDecimal descontoParcelamento = BigDecimal.ZERO;
    protected BigDecimal descontoMultaParcelamento = BigDecimal.ZERO;
    protected BigDecimal descontoJurosParcelamento = BigDecimal.ZERO;
    protected BigDecimal descontoJurosFinanParcelamento = BigDecimal.ZERO;
    private DebitoWebIssFiltroDTO debitoWebIssFiltro;

    private LocalDate dataNegativacao;
    private Integer negativacao;
    private String numeroControleNegativacao;
    private String situacaoNegativacao;
    private Boolean negativacaoValida;
    private List<DebitoDTO> debitos;
    private LocalDate vencimento;
    private LocalDate dataLancamento;
    private Integer situacaoLegal;
    private Boolean existeDebitoJudicial;
    /**
     * Unlike the other Boolean flags, which start as null, passivelRefis starts as FALSE.
     */
    private Boolean passivelRefis = FALSE;

    public String getDescricaoVisualizacao() {
        if (contemNegativacaoValida()) {
            // With negativacao 3 and control number "123", this yields "Negativação 3 - 123".
            return new StringBuilder("Negativação ")
                    .append(getNegativacao()).append(" - ").append(getNumeroControleNegativacao()).toString();
        } else if (contemNumeroContrato()) {
            // With numeroContrato 45 and anoContrato 7, this yields "Contrato (45) de parcelamento
            // - 7".
            return new StringBuilder("Contrato (")
                    .append(getNumeroContrato()).append(") de parcelamento")
                    .append(" - ").append(getAnoContrato()).toString();
        } else {
            // Can return null when no guia description is present.
            return getFormatedDescricaoGuiaExercicio();
        }
    }

    public String getDescricaoExercicio() {

        return getFormatedDescricaoGuiaExercicio();
    }

    private String getFormatedDescricaoGuiaExercicio() {

        // Each optional part is appended only when non-null. For example, exercicio 19, guia 5,
        // description "X" and subDivida 2 give "19 5-X Sub-2", and without a guia the result is
        // "19 X Sub-2".
        if (contemDescricaoGuia()) {

            StringBuilder sb = new StringBuilder();

            if (nonNull(getExercicio())) {

                sb.append(getExercicio()).append(" ");
            }

            if (nonNull(getGuiaRecolhimento())) {

                sb.append(getGuiaRecolhimento()).append("-");
            }

            sb.append(getDescricaoGuia());

            if (nonNull(getSubDivida())) {

                sb.append(" Sub-").append(getSubDivida());
            }

            return sb.toString();
        }

        // Returns null when contemDescricaoGuia is false, even if the exercício is set.
        return null;
    }

    public Boolean contemIdParcelamento() {

        // A zero id is treated the same as a missing one, so a parcelamento is counted only when
        // the id is non-null and nonzero.
        return (idParcelamento != null) && (idParcelamento != 0);
    }

    public Boolean naoContemIdParcelamento() {

        return !contemIdParcelamento();
    }

    public Boolean contemNumeroContrato() {

        return (numeroContrato != null) && (numeroContrato != 0);
    }

    private Boolean contemNegativacao() {

        return (negativacao != null) && (negativacao != 0);
    }

    private Boolean negativacaoAtiva() {

        // A blank status counts as inactive. Any other text must exactly match a
        // SituacaoNegativacao constant name, or valueOf throws IllegalArgumentException.
        if (isBlank(situacaoNegativacao)) {
            return false;
        }

        return isNegativacaoAtiva(SituacaoNegativacao.valueOf(situacaoNegativacao));
    }

    public Boolean contemNegativacaoValida() {

        // Both checks must pass: a nonzero negativação number and an active status.
        return contemNegativacao() && negativacaoAtiva();
    }

    public Boolean naoContemNumeroContrato() {

        return !contemNumeroContrato();
    }

    public void addDebitoContratoParcelamento(DebitoDTO debito) {

        // The list is created on first use, so debitos stays null until a child is added. The same
        // debt can be added more than once.
        if (isNull(debitos)) {
            debitos = newArrayList();
        }

        debitos.add(debito);
    }

    public void somaValor(DebitoDTO debito) {

        // Throws NullPointerException if either debt's valor is null.
        setValor(getValor().add(debito.getValor()));
    }

    public Boolean getVencido() {

        return isVencido(vencimento);
    }

    public DebitoContratoParcelamentoDTO toDebitoContratoParcelamentoDTO() {

        // Only the five identifying fields are copied. Amounts, status and negativação data are
        // not carried into the gateway DTO.
        DebitoContratoParcelamentoDTO debito = new DebitoContratoParcelamentoDTO();
        debito.setIdDebito(idDebito);
        debito.setIdParcelamento(idParcelamento);
        debito.setAnoContrato(anoContrato);
        debito.setNumeroContrato(numeroContrato);
        debito.setParcela(parcela);

        return debito;
    }

    public boolean isDebitoWebIss() {
        if (isNull(debitoWebIssFiltro)) {
            return false;
        }

        // TRUE.equals makes a null somenteVisualizacao count as false.
        return TRUE.equals(debitoWebIssFiltro.getSomenteVisualizacao());
    }

}
