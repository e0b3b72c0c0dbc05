/*
 * Holds one open ISS debt read from JSON, with unknown properties ignored and PascalCase keys
 * mapped onto the fields. toDebitoDTO turns it into the shared DebitoDTO: it copies the due date,
 * the competence year and the amounts from detalhe, then attaches a view-only filter built from
 * the same record and the caller's CNPJ/CPF. dataVencimento, dataCompetencia and detalhe are
 * dereferenced without checks, so they must be set before conversion. tributo and origem may be
 * null.
 */
package br.com.ralronex.tributos.dto.webiss;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.dto.DebitoDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Data;

/**
 * Dívida aberta.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DividaAbertoWebIssDTO {

    @JsonProperty("DataCalculo")
    private LocalDateTime dataCalculo;

    @JsonProperty("DataCompetencia")
    private LocalDateTime dataCompetencia;

    @JsonProperty("DataVencimento")
    private LocalDateTime dataVencimento;

    @JsonProperty("Origem")
    private OrigemWebIssDTO origem;

    @JsonProperty("Tributo")
    private TributoWebIssDTO tributo;

    /**
     * Defaults to zero, so a payload that omits "Valor" still converts with a non-null amount.
     */
    @JsonProperty("Valor")
    private BigDecimal valor = BigDecimal.ZERO;

    @JsonProperty("Detalhe")
    private DetalheDividaAbertoWebIssDTO detalhe;

    public DebitoDTO toDebitoDTO(final String cnpjCpf) {
        final DebitoDTO debito = new DebitoDTO();

        debito.setDescricaoGuia(Objects.nonNull(this.tributo) ? this.tributo.getDescricao() : null);

        debito.setValor(this.getValor());

        debito.setDescricaoSituacao("Aberto/devedor no Sistema de ISS");

        // Open debts carry no installment, so parcela is fixed at 0, the value the regime-especial
        // conversion also uses for a single quota or an absent installment.
        debito.setParcela(0L);

        debito.setVencimento(this.getDataVencimento().toLocalDate());

        // Only the year of the competence date becomes the exercício; month, day and time are
        // dropped.
        debito.setExercicio(this.getDataCompetencia().getYear());

        debito.setValorJuros(this.getDetalhe().getValorJuros());

        debito.setValorCorrecao(this.getDetalhe().getValorAtualizacaoMonetaria());

        debito.setValorMulta(this.getDetalhe().getValorMulta());

        // The principal comes from the residual value in detalhe, while setValor above takes the
        // top-level Valor.
        debito.setValorPrincipal(this.getDetalhe().getValorResidual());

        debito.setEmiteBloqueto(TRUE);

        debito.setDebitoWebIssFiltro(this.buildDebitoWebIssFiltro(cnpjCpf));

        return debito;
    }

    /**
     * idDebito is null and indicaCotaUnica is false because an open debt has no number or
     * installment of its own, unlike the regime-especial filter, which fills both.
     */
    private DebitoWebIssFiltroDTO buildDebitoWebIssFiltro(final String cnpjCpf) {
        final DebitoWebIssFiltroDTO filtro = new DebitoWebIssFiltroDTO();

        filtro.setCnpjCpf(cnpjCpf);
        filtro.setTributo(Objects.nonNull(this.tributo) ? this.tributo.getNome() : null);
        filtro.setOrigemLancamento(Objects.nonNull(this.origem) ? this.origem.getNome() : null);
        filtro.setDataCompetencia(this.dataCompetencia);
        filtro.setSomenteVisualizacao(TRUE);

        filtro.setIdDebito(null);
        filtro.setIndicaCotaUnica(FALSE);

        return filtro;
    }

}
